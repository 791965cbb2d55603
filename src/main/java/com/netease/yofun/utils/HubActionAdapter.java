/*
 * Gives every HubAction callback an empty body, so a subclass overrides only the events it needs;
 * being abstract, the class is used only through a subclass, anonymous or named.
 */
package com.netease.yofun.utils;

import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

public abstract class HubActionAdapter implements HubAction {
    @Override
    public void onInit(int code, String msg) {

    }

    @Override
    public void onLogin(int code, String message, UserInfo info) {

    }

    @Override
    public void onLogout(int code) {

    }

    @Override
    public void onPay(int code, String message, PayInfo info) {

    }

    @Override
    public void onSplash() {

    }

    @Override
    public void onIsShowingSdkUi(boolean isShowing) {

    }

    @Override
    public void onQuit(boolean hasCustomQuitPage) {

    }
}
