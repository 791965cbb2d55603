package com.obbedex.services.external.hex;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

/**
 * 处理 H5 通过 prompt 发来的原生调用，目前为支付：mumu://pay?app_order_id=..&product_id=..
 */
public class JsPromptBridge {
    private static final String SCHEME = "mumu";
    private static final String HOST_PAY = "pay";

    private final WebViewCallback callback;

    public JsPromptBridge(Context context, WebViewCallback callback) {
        this.callback = callback;
    }

    /**
     * @return true 表示已处理，不再交给页面的 onJsPrompt
     */
    public boolean handlePrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }
        Uri uri = Uri.parse(message);
        if (!SCHEME.equals(uri.getScheme()) || !HOST_PAY.equals(uri.getHost())) {
            return false;
        }
        Logger2.debug("JsPromptBridge hostPay: " + message);
        return callback != null && callback.hostPay(new H5PayRequest(uri), result);
    }
}
