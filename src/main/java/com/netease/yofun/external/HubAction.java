package com.netease.yofun.external;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

/**
 * Callbacks added with HubApi.register. One instance receives every outcome event. Its owner
 * should unregister it when it goes away, as BaseSplashActivity does in onDestroy.
 */
public interface HubAction {

    /**
     * 初始化回调
     * @param code 状态码, 参考 {@link HubCode.Init}
     * @param message 提示信息
     */
    void onInit(int code, String message);


    /**
     * 登录回调
     *
     * @param code esc 参考 {@link HubCode.Login}
     * @param message 提示信息
     * @param info 登录信息
     */
    void onLogin(int code, String message, UserInfo info);

    /**
     * 登出回调
     *
     * @param code 状态码
     */
    void onLogout(int code);

    /**
     * 支付
     *
     * @param code esc
     * @param msg 提示信息
     * @param payInfo 支付信息
     */
    void onPay(int code, String msg, PayInfo payInfo);

    /**
     * 退出
     *
     * @param quit 是否退出游戏
     */
    void onQuit(boolean quit);


    /**
     * 启动页结束回调
     */
    void onSplash();

    /**
     * SDK UI 提示
     */
    void onIsShowingSdkUi(boolean sdkUi);
}
