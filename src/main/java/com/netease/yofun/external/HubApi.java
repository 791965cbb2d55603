package com.netease.yofun.external;

import android.app.Activity;
import android.app.Application;

import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;

import java.util.Map;

/**
 * Contract shared by Api and HubApiProxy. The void action methods (init, login, logout, pay, quit,
 * splashCreate) return nothing directly; their outcomes arrive through the matching HubAction
 * callbacks of every registered action. Application hooks go through applicationAttach and
 * applicationCreate. Feature switches set with setClientFeature use the HubFeature keys and are
 * read back as a map.
 */
public interface HubApi {

    /**
     * 获取SDK版本等信息
     *
     * @return ApiInfo
     */
    ApiInfo getInfo();

    /**
     * 是否为plugin包体
     *
     * @return 是plugin直接返回true，否则为false
     */
    boolean isPlugin();

    /**
     * @param application 应用
     */
    void applicationCreate(Application application);

    /**
     * @param application 应用
     */
    void applicationAttach(Application application);

    /**
     * @return 应用
     */
    Application getApplication();

    /**
     * setting for sdk
     *
     * @param featureName  feature name
     * @param featureValue value
     */
    void setClientFeature(String featureName, String featureValue);

    /**
     * setting for sdk
     *
     * @return map
     */
    Map<String, String> clientFeature();

    /**
     * 注册回调
     *
     * @param action callback
     */
    void register(HubAction action);

    /**
     * 取消注册
     *
     * @param action callback
     */
    void unregister(HubAction action);

    /**
     * 在游戏启动的时候, 初始化sdk
     *
     * @param context activity
     */
    void init(Activity context);

    /**
     * 程序的入口Activity调用
     *
     * @param activity activity
     */
    void splashCreate(Activity activity);

    /**
     * 登录
     *
     * @param context activity
     */
    void login(Activity context);

    /**
     * 登出
     *
     * @param context activity
     */
    void logout(Activity context);

    /**
     * 退出游戏
     *
     * @param context activity
     */
    void quit(Activity context);

    /**
     * 支付接口
     *
     * @param context activity
     * @param payInfo 支付信息
     */
    void pay(Activity context, PayInfo payInfo);

    /**
     * 上传用户游戏信息
     *
     * @param context       activity
     * @param gameEventInfo info
     */
    void uploadGameEventInfo(Activity context, GameEventInfo gameEventInfo);

    /**
     * 设置SDK的Debug模式
     *
     * @param enable 是否开启
     */
    void setDebugMode(boolean enable);
}
