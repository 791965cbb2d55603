package com.obbedex.services.external.hex;

import android.webkit.JsPromptResult;

/**
 * 网页 JS 桥调用到原生的命令
 */
public interface BaseCallback {
    void changeNavigationTitle(String... params);

    void closeWindow(String... params);

    void jumpLink(String... params);

    void jumpToMobileChangePage(String... params);

    void noMoreDisplay(String... params);

    void onCopy(String... params);

    void onError(String... params);

    void onMobileBindRelatedAccount(String... params);

    void onMobileChanged(String... params);

    void onPayFinished(String... params);

    void onPayRedirect(String... params);

    void onQRCodeLogin(String... params);

    void onTokenRefresh(String... params);

    void onUrsMobileLogin(String... params);

    void onUserLogin(String... params);

    void onUserLogout(String... params);

    void onVerify(String... params);

    void onVerifyRelatedMobile(String... params);

    void openLinkInNativeBrowser(String... params);

    void setBackButton(String... params);

    void toast(String... params);

    void userCenter(String... params);

    void alert(String... params);

    void onHandleUri(String... params);

    void goToFeedbackPage(String param);

    void goToMessagePage();

    void goToSettingPage();

    boolean hostPay(H5PayRequest payRequest, JsPromptResult jsPromptResult);
}
