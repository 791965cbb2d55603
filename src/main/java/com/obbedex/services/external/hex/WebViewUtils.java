/*
 * Tears down WebViewEx instances, either fully or by only detaching them depending on a feature
 * flag. destroyWebView stops loading, removes child views and the parent link, and clears the
 * delegate, then posts the final destroy call to the main handler. detachWebView always removes
 * the view from its parent and calls destroyWebView only when preload v2 is disabled.
 */
package com.obbedex.services.external.hex;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.obbedex.services.view.webview.WebViewEx;

public class WebViewUtils {

    public static void destroyWebView(final WebViewEx webView) {

        if (webView == null) {
            return;
        }

        // Errors during teardown are only logged, so the posted destroy below still runs.
        try {

            webView.stopLoading();
            webView.removeAllViewsInLayout();

            ViewParent parentView = webView.getParent();

            if (parentView instanceof ViewGroup) {
                ((ViewGroup) parentView).removeView(webView);
            }

            webView.setDelegate(null);

        } catch (Throwable th) {
            Logger2.error(th);
        }

        // destroy runs later on the main handler, after the view has already left its parent.
        HttpApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    webView.destroy();
                } catch (Throwable th) {
                    Logger2.error(th);
                }
            }
        });
    }

    public static void detachWebView(final WebViewEx webView) {

        if (webView == null) {
            return;
        }

        ViewParent iParent = webView.getParent();

        if (iParent instanceof ViewGroup) {
            ((ViewGroup) iParent).removeView(webView);
        }

        // When the flag is off, the detached view is left undestroyed, and the caller keeps
        // ownership of it.
        if (ClientFeatureFlags.isWebviewPreloadV2Disabled()) {
            destroyWebView(webView);
        }
    }

}
