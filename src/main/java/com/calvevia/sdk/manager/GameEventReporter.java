package com.calvevia.sdk.manager;

import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.payinfo.PayInfo2;

/**
 * 游戏事件上报（广告归因的挂钩点，目前只记日志）
 */
public final class GameEventReporter {
    public static boolean loginReported = false;

    public static void reportLogin() {
        loginReported = true;
        Logger.debug().i("event login");
    }

    public static void reportNativeLogin() {
        Logger.debug().i("event native login");
    }

    public static void reportRegister() {
        Logger.debug().i("event register");
    }

    public static void reportCreateRole() {
        Logger.debug().i("event create role");
    }

    public static void reportPay() {
        PayInfo2 info = PayInfo2.instance;
        Logger.debug().i("event pay order:" + (info == null ? null : info.order) + " amount:" + (info == null ? null : info.amount));
    }
}
