/*
 * Lazily creates one shared instance with double-checked locking that holds a WebView pool and a
 * resource preloader. When the preload-v2 flag is on, createWebView takes views from the pool,
 * loadResource answers from the preloader, and release prepares another view and preloads the
 * given URL. When the flag is off, views are created fresh, loadResource returns null and release
 * does nothing.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.obbedex.services.view.webview.WebViewEx;

public class WebViewHelper2 {

    private static WebViewHelper2 instance;

    public static WebViewHelper2 getInstance() {
        WebViewHelper2 local = instance;
        if (local != null) {
            return local;
        }
        synchronized (WebViewHelper2.class) {
            local = instance;
            if (local == null) {
                instance = local = new WebViewHelper2();
            }
        }
        return local;
    }

    private final WebViewPool2 webViewPool;
    private final ResourcePreloader resourceCache;

    /**
     * The constructor is public, so more instances can be made besides the shared one, each with
     * its own pool and preloader.
     */
    public WebViewHelper2() {
        this.webViewPool = new WebViewPool2();
        this.resourceCache = new ResourcePreloader();
    }

    public WebResourceResponse loadResource(String url) {
        if (ClientFeatureFlags.isWebviewPreloadV2Disabled()) {
            return null;
        }
        return resourceCache.resolveRequest(url);
    }

    public WebViewEx createWebView(Context context) {
        if (ClientFeatureFlags.isWebviewPreloadV2Disabled()) {
            return webViewPool.create(context);
        }
        return webViewPool.obtain(context);
    }

    public void release(Context context, String url) {
        if (!ClientFeatureFlags.isWebviewPreloadV2Disabled()) {
            webViewPool.prepare(context);
            resourceCache.preload(url);
        }
    }
}
