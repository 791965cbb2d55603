// Stand-in for the MuMu shared-SDK app (com.obbedex.shared.sdk, outside code, not installed here):
// the interceptor the shared SDK forwards its sensor tracking to.
package com.obbedex.shared.services.sensor;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

public interface SensorTrackInterface {
    void login(String accountId);

    void registerDynamicSuperProperties(SensorDynamicCallback dynamicCallback);

    void registerSuperProperties(JSONObject superProperties);

    void showUpWebView(Context applicationContext, WebView webView, boolean enableVerify);

    void startWithConfigOptions(Context applicationContext, String serverUrl);

    void track(String eventName);

    void track(String eventName, JSONObject properties);

    void trackFragmentAppViewScreen(Context applicationContext);

    void trackTimerEnd(String eventName);

    void trackTimerEnd(String eventName, JSONObject properties);

    void trackTimerStart(String eventName);
}
