/*
 * Receives SDK UI visibility changes and logout notices; onLogout gets one of the codes 200 to 205
 * declared here.
 */
package com.obbedex.services.external;

public interface MuMuGlobalEventCallback {
    int MUMU_LOGOUT_CHILD_DEFEND = 202;
    int MUMU_LOGOUT_SDK_API_CALLED = 201;
    int MUMU_LOGOUT_UNKNOWN = 200;
    int MUMU_LOGOUT_USER_LOGOUT_VIA_SDK_UI = 204;
    int MUMU_LOGOUT_USER_SWITCH_ACCOUNT_VIA_SDK_UI = 203;
    int MUMU_TOKEN_INVALID = 205;
    void isShowingSdkUI(boolean isShowing);
    void onLogout(int logoutType);
}
