/*
 * Implements every WebViewCallback method as a no-op, so a subclass can override only the events
 * it needs. Each void method ignores its arguments, and each boolean method returns false without
 * touching the WebView or any JsPromptResult it is given.
 */
package com.obbedex.services.external.hex;

import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

public class DefaultJsCallbacks implements WebViewCallback {
    @Override
    public void changeNavigationTitle(String... params) {
    }

    @Override
    public void closeWindow(String... params) {
    }

    @Override
    public void goToFeedbackPage(String param) {
    }

    @Override
    public void goToMessagePage() {
    }

    @Override
    public void goToSettingPage() {
    }

    /**
     * Returns false with payRequest unread and jsPromptResult neither confirmed nor cancelled.
     */
    @Override
    public boolean hostPay(H5PayRequest payRequest, JsPromptResult jsPromptResult) {
        return false;
    }

    @Override
    public void jumpLink(String... params) {
    }

    @Override
    public void jumpToMobileChangePage(String... params) {
    }

    @Override
    public void noMoreDisplay(String... params) {
    }

    @Override
    public void onCopy(String... params) {
    }

    @Override
    public void onError(String... params) {
    }

    /**
     * Returns false, ignores message and defaultValue, and leaves jsPromptResult neither confirmed
     * nor cancelled.
     */
    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        return false;
    }

    @Override
    public void onMobileBindRelatedAccount(String... params) {
    }

    @Override
    public void onMobileChanged(String... params) {
    }

    @Override
    public void onPageStarted(WebView webView, String url) {
    }

    @Override
    public void onPageFinished(WebView webView, String title) {
    }

    /**
     * The error is dropped, and errorCode, description and failingUrl are not recorded anywhere.
     */
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onPayFinished(String... params) {
    }

    @Override
    public void onPayRedirect(String... params) {
    }

    @Override
    public void onQRCodeLogin(String... params) {
    }

    @Override
    public void onReceivedIcon(WebView webView, String url, Bitmap bitmap) {
    }

    @Override
    public void onTokenRefresh(String... params) {
    }

    @Override
    public void onUrsMobileLogin(String... params) {
    }

    @Override
    public void onUserLogin(String... params) {
    }

    @Override
    public void onUserLogout(String... params) {
    }

    @Override
    public void onVerify(String... params) {
    }

    @Override
    public void onVerifyRelatedMobile(String... params) {
    }

    @Override
    public void openLinkInNativeBrowser(String... params) {
    }

    @Override
    public void setBackButton(String... params) {
    }

    /**
     * Returns false for every url, including null.
     */
    @Override
    public boolean shouldHandleScheme(String url) {
        return false;
    }

    /**
     * Returns false for every url and never loads anything into webView.
     */
    @Override
    public boolean shouldOverrideUrl(WebView webView, String url) {
        return false;
    }

    @Override
    public void toast(String... params) {
    }

    @Override
    public void userCenter(String... params) {
    }

    @Override
    public void alert(String... params) {
    }

    @Override
    public void onHandleUri(String... params) {
    }
}
