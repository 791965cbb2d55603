package com.obbedex.services.view.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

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
    private WebViewCallback listener = null;
    private String bridgeScript;
    private final Context context;
    private final JsPromptBridge jsBridge;

    private boolean dispatchCommand(String str, String str2, String str3) {
        Logger2.logDebug("JsCmd:" + str + ",arg1:" + str2 + ",arg2:" + str3);
        Method[] declaredMethods = getClass().getDeclaredMethods();
        String[] strArr = new String[]{str2, str3};
        for (Method method : declaredMethods) {
            if (str.equals(method.getName())) {
                try {
                    Class<?>[] types = method.getParameterTypes();
                    method.invoke(this, types.length == 0 ? new Object[0]
                        : types[0] == String.class ? new Object[]{str2} : new Object[]{strArr});
                    return true;
                } catch (Exception ignored) {
                }
            }
        }
        Logger2.logError("can't find method,skip:" + str + str2 + str3);
        return false;
    }

    private String buildConfigJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("version", "3.2.50");
            jSONObject.put("debug_mode", false);
            jSONObject.put("app_type", "game");
        } catch (JSONException ignored) {
        }
        return jSONObject.toString();
    }

    private String loadBridgeScript(Context context) {
        if (context == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        try {
            InputStream open = context.getAssets().open("mumu_sdk_webview_js/mumu_sdk_bridge.js");
            InputStreamReader inputStreamReader = new InputStreamReader(open);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                if (readLine.contains("sdk_config_template")) {
                    readLine = readLine.replace("sdk_config_template", buildConfigJson());
                }
                stringBuilder.append(readLine);
            }
            open.close();
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return stringBuilder.toString();
    }

    WebViewDelegate(Context context2) {
        this.context = context2;
        this.jsBridge = new JsPromptBridge(context2, this);
    }

    void ensureBridgeScript(Context context) {
        if (this.bridgeScript == null || this.bridgeScript.isEmpty()) {
            this.bridgeScript = loadBridgeScript(context);
        }
    }

    public void onReceivedError(WebView webView, int i, String str, String str2) {
        Logger2.logError("WebView Error[" + i + "](" + str + ") >> " + str2);
        if (this.listener != null) {
            this.listener.onReceivedError(webView, i, str, str2);
        }
    }

    public void onReceivedIcon(WebView webView, String str, Bitmap bitmap) {
        if (this.listener != null) {
            this.listener.onReceivedIcon(webView, str, bitmap);
        }
    }

    void setListener(WebViewCallback webViewCallback) {
        this.listener = webViewCallback;
    }

    public boolean shouldOverrideUrl(WebView webView, String str) {
        Logger2.logWithTag("WebViewDelegate", "shouldOverrideUrlLoading: url = " + str);
        return this.listener != null && this.listener.shouldOverrideUrl(webView, str);
    }

    public boolean onJsPrompt(WebView webView, String str, String str2, String str3, JsPromptResult jsPromptResult) {
        if (this.jsBridge.handlePrompt(webView, str, str2, str3, jsPromptResult)) {
            return true;
        }
        return this.listener != null && this.listener.onJsPrompt(webView, str, str2, str3, jsPromptResult);
    }

    public boolean shouldHandleScheme(String str) {
        return this.listener != null && this.listener.shouldHandleScheme(str);
    }

    public void alert(String... strArr) {
        if (strArr.length > 0 && !TextUtils.isEmpty(strArr[0])) {
            final String str = strArr[0];
            try {
                new SdkAlertDialog.Builder(this.context).setMessage(str).setPositiveButton(
                    ResourceHelper.getResId("string", "mumu_sdk_alert_confirm"),
                    null).show();
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
        if (this.listener != null) {
            this.listener.alert(strArr);
        }
    }

    final String getBridgeScript(Context context) {
        ensureBridgeScript(context);
        return this.bridgeScript;
    }

    public void onPageStarted(WebView webView, String str) {
        if (this.listener != null) {
            this.listener.onPageStarted(webView, str);
        }
    }

    final boolean handleBridgeCall(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            String string = jSONObject.getString("method");
            String optString = jSONObject.optString("arg1", "");
            return dispatchCommand(string, optString, jSONObject.optString("arg2", ""));
        } catch (JSONException e) {
            Logger2.logException(e);
            return false;
        }
    }

    public void onPageFinished(WebView webView, String str) {
        if (this.listener != null) {
            this.listener.onPageFinished(webView, str);
        }
    }

    public void changeNavigationTitle(String... strArr) {
        if (this.listener != null) {
            this.listener.changeNavigationTitle(strArr);
        }
    }

    public void closeWindow(String... strArr) {
        if (this.listener != null) {
            this.listener.closeWindow(strArr);
        }
    }

    public void goToFeedbackPage(String str) {
        if (this.listener != null) {
            this.listener.goToFeedbackPage(str);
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

    public boolean hostPay(H5PayRequest payRequest, JsPromptResult jsPromptResult) {
        return this.listener != null && this.listener.hostPay(payRequest, jsPromptResult);
    }

    public void jumpLink(String... strArr) {
        if (strArr.length > 0 && !TextUtils.isEmpty(strArr[0])) {
            DialogPresenter.openUrl(this.context, strArr[0]);
        }
        if (this.listener != null) {
            this.listener.jumpLink(strArr);
        }
    }

    public void jumpToMobileChangePage(String... strArr) {
        if (this.listener != null) {
            this.listener.jumpToMobileChangePage(strArr);
        }
    }

    public void noMoreDisplay(String... strArr) {
        if (this.listener != null) {
            this.listener.noMoreDisplay(strArr);
        }
    }

    public void onCopy(String... strArr) {
        if (strArr.length > 0) {
            String str = strArr[0];
            if (!TextUtils.isEmpty(str)) {
                try {
                    ClipboardManager clipboardManager = (ClipboardManager)this.context.getSystemService("clipboard");
                    ClipData newPlainText = ClipData.newPlainText("", str);
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(newPlainText);
                    }
                } catch (Exception e) {
                    Logger2.logException(e);
                }
            }
        }
        if (this.listener != null) {
            this.listener.onCopy(strArr);
        }
    }

    public void onError(String... strArr) {
        if (this.listener != null) {
            this.listener.onError(strArr);
        }
    }

    public void onHandleUri(String... strArr) {
        if (this.listener != null) {
            this.listener.onHandleUri(strArr);
        }
    }

    public void onMobileBindRelatedAccount(String... strArr) {
        if (this.listener != null) {
            this.listener.onMobileBindRelatedAccount(strArr);
        }
    }

    public void onMobileChanged(String... strArr) {
        if (this.listener != null) {
            this.listener.onMobileChanged(strArr);
        }
    }

    public void onPayFinished(String... strArr) {
        if (this.listener != null) {
            this.listener.onPayFinished(strArr);
        }
    }

    public void onPayRedirect(String... strArr) {
        if (this.listener != null) {
            this.listener.onPayRedirect(strArr);
        }
    }

    public void onQRCodeLogin(String... strArr) {
        if (this.listener != null) {
            this.listener.onQRCodeLogin(strArr);
        }
    }

    public void onTokenRefresh(String... strArr) {
        if (this.listener != null) {
            this.listener.onTokenRefresh(strArr);
        }
    }

    public void onUrsMobileLogin(String... strArr) {
        if (this.listener != null) {
            this.listener.onUrsMobileLogin(strArr);
        }
    }

    public void onUserLogin(String... strArr) {
        if (this.listener != null) {
            this.listener.onUserLogin(strArr);
        }
    }

    public void onUserLogout(String... strArr) {
        if (this.listener != null) {
            this.listener.onUserLogout(strArr);
        }
    }

    public void onVerify(String... strArr) {
        if (this.listener != null) {
            this.listener.onVerify(strArr);
        }
    }

    public void onVerifyRelatedMobile(String... strArr) {
        if (this.listener != null) {
            this.listener.onVerifyRelatedMobile(strArr);
        }
    }

    public void openLinkInNativeBrowser(String... strArr) {
        if (this.listener != null) {
            this.listener.openLinkInNativeBrowser(strArr);
        }
    }

    public void setBackButton(String... strArr) {
        if (this.listener != null) {
            this.listener.setBackButton(strArr);
        }
    }

    public void toast(String... strArr) {
        if (strArr.length > 0 && !TextUtils.isEmpty(strArr[0])) {
            try {
                ToastUtil.show(this.context, strArr[0], 0);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
        if (this.listener != null) {
            this.listener.toast(strArr);
        }
    }

    public void userCenter(String... strArr) {
        if ((this.context instanceof Activity) && strArr.length > 0 && !TextUtils.isEmpty(strArr[0])) {
            H5LaunchHandler.launchH5Action((Activity)this.context, strArr[0]);
        }
        if (this.listener != null) {
            this.listener.userCenter(strArr);
        }
    }
}
