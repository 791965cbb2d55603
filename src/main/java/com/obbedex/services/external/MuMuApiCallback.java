/*
 * Listener for SDK events: login results, logout reasons, pay codes, the quit choice, privacy and
 * verification outcomes, SDK page visibility, and teardown through destroy.
 */
package com.obbedex.services.external;

public interface MuMuApiCallback {
    void destroy();

    /**
     * 是否正在显示SDK页面
     */
    void onIsShowingSdkPage(boolean isShowing);

    void onLogin(MuMuLoginInfo muMuLoginInfo);

    void onLogout(int reason);

    void onPay(int code);

    void onPrivacyResult(boolean disagreed, String nouse);

    void onQuit(boolean isExitGame);

    void onVerify(boolean used, String nouse);
}
