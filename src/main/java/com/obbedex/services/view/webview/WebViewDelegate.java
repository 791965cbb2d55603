/*
 * Sits between the WebView clients and an optional external WebViewCallback. Each hook is passed
 * on to the listener when one is set, and a few hooks (alert, copy, toast, link jump, user center)
 * first do local work with the stored context. It also supplies the JavaScript bridge script,
 * which is read from app assets with a JSON config spliced in and cached in bridgeScript. Script
 * calls arrive either through JsPromptBridge in onJsPrompt or as JSON text passed to
 * handleBridgeCall, which uses reflection to dispatch by method name onto this class's own
 * methods.
 */
package com.obbedex.services.view.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.Toast;

import com.obbedex.services.external.hex.H5LaunchHandler;
import com.obbedex.services.external.hex.H5PayRequest;
import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.external.hex.WebViewCallback;
import com.obbedex.services.external.hex.DialogPresenter;
import com.obbedex.services.external.hex.SdkAlertDialog;
import com.obbedex.services.external.hex.JsPromptBridge;
import com.obbedex.services.external.hex.ToastUtil;
import com.obbedex.services.external.hex.ResourceHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

class WebViewDelegate implements WebViewCallback {
    /**
     * Null until setListener is called. Every forwarding method checks it, so with no listener the
     * boolean hooks return false and the void hooks only do their local work.
     */
    private WebViewCallback listener = null;
    /**
     * Filled lazily by ensureBridgeScript. A null or empty value means the asset is read again on
     * the next request.
     */
    private String bridgeScript;
    private final Context context;
    private final JsPromptBridge jsBridge;

    /**
     * Scans every method declared on the runtime class whose name equals methodName, overloads
     * included, and invokes the first one that does not throw. A method with no parameters gets no
     * arguments. A first String parameter gets arg1 only. Any other signature gets a single
     * String[]{arg1, arg2}, which fits the varargs hooks. Example: method "toast" with arg1 "hi"
     * calls toast with ["hi", ""].
     */
    private boolean dispatchCommand(String methodName, String arg1, String arg2) {
        Logger2.logDebug("JsCmd:" + methodName + ",arg1:" + arg1 + ",arg2:" + arg2);
        Method[] declaredMethods = getClass().getDeclaredMethods();
        String[] args = new String[]{arg1, arg2};
        for (Method method : declaredMethods) {
            if (methodName.equals(method.getName())) {
                try {
                    Class<?>[] types = method.getParameterTypes();
                    method.invoke(this, types.length == 0 ? new Object[0]
                        : types[0] == String.class ? new Object[]{arg1} : new Object[]{args});
                    // Success ends the search. An exception from invoke (wrong arguments, or a
                    // failure inside the target) is swallowed and the loop tries the next method
                    // with the same name.
                    return true;
                } catch (Exception ignored) {
                }
            }
        }
        // Reached when no name matched or every match threw. The arguments are joined to the name
        // with no separator.
        Logger2.logError("can't find method,skip:" + methodName + arg1 + arg2);
        return false;
    }

    /**
     * Builds a fixed three-field object. The catch exists only because put declares the checked
     * JSONException.
     */
    private String buildConfigJson() {
        JSONObject config = new JSONObject();
        try {
            config.put("version", "3.2.50");
            config.put("debug_mode", false);
            config.put("app_type", "game");
        } catch (JSONException ignored) {
        }
        return config.toString();
    }

    /**
     * Reads the bridge asset line by line and replaces the placeholder token sdk_config_template
     * with the JSON from buildConfigJson. Lines are appended without line breaks, so the result is
     * one line, ready to put behind a javascript: prefix. It returns null for a null context. On a
     * read error it returns whatever was read so far, possibly empty.
     */
    private String loadBridgeScript(Context context) {
        if (context == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        try {
            InputStream inputStream = context.getAssets().open("mumu_sdk_webview_js/mumu_sdk_bridge.js");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                if (line.contains("sdk_config_template")) {
                    line = line.replace("sdk_config_template", buildConfigJson());
                }
                stringBuilder.append(line);
            }
            inputStream.close();
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return stringBuilder.toString();
    }

    /**
     * The prompt bridge receives this delegate, so prompt-based calls can reach the hooks below.
     */
    WebViewDelegate(Context context) {
        this.context = context;
        this.jsBridge = new JsPromptBridge(context, this);
    }

    /**
     * Loads only when the cache is null or empty. A failed load is therefore retried on the next
     * call, while a successful one is kept for the delegate's lifetime.
     */
    void ensureBridgeScript(Context context) {
        if (this.bridgeScript == null || this.bridgeScript.isEmpty()) {
            this.bridgeScript = loadBridgeScript(context);
        }
    }

    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        Logger2.logError("WebView Error[" + errorCode + "](" + description + ") >> " + failingUrl);
        if (this.listener != null) {
            this.listener.onReceivedError(webView, errorCode, description, failingUrl);
        }
    }

    public void onReceivedIcon(WebView webView, String url, Bitmap favicon) {
        if (this.listener != null) {
            this.listener.onReceivedIcon(webView, url, favicon);
        }
    }

    void setListener(WebViewCallback listener) {
        this.listener = listener;
    }

    public boolean shouldOverrideUrl(WebView webView, String url) {
        Logger2.logWithTag("WebViewDelegate", "shouldOverrideUrlLoading: url = " + url);
        // Without a listener this returns false, and WebClient then falls back to the default
        // WebViewClient decision.
        return this.listener != null && this.listener.shouldOverrideUrl(webView, url);
    }

    /**
     * JsPromptBridge gets the first chance at every prompt. The listener sees the prompt only when
     * the bridge declines it. False from both leaves the prompt to WebChromeClient's default
     * handling.
     */
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        if (this.jsBridge.handlePrompt(webView, url, message, defaultValue, jsPromptResult)) {
            return true;
        }
        return this.listener != null && this.listener.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
    }

    /**
     * True only when a listener says so. WebClient then stops the load and opens the URL outside
     * the WebView.
     */
    public boolean shouldHandleScheme(String url) {
        return this.listener != null && this.listener.shouldHandleScheme(url);
    }

    /**
     * Shows a native dialog with params[0] as the message and a confirm button that has no click
     * action. Empty params or an empty first item skip the dialog. A dialog failure is logged, and
     * the listener is notified in every case.
     */
    public void alert(String... params) {
        if (params.length > 0 && !TextUtils.isEmpty(params[0])) {
            final String message = params[0];
            try {
                new SdkAlertDialog.Builder(this.context).setMessage(message).setPositiveButton(
                    ResourceHelper.getResId("string", "mumu_sdk_alert_confirm"),
                    null).show();
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
        if (this.listener != null) {
            this.listener.alert(params);
        }
    }

    /**
     * Can return null when the context was null and nothing has been cached yet.
     */
    final String getBridgeScript(Context context) {
        ensureBridgeScript(context);
        return this.bridgeScript;
    }

    public void onPageStarted(WebView webView, String title) {
        if (this.listener != null) {
            this.listener.onPageStarted(webView, title);
        }
    }

    /**
     * Expects text such as {"method":"onCopy","arg1":"abc"}. Missing arg1 or arg2 becomes "". A
     * missing method key, or text that is not JSON at all, throws and returns false, which makes
     * ChromeClient cancel the alert.
     */
    final boolean handleBridgeCall(String json) {
        try {
            JSONObject call = new JSONObject(json);
            String method = call.getString("method");
            String arg1 = call.optString("arg1", "");
            return dispatchCommand(method, arg1, call.optString("arg2", ""));
        } catch (JSONException e) {
            Logger2.logException(e);
            return false;
        }
    }

    public void onPageFinished(WebView webView, String url) {
        if (this.listener != null) {
            this.listener.onPageFinished(webView, url);
        }
    }

    public void changeNavigationTitle(String... params) {
        if (this.listener != null) {
            this.listener.changeNavigationTitle(params);
        }
    }

    public void closeWindow(String... params) {
        if (this.listener != null) {
            this.listener.closeWindow(params);
        }
    }

    public void goToFeedbackPage(String param) {
        if (this.listener != null) {
            this.listener.goToFeedbackPage(param);
        }
    }

    public void goToMessagePage() {
        if (this.listener != null) {
            this.listener.goToMessagePage();
        }
    }

    public void goToSettingPage() {
        if (this.listener != null) {
            this.listener.goToSettingPage();
        }
    }

    /**
     * Without a listener, a pay request is reported as not handled.
     */
    public boolean hostPay(H5PayRequest payRequest, JsPromptResult jsPromptResult) {
        return this.listener != null && this.listener.hostPay(payRequest, jsPromptResult);
    }

    public void jumpLink(String... params) {
        // Opens params[0] through DialogPresenter before forwarding. An empty first item only
        // forwards.
        if (params.length > 0 && !TextUtils.isEmpty(params[0])) {
            DialogPresenter.openUrl(this.context, params[0]);
        }
        if (this.listener != null) {
            this.listener.jumpLink(params);
        }
    }

    public void jumpToMobileChangePage(String... params) {
        if (this.listener != null) {
            this.listener.jumpToMobileChangePage(params);
        }
    }

    public void noMoreDisplay(String... params) {
        if (this.listener != null) {
            this.listener.noMoreDisplay(params);
        }
    }

    public void onCopy(String... params) {
        if (params.length > 0) {
            String text = params[0];
            if (!TextUtils.isEmpty(text)) {
                try {
                    // The literal is the clipboard service name. A null manager skips the copy
                    // silently, and the clip carries an empty label.
                    ClipboardManager clipboardManager = (ClipboardManager)this.context.getSystemService("clipboard");
                    ClipData clipData = ClipData.newPlainText("", text);
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(clipData);
                    }
                } catch (Exception e) {
                    Logger2.logException(e);
                }
            }
        }
        if (this.listener != null) {
            this.listener.onCopy(params);
        }
    }

    /**
     * The remaining hooks do no local work and do nothing when no listener is set.
     */
    public void onError(String... params) {
        if (this.listener != null) {
            this.listener.onError(params);
        }
    }

    public void onHandleUri(String... params) {
        if (this.listener != null) {
            this.listener.onHandleUri(params);
        }
    }

    public void onMobileBindRelatedAccount(String... params) {
        if (this.listener != null) {
            this.listener.onMobileBindRelatedAccount(params);
        }
    }

    public void onMobileChanged(String... params) {
        if (this.listener != null) {
            this.listener.onMobileChanged(params);
        }
    }

    public void onPayFinished(String... params) {
        if (this.listener != null) {
            this.listener.onPayFinished(params);
        }
    }

    public void onPayRedirect(String... params) {
        if (this.listener != null) {
            this.listener.onPayRedirect(params);
        }
    }

    public void onQRCodeLogin(String... params) {
        if (this.listener != null) {
            this.listener.onQRCodeLogin(params);
        }
    }

    public void onTokenRefresh(String... params) {
        if (this.listener != null) {
            this.listener.onTokenRefresh(params);
        }
    }

    public void onUrsMobileLogin(String... params) {
        if (this.listener != null) {
            this.listener.onUrsMobileLogin(params);
        }
    }

    public void onUserLogin(String... params) {
        if (this.listener != null) {
            this.listener.onUserLogin(params);
        }
    }

    public void onUserLogout(String... params) {
        if (this.listener != null) {
            this.listener.onUserLogout(params);
        }
    }

    public void onVerify(String... params) {
        if (this.listener != null) {
            this.listener.onVerify(params);
        }
    }

    public void onVerifyRelatedMobile(String... params) {
        if (this.listener != null) {
            this.listener.onVerifyRelatedMobile(params);
        }
    }

    public void openLinkInNativeBrowser(String... params) {
        if (this.listener != null) {
            this.listener.openLinkInNativeBrowser(params);
        }
    }

    public void setBackButton(String... params) {
        if (this.listener != null) {
            this.listener.setBackButton(params);
        }
    }

    public void toast(String... params) {
        // Shows a short toast of params[0] when it is non-empty. A toast failure is logged and
        // forwarding still happens.
        if (params.length > 0 && !TextUtils.isEmpty(params[0])) {
            try {
                ToastUtil.show(this.context, params[0], Toast.LENGTH_SHORT);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
        if (this.listener != null) {
            this.listener.toast(params);
        }
    }

    public void userCenter(String... params) {
        // Launches the H5 action only when the stored context is an Activity and params[0] is
        // non-empty. Otherwise it only forwards.
        if ((this.context instanceof Activity) && params.length > 0 && !TextUtils.isEmpty(params[0])) {
            H5LaunchHandler.launchH5Action((Activity)this.context, params[0]);
        }
        if (this.listener != null) {
            this.listener.userCenter(params);
        }
    }
}
