/*
 * Methods that page scripts call through the WebView bridge: one closes the hosting activity, and
 * the other reports a logout to the SDK's listener before closing it.
 */
package com.calvevia.sdk.cancellation;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.calvevia.sdk.wrapper.ChannelListenerContainer;

public final class WebLogoutBridge {

    private Activity activity;

    public WebLogoutBridge(Activity activity1) {
        activity = activity1;
    }

    @JavascriptInterface
    public final void webFinish() {
        activity.finish();
    }

    @JavascriptInterface
    public final void logoutSuccess() {
        ChannelListenerContainer.getInstance().onResult(999, "logout account", null);
        webFinish();
    }

}
