package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.ViewGroup;

import com.obbedex.services.view.webview.WebViewEx;

/**
 * 预加载（v2）用的 WebView 池：提前准备一个 WebViewEx，打开页面时直接取用
 */
public class WebViewPool2 {

    private WebViewEx prepared;

    public WebViewEx create(Context context) {
        WebViewEx webView = new WebViewEx(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }

    public WebViewEx obtain(Context context) {
        WebViewEx webView = prepared;
        prepared = null;
        if (webView == null) {
            return create(context);
        }
        if (webView.getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
        }
        return webView;
    }

    public void prepare(Context context) {
        if (prepared == null && context != null) {
            prepared = create(new MutableContextWrapper(context.getApplicationContext()));
        }
    }
}
