package com.obbedex.services.view.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbedex.services.external.hex.TimeKeeper;
import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.external.hex.WebViewCallback;
import com.obbedex.services.external.hex.SdkAlertDialog;
import com.obbedex.services.external.hex.WebViewUpgradeHelper;
import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.ClientFeatureFlags;
import com.obbedex.services.external.hex.WebViewHelper2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewEx extends WebView {

    private final InjectGuard     injectGuard = new InjectGuard();
    private       WebViewDelegate delegate;

    private String formatArgs(String... strArr) {
        StringBuilder builder = new StringBuilder();
        int length = strArr.length;
        for (int i2 = 0; i2 < length; i2++) {
            String str = strArr[i2];
            if (!isJson(str)) {
                builder.append(JSONObject.quote(str));
            } else {
                builder.append(str);
            }
            if (i2 != length - 1) {
                builder.append(" , ");
            }
        }
        return builder.toString();
    }

    private void initWebView(Context context) {
        delegate = new WebViewDelegate(context);
        setLayerType(2, null);
        setScrollBarStyle(0);
        if (Build.VERSION.SDK_INT > 15) {
            getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT < 17) {
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
        getSettings().setAppCacheMaxSize(16777216L);
        getSettings().setAppCacheEnabled(true);
        getSettings().setAllowFileAccess(false);
        getSettings().setDefaultTextEncodingName("UTF-8");
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new ChromeClient());
        setWebViewClient(new WebClient());
        if (Build.VERSION.SDK_INT > 21) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    private void evaluateScript(String str, final ValueCallback<String> valueCallback) {
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJs(str, valueCallback);
        } else {
            loadUrlCompat(str);
        }
    }

    private boolean isJson(String str) {
        boolean z;
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            if (str.startsWith("[")) {
                new JSONArray(str);
            } else {
                new JSONObject(str);
            }
            z = true;
        } catch (JSONException e) {
            z = false;
        }
        return z;
    }

    private void evaluateJs(String str, final ValueCallback<String> valueCallback) {
        evaluateJavascript(str, new ValueCallback<String>() {
            public void onReceiveValue(String str) {
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(str);
                }
            }
        });
    }

    private void loadUrlCompat(String str) {
        loadUrl(str);
    }

    /**
     * call js function
     *
     * @param str      function name
     * @param callback function name's return
     * @param strArr   function param
     */
    public void callJs(String str, ValueCallback<String> callback, String... strArr) {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:" + str);
        if (strArr == null || strArr.length == 0) {
            builder.append("()");
        } else {
            builder.append("(").append(formatArgs(strArr)).append(")");
        }
        evaluateScript(builder.toString(), callback);
    }

    /**
     * web view go back ,skip blank page
     *
     * @return true when go back, false when not
     */
    public boolean goBackSkipBlank() {

        if (canGoBack()) {
            WebBackForwardList backForwardList = copyBackForwardList();
            int pageCount = backForwardList.getSize();
            int backIndex = backForwardList.getCurrentIndex() - 1;
            if (pageCount > 0 && backIndex >= 0) {
                WebHistoryItem item = backForwardList.getItemAtIndex(backIndex);
                if (item != null) {
                    String originUrl = item.getUrl();
                    if ("data:text/html;charset=utf-8;base64,".equals(originUrl) ||
                        "about:blank".equals(originUrl)) {
                        if (backIndex == 0) {
                            return false;
                        } else {
                            goBackOrForward(-2);
                        }
                    } else {
                        goBack();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public WebViewEx(Context context) {
        super(context);
        initWebView(context);
    }

    public WebViewEx(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initWebView(context);
    }

    public WebViewEx(Context context, AttributeSet attributeSet, int i2) {
        super(context, attributeSet, i2);
        initWebView(context);
    }

    @Override
    public final void addJavascriptInterface(Object obj, String str) {
        if (Build.VERSION.SDK_INT >= 17) {
            super.addJavascriptInterface(obj, str);
        }
    }

    public void showVerifyDialog() {
        try {
            if (WebViewUpgradeHelper.needsUpgrade()) {
                SdkAlertDialog.Builder builder;
                if (WebViewUpgradeHelper.canUpgrade(getContext())) {
                    builder = new SdkAlertDialog.Builder(getContext()).setMessage(
                        ResourceHelper.getResId("string", "mumu_sdk_webview_verify_need_upgrade"))
                                                                      .setPositiveButton(
                                                                          ResourceHelper.getResId("string",
                                                                              "mumu_sdk_webview_verify_upgrade"),
                                                                          new DialogInterface.OnClickListener() {
                                                                              public void onClick(
                                                                                  DialogInterface dialogInterface, int i2) {
                                                                                  WebViewUpgradeHelper.startUpgrade(getContext());
                                                                              }
                                                                          }).setNegativeButton(
                            ResourceHelper.getResId("string", "mumu_sdk_webview_verify_cancel"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i2) {
                                }
                            });
                } else {
                    builder =
                        new SdkAlertDialog.Builder(getContext()).setMessage(
                            ResourceHelper.getResId("string", "mumu_sdk_webview_verify_need_upgrade")).setPositiveButton(
                            ResourceHelper.getResId("string", "mumu_sdk_alert_confirm"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i2) {
                                }
                            });
                }
                builder.show();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * run js code
     */
    public final void runJavascript(String str) {
        loadUrl("javascript:" + str);
    }

    public final void loadUrl(String str) {
        Logger2.log(("loading url:" + str));
        super.loadUrl(str);
    }

    public final void setDelegate(WebViewCallback callback) {
        this.delegate.setListener(callback);
    }

    private final class ChromeClient extends WebChromeClient {
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Logger2.logWithTag("H5Log", consoleMessage.message());
            return false;
        }

        public boolean onJsAlert(WebView webView, String str, String str2, JsResult jsResult) {
            if (delegate.handleBridgeCall(str2)) {
                jsResult.confirm();
            } else {
                jsResult.cancel();
            }
            return true;
        }

        public boolean onJsPrompt(WebView webView, String str, String str2, String str3, JsPromptResult jsPromptResult) {
            return delegate.onJsPrompt(webView, str, str2, str3, jsPromptResult);
        }

        public void onProgressChanged(WebView webView, int i2) {
            if (webView != null) {
                if (injectGuard.shouldInject(webView, i2)) {
                    runJavascript(delegate.getBridgeScript(getContext()));
                }
                super.onProgressChanged(webView, i2);
            }
        }

        public void onReceivedTitle(WebView webView, String str) {
            delegate.onPageStarted(webView, str);
        }
    }

    private final class WebClient extends WebViewClient {

        private void openExternalLink(String str) {
            if (getContext() instanceof Activity) {
                Activity activity = (Activity)getContext();
                if (!TextUtils.isEmpty(str) && activity != null && !activity.isFinishing()) {
                    try {
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
                    } catch (ActivityNotFoundException e2) {
                        Logger2.logException(e2);
                    }
                }
            }
            delegate.openLinkInNativeBrowser(str);
        }

        public void onFormResubmission(WebView webView, Message message, Message message2) {
            message2.sendToTarget();
        }

        public void onPageFinished(WebView webView, String str) {
            super.onPageFinished(webView, str);
            if (str != null && str.startsWith("http")) {
                TimeKeeper.getInstance().logLap("onPageFinished", str);
            }
            delegate.onPageFinished(webView, str);
            if (injectGuard.shouldInject(webView, 100)) {
                runJavascript(delegate.getBridgeScript(getContext()));
            }
        }

        public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
            if (str != null && str.startsWith("http")) {
                TimeKeeper.getInstance().logLap("onPageStarted", str);
            }
            super.onPageStarted(webView, str, bitmap);
            injectGuard.reset();
            if (delegate.shouldHandleScheme(str)) {
                webView.stopLoading();
                openExternalLink(str);
            } else {
                delegate.onReceivedIcon(webView, str, bitmap);
            }
            delegate.ensureBridgeScript(getContext());
        }

        public void onReceivedError(WebView webView, int i2, String str, String str2) {
            super.onReceivedError(webView, i2, str, str2);
            delegate.onReceivedError(webView, i2, str, str2);
        }

        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest,
                                    WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            int errorCode;
            String errorMsg;
            String url = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                url = webResourceRequest.getUrl().toString();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //code
                errorCode = webResourceError.getErrorCode();
                //message
                errorMsg = String.valueOf(webResourceError.getDescription());
            } else {
                errorCode = -1;
                errorMsg = "";
            }
            delegate.onReceivedError(webView, errorCode, errorMsg, url);
            showVerifyDialog();
        }

        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            if(!ClientFeatureFlags.isWebviewPreloadV2Disabled() && "GET".equals(webResourceRequest.getMethod())) {
                String url = webResourceRequest.getUrl().toString();
                Logger2.logWithTag("WebViewEx", "shouldInterceptRequest2: url = " + url);
                WebResourceResponse ret = WebViewHelper2.getInstance().loadResource(url);
                if (ret != null) {
                    return ret;
                }
            }
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }

        public WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
            Logger2.logWithTag("WebViewEx", "shouldInterceptRequest1: url = " + str);
            if (!ClientFeatureFlags.isWebviewPreloadV2Disabled()) {
                WebResourceResponse ret = WebViewHelper2.getInstance().loadResource(str);
                if (ret != null) {
                    return ret;
                }
            }
            return super.shouldInterceptRequest(webView, str);
        }

        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            TimeKeeper.getInstance().logLap("shouldOverrideUrlLoading", str);
            if (delegate.shouldHandleScheme(str)) {
                openExternalLink(str);
                return true;
            }
            boolean z = delegate.shouldOverrideUrl(webView, str);
            if (!z) {
                z = super.shouldOverrideUrlLoading(webView, str);
            }
            return z;
        }
    }

    private class InjectGuard {

        final int progressThreshold;

        boolean pending;

        void reset() {
            pending = true;
        }

        boolean shouldInject(WebView webView, int i) {
            if (i > progressThreshold) {
                if (pending) {
                    Logger2.log("inject " + webView.getUrl());
                    pending = false;
                    return true;
                }
            }
            return false;
        }

        private InjectGuard() {
            this.progressThreshold = 25;
            this.pending = true;
        }
    }
}
