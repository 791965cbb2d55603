/*
 * WebViewClient for the forum page: it lets the WebView itself load navigations and resources,
 * turns network images back on when a page finishes, and cancels loading on an SSL certificate
 * error.
 */
package com.calvevia.sdk.forum;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 论坛页面使用的WebViewClient
 */
public final class ForumWebViewClient extends WebViewClient {

    private WebView webView;
    private Activity activity;

    public ForumWebViewClient(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Converts the request to its URL string so both overloads share one answer; null means
        // the WebView fetches the resource normally.
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Acts on the WebView given to the constructor, not on the view argument.
        webView.getSettings().setBlockNetworkImage(false);//当加载完网页时去加载图片
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false keeps the link inside this WebView instead of handing it to another app.
        return false;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, final SslError error) {
        handler.cancel();//证书有问题时不继续加载
    }
}
