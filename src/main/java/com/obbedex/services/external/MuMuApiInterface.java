/*
 * Contract for the game-facing SDK surface. MuMuApi implements it by forwarding each call. Results
 * come back through the callback objects passed to init, login, pay and quit, or through the
 * global event callback for logouts and SDK UI visibility. clientFeature exposes the same map that
 * setClientFeature writes into.
 */
package com.obbedex.services.external;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public interface MuMuApiInterface {
    /**
     * 获取集成功能列表
     */
    Map<String, String> clientFeature();
    void exit();

    void init(Activity activity, MuMuInitCallback muMuInitCallback);

    /**
     * Long form of init; MuMuApi forwards all four extra values to the proxy unchanged.
     */
    void init(Activity activity, String loginKey, String platform, boolean isAutoLogin, MuMuInitCallback muMuInitCallback);

    void kill();

    void login(Activity activity, MuMuLoginCallback muMuLoginCallback);

    void logout(Activity activity);

    void pay(Activity activity, String cbi, String productName, String productDesc, String price, String roleId, String serverId, String ext, String extraData, MuMuPayCallback muMuPayCallback);

    void quit(Activity activity, MuMuQuitCallback muMuQuitCallback);

    /**
     * 注册登录监听
     */
    void registerLoginCallback();

    /**
     * 是否允许预加载WebView
     */
    void setAllowWebViewPreload(boolean enabled);

    /**
     * 设置SDK的调试模式
     */
    void setDebugMode(boolean debugMode);
    void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callbackHandler);

    /**
     * 展示启动页，也就是闪屏页
     */
    void splash(Activity activity);

    /**
     * 区服信息上报
     */
    void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String serverId, String roleId, long dataTime, String roleName, String roleLevel, String power, String vip, long roleBalance, long albumBalance, long level);

    /**
     * Short report form without time, VIP or balance values; the map form below leaves the choice
     * of keys to the caller.
     */
    void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String serverId, String roleId, String roleName, String roleLevel, String power);

    /**
     * 游戏角色信息上报
     */
    void uploadGameEvent(Activity activity, HashMap<String, Object> map);
}
