/*
 * Callback contract extending BaseCallback for web view events: page start and finish, load
 * errors, received icons, JavaScript prompts, and two boolean hooks deciding URL and scheme
 * handling.
 */
package com.obbedex.services.external.hex;

import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

public interface WebViewCallback extends BaseCallback {
    void onReceivedError(WebView webview, int errorCode, String s, String s1);

    void onReceivedIcon(WebView webview, String s, Bitmap bitmap);

    boolean shouldOverrideUrl(WebView webview, String url);

    boolean onJsPrompt(WebView webview, String url, String s, String s1, JsPromptResult jsPromptResult);

    boolean shouldHandleScheme(String url);

    void onPageStarted(WebView webview, String url);

    void onPageFinished(WebView webview, String title);
}
