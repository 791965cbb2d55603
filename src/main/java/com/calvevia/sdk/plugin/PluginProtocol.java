/*
 * Contract that a channel plugin implements so the SDK can drive splash, login, payment, role
 * reporting, exit and teardown through one object. Abstract methods must be implemented. Default
 * methods supply fallbacks, such as finishing the splash at once, logging in without account
 * binding, reporting no logout support and passing real-name checks.
 */
package com.calvevia.sdk.plugin;

import android.content.Context;
import android.os.Bundle;

import com.calvevia.sdk.callback.ExitListener;
import com.calvevia.sdk.callback.OnSplashFinishListener;
import com.calvevia.sdk.callback.RealNameCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface PluginProtocol {

    /**
     * 初始化
     */
    void splashAction(Context mContext);

    /**
     * 初始化
     */
    default void splashAction(Context mContext, OnSplashFinishListener callback) {
        // With no channel splash, the listener is told to continue at once. A null callback throws
        // here.
        callback.onAction();
    }

    void initActivity(Context mActivity);

    default void initActivity(Context mActivity, Bundle savedInstanceState) {
    }

    void initApplication(Context app);

    /**
     * 登录
     */
    void login(Context mContext);

    /**
     * The bindAccount flag is dropped and the plain login runs.
     */
    default void login(Context mContext, int bindAccount) {
        this.login(mContext);
    }

    void loginDataCallback(JSONObject loginParam);

    /**
     * 登录结果
     */
    boolean isLogined();

    JSONObject getLoginData();

    HashMap<String, Object> getLoginResult();

    HashMap<String, Object> getLoginExt();

    /**
     * 退出登录
     */
    void accountSwitch(Context mContext);

    /**
     * 支付
     */
    void pay(JSONObject payParam) throws JSONException;

    /**
     * 上报数据
     */
    void uploadRole(Map dataMap);

    /**
     * 获取支付参数
     */
    JSONObject getPayData();

    /**
     * 获取支付结果
     */
    HashMap<String, Object> geyPayResult();

    default void passPayInfo(Map payInfo) {

    }

    HashMap<String, Object> getPayExt();

    default void logout() {
    }

    default void ownLogined(JSONObject result) {

    }

    /**
     * Both logout support checks default to false, so channels report support only by overriding
     * them.
     */
    default boolean isSupportLogout() {
        return false;
    }

    default boolean isSupportLogoutCallback() {
        return false;
    }

    /**
     * 退出回调
     */
    void onExit(ExitListener exitListener);

    /**
     * 是否需要跳转
     */
    default boolean isNeedJump() {
        return false;
    }

    default void jumpLeisureSubject() {
    }

    default void startCustomService() {

    }

    /**
     * Null means the channel provides no identity data, so callers must handle null.
     */
    default Map<String, Object> getIdentityInfo() {
        return null;
    }

    default void verifyRealName(RealNameCallBack callback) {
        // Calls back right away with code 0 and an empty message, without performing any check.
        callback.onResult(0, "");
    }

    void onDestory(Context context);
}
