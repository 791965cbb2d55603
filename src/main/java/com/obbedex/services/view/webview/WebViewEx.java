/*
 * A WebView subclass that applies its settings at construction, wires its own WebChromeClient and
 * WebViewClient to a WebViewDelegate, and lets callers hook in through setDelegate. For each page,
 * onPageStarted rearms InjectGuard and preloads the bridge script. The first progress report above
 * 25, or onPageFinished, then injects the script once as a javascript: URL. Script-to-native calls
 * come back as alert text (handleBridgeCall) or prompts. Native-to-script calls go through callJs,
 * which builds a call expression. GET requests may be served by WebViewHelper2 before reaching the
 * network.
 */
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
import android.view.View;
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

    /**
     * Shared by both clients, so the bridge is injected at most once between two page starts.
     */
    private final InjectGuard     injectGuard = new InjectGuard();
    /**
     * Assigned in initWebView, which every constructor calls, so it is set before the clients or
     * setDelegate use it.
     */
    private       WebViewDelegate delegate;

    /**
     * Joins args with " , ". JSON objects and arrays pass through verbatim, and everything else is
     * quoted as a JS string literal by JSONObject.quote. Example: ("5", "{\"k\":1}") gives "5" ,
     * {"k":1}, because "5" fails the object parse and is quoted. A null argument becomes an empty
     * string literal.
     */
    private String formatArgs(String... args) {
        StringBuilder builder = new StringBuilder();
        int length = args.length;
        for (int i = 0; i < length; i++) {
            String arg = args[i];
            if (!isJson(arg)) {
                builder.append(JSONObject.quote(arg));
            } else {
                builder.append(arg);
            }
            if (i != length - 1) {
                builder.append(" , ");
            }
        }
        return builder.toString();
    }

    /**
     * Creates the delegate first, because the clients installed below call it. The SDK checks mean
     * universal file access is enabled from API 16, the searchBoxJavaBridge_ interface name is
     * removed on API 16 and below, and mixed content mode is set from API 22.
     */
    private void initWebView(Context context) {
        delegate = new WebViewDelegate(context);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT > 15) {
            getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT < 17) {
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // 16777216 bytes is 16 MiB of app cache, stored under the application cache directory set
        // below.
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

    /**
     * From API 19 the javascript:-prefixed string is evaluated directly and the callback gets the
     * result. Below 19 it is loaded as a URL and the callback is never invoked.
     */
    private void evaluateScript(String script, final ValueCallback<String> valueCallback) {
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJs(script, valueCallback);
        } else {
            loadUrlCompat(script);
        }
    }

    /**
     * Text starting with "[" is parsed as an array and anything else as an object. Null or empty
     * returns false. Example: " [1]" with a leading space takes the object branch and fails.
     */
    private boolean isJson(String text) {
        boolean valid;
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            if (text.startsWith("[")) {
                new JSONArray(text);
            } else {
                new JSONObject(text);
            }
            valid = true;
        } catch (JSONException e) {
            valid = false;
        }
        return valid;
    }

    /**
     * The wrapper lets callers pass a null callback.
     */
    private void evaluateJs(String script, final ValueCallback<String> valueCallback) {
        evaluateJavascript(script, new ValueCallback<String>() {
            public void onReceiveValue(String value) {
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(value);
                }
            }
        });
    }

    private void loadUrlCompat(String url) {
        loadUrl(url);
    }

    /**
     * call js function
     *
     * @param funcName function name
     * @param callback function name's return
     * @param params   function param
     */
    public void callJs(String funcName, ValueCallback<String> callback, String... params) {
        // Example: callJs("f", null, "x", "{}") runs javascript:f("x" , {}). No params gives
        // javascript:f().
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:" + funcName);
        if (params == null || params.length == 0) {
            builder.append("()");
        } else {
            builder.append("(").append(formatArgs(params)).append(")");
        }
        evaluateScript(builder.toString(), callback);
    }

    /**
     * web view go back ,skip blank page
     *
     * @return true when go back, false when not
     */
    public boolean goBackSkipBlank() {

        // Looks at the history entry just before the current one. If that entry is about:blank or
        // the empty base64 data URL, it jumps back two entries to step over it. If the blank entry
        // is the very first one, it returns false and does not move. Example: for [A, blank, B] at
        // B it lands on A. For [blank, B] it returns false.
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

    public WebViewEx(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initWebView(context);
    }

    @Override
    public final void addJavascriptInterface(Object object, String name) {
        // Registrations below API 17 are dropped silently. The method is final, so subclasses
        // cannot route around the check.
        if (Build.VERSION.SDK_INT >= 17) {
            super.addJavascriptInterface(object, name);
        }
    }

    /**
     * Does nothing unless WebViewUpgradeHelper reports that an upgrade is needed. When an upgrade
     * is possible, the positive button starts it and cancel only closes the dialog. Otherwise a
     * single confirm button is shown. WebClient calls this after each resource error.
     */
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
                                                                                  DialogInterface dialogInterface, int which) {
                                                                                  WebViewUpgradeHelper.startUpgrade(getContext());
                                                                              }
                                                                          }).setNegativeButton(
                            ResourceHelper.getResId("string", "mumu_sdk_webview_verify_cancel"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                }
                            });
                } else {
                    builder =
                        new SdkAlertDialog.Builder(getContext()).setMessage(
                            ResourceHelper.getResId("string", "mumu_sdk_webview_verify_need_upgrade")).setPositiveButton(
                            ResourceHelper.getResId("string", "mumu_sdk_alert_confirm"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                }
                            });
                }
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * run js code
     */
    public final void runJavascript(String script) {
        // Goes through the loadUrl override below, so injected scripts are logged too.
        loadUrl("javascript:" + script);
    }

    public final void loadUrl(String url) {
        Logger2.log(("loading url:" + url));
        super.loadUrl(url);
    }

    /**
     * Stored in the delegate. Hooks that fire before this call see no listener.
     */
    public final void setDelegate(WebViewCallback callback) {
        this.delegate.setListener(callback);
    }

    private final class ChromeClient extends WebChromeClient {
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Logger2.logWithTag("H5Log", consoleMessage.message());
            // Returning false keeps the default console handling as well.
            return false;
        }

        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            // Every alert is claimed by returning true, so no browser dialog appears. Text that
            // dispatches as a bridge call confirms the alert, and anything else cancels it.
            if (delegate.handleBridgeCall(message)) {
                jsResult.confirm();
            } else {
                jsResult.cancel();
            }
            return true;
        }

        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
            return delegate.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
        }

        public void onProgressChanged(WebView webView, int newProgress) {
            if (webView != null) {
                // The first report above the threshold after a page start triggers the one
                // injection.
                if (injectGuard.shouldInject(webView, newProgress)) {
                    runJavascript(delegate.getBridgeScript(getContext()));
                }
                super.onProgressChanged(webView, newProgress);
            }
        }

        public void onReceivedTitle(WebView webView, String title) {
            // The page title is forwarded through the delegate's onPageStarted hook.
            delegate.onPageStarted(webView, title);
        }
    }

    private final class WebClient extends WebViewClient {

        /**
         * The view intent is started only from a live, non-finishing Activity. A missing handler
         * is logged. The delegate is told about the link whether or not the intent started.
         */
        private void openExternalLink(String url) {
            if (getContext() instanceof Activity) {
                Activity activity = (Activity)getContext();
                if (!TextUtils.isEmpty(url) && activity != null && !activity.isFinishing()) {
                    try {
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Logger2.logException(e);
                    }
                }
            }
            delegate.openLinkInNativeBrowser(url);
        }

        public void onFormResubmission(WebView webView, Message dontResend, Message resend) {
            // Form resubmission is always accepted, with no prompt to the user.
            resend.sendToTarget();
        }

        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            if (url != null && url.startsWith("http")) {
                TimeKeeper.getInstance().logLap("onPageFinished", url);
            }
            delegate.onPageFinished(webView, url);
            // Passing 100 always clears the threshold, so a page whose progress reports never
            // injected still gets the script here. The guard keeps it to one injection.
            if (injectGuard.shouldInject(webView, 100)) {
                runJavascript(delegate.getBridgeScript(getContext()));
            }
        }

        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            if (url != null && url.startsWith("http")) {
                TimeKeeper.getInstance().logLap("onPageStarted", url);
            }
            super.onPageStarted(webView, url, favicon);
            // Rearming must happen on every start so the new page gets its own injection.
            injectGuard.reset();
            // A URL claimed by the listener's scheme check is stopped and opened outside the
            // WebView, and the icon hook is skipped for it.
            if (delegate.shouldHandleScheme(url)) {
                webView.stopLoading();
                openExternalLink(url);
            } else {
                delegate.onReceivedIcon(webView, url, favicon);
            }
            // Loads the script now so that the later injection in onProgressChanged or
            // onPageFinished can use the cached copy.
            delegate.ensureBridgeScript(getContext());
        }

        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            delegate.onReceivedError(webView, errorCode, description, failingUrl);
        }

        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest,
                                    WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            int errorCode;
            String errorMsg;
            String url = null;
            // The URL stays null below Lollipop. Below M the code is -1 and the message is empty.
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
            // Any resource error reported here can bring up the upgrade dialog.
            showVerifyDialog();
        }

        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            // Only GET requests are served locally, and only while the preload flag is not
            // disabled. A null result from loadResource falls through to normal loading.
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

        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            Logger2.logWithTag("WebViewEx", "shouldInterceptRequest1: url = " + url);
            // This overload carries no method, so every URL is offered to the preload helper.
            if (!ClientFeatureFlags.isWebviewPreloadV2Disabled()) {
                WebResourceResponse ret = WebViewHelper2.getInstance().loadResource(url);
                if (ret != null) {
                    return ret;
                }
            }
            return super.shouldInterceptRequest(webView, url);
        }

        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            TimeKeeper.getInstance().logLap("shouldOverrideUrlLoading", url);
            // The external-scheme check comes first. After it the listener decides, and if the
            // listener declines, the default WebViewClient answer is used.
            if (delegate.shouldHandleScheme(url)) {
                openExternalLink(url);
                return true;
            }
            boolean overridden = delegate.shouldOverrideUrl(webView, url);
            if (!overridden) {
                overridden = super.shouldOverrideUrlLoading(webView, url);
            }
            return overridden;
        }
    }

    /**
     * Starts armed and fires once per arming.
     */
    private class InjectGuard {

        /**
         * Exclusive bound: progress 25 does not inject, progress 26 does.
         */
        final int progressThreshold;

        boolean pending;

        void reset() {
            pending = true;
        }

        /**
         * Returns true at most once after each reset. Example: after a reset, progress 10 gives
         * false, 30 gives true, and a later 100 gives false.
         */
        boolean shouldInject(WebView webView, int progress) {
            if (progress > progressThreshold) {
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
