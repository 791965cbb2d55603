// Stand-in for the MuMu shared-SDK app (com.obbedex.shared.sdk, outside code, not installed here):
// the interceptor the shared SDK forwards its tracking to.
package com.obbedex.shared.services.track;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

public interface TrackApiInterface {

    interface DynamicPropertiesCallback {
        JSONObject getDynamicSuperProperties();
    }

    void appendUserProperty(JSONObject properties);

    void destroy();

    void increaseUserProperty(JSONObject properties);

    void init(Context applicationContext);

    void login(String userId);

    void logout();

    void registerDynamicSuperProperties(DynamicPropertiesCallback dynamicPropertiesCallback);

    void registerDynamicSuperProperties(DynamicPropertiesCallback dynamicPropertiesCallback, Channel reportMode);

    void registerStaticSuperProperties(JSONObject superProperties);

    void registerStaticSuperProperties(JSONObject superProperties, Channel reportMode);

    void setChannel(String eventName);

    void setOaid(String accountId);

    void setReportingEnabled(boolean enabled);

    void setUserId(String accountId, Channel reportMode);

    void setUserProperty(JSONObject properties);

    void setUserPropertyOnce(JSONObject properties);

    void showUpWebView(Context applicationContext, WebView webView, boolean enableVerify);

    void track(String eventName);

    void track(String eventName, JSONObject properties);

    void track(String eventName, JSONObject properties, Channel reportMode);

    void trackFragmentAppViewScreen(Context applicationContext);

    void trackTimerEnd(String eventName);

    void trackTimerEnd(String eventName, JSONObject properties);

    void trackTimerStart(String eventName);
}
