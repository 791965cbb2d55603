/*
 * Public entry point the game calls for init, login, pay, quit, event reporting and feature
 * switches. Each interface method forwards its arguments unchanged to a MuMuApiProxy built around
 * the MuMuApiImpl instance, so the behaviour lives there. This class adds the singleton access, a
 * channel value written to preferences, and setClientFeature. setClientFeature writes each feature
 * pair into the implementation's feature map and, when the proxy reports the shared library
 * enabled, into the proxy's map too.
 */
package com.obbedex.services.external;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obbedex.services.bridge.MuMuApiProxy;
import com.obbedex.services.bridge.MuMuSharedClient;
import com.obbedex.services.core.MuMuApiImpl;

import java.util.HashMap;
import java.util.Map;

public class MuMuApi implements MuMuApiInterface {
    public static final String SETTING_VERSION = "3.2.50.2026101207(394) #0d8c1197";
    private static final String TAG = "MuMuApi";
    /**
     * 植入代理类MuMuApiProxy
     */
    private final MuMuApiProxy mMuMuApi;

    /**
     * Runs once, when the holder class is first loaded, and fetches the MuMuApiImpl instance that
     * the proxy then wraps.
     */
    private MuMuApi() {
        Log.w(TAG, "MuMuApi: init");
        MuMuApiImpl muMuApiImpl = MuMuApiImpl.getInstance();
        mMuMuApi = new MuMuApiProxy(muMuApiImpl);
    }

    /**
     * Holder idiom: the JVM initialises MuMuApiInstance only on the first call, so creation is
     * lazy and thread-safe without locking.
     */
    public static MuMuApi getInstance() {
        return MuMuApiInstance.instance;
    }

    /**
     * Stores yofunFrom under a fixed key in the private yofun_sp preferences file, written
     * asynchronously by apply. Nothing here catches exceptions, so a null context throws
     * NullPointerException to the caller.
     */
    public static void setYofunChannel(Context mContext, String yofunFrom) {
        mContext.getSharedPreferences("yofun_sp", Context.MODE_PRIVATE)
                .edit()
                .putString("yofun_mumu_channel", yofunFrom)
                .apply();
    }

    @Override
    public Map<String, String> clientFeature() {
        return mMuMuApi.clientFeature();
    }

    @Override
    public void exit() {
        mMuMuApi.exit();
    }

    @Override
    public void init(Activity activity, final MuMuInitCallback callback) {
        mMuMuApi.init(activity, callback);
    }

    /**
     * 初始化入口
     */
    @Override
    public void init(Activity activity, String appKey, String channel, boolean debug, final MuMuInitCallback callback) {
        mMuMuApi.init(activity, appKey, channel, debug, callback);
    }

    @Override
    public void kill() {
        mMuMuApi.kill();
    }

    @Override
    public void login(Activity activity, final MuMuLoginCallback callback) {
        mMuMuApi.login(activity, callback);
    }

    @Override
    public void logout(Activity activity) {
        mMuMuApi.logout(activity);
    }

    @Override
    public void pay(Activity activity, String cbi, String productName, String productDesc, String price, String roleId, String serverId, String ext, String extraData, MuMuPayCallback muMuPayCallback) {
        mMuMuApi.pay(activity, cbi, productName, productDesc, price, roleId, serverId, ext, extraData, muMuPayCallback);
    }

    @Override
    public void quit(Activity activity, final MuMuQuitCallback muMuQuitCallback) {
        mMuMuApi.quit(activity, muMuQuitCallback);
    }

    /**
     * 注册登录监听
     */
    @Override
    public void registerLoginCallback() {
        mMuMuApi.registerLoginCallback();
    }

    @Override
    public void setAllowWebViewPreload(boolean isAllow) {
        mMuMuApi.setAllowWebViewPreload(isAllow);
    }

    /**
     * 设置selectedFeatures mumu功能ON/OFF
     */
    public void setClientFeature(String featureKey, String operation) {
        // A null key returns at once and changes nothing.
        if (featureKey == null) {
            return;
        }
        try {
            // Only this key switches the shared-library flag. Exactly "1" turns it on, and
            // anything else, including null or "0", turns it off; other keys are only stored.
            if (featureKey.equals(MuMuFeature.F_ENABLE_SHARED_LIBRARY)) {
                MuMuSharedClient.setEnableSharedLibraryOuter(operation != null && operation.equals("1"));
            }
            // Stores the raw operation string as given, null included. This relies on
            // clientFeature() returning a mutable map; if the write throws, the proxy write below
            // is skipped.
            MuMuApiImpl.getInstance().clientFeature().put(featureKey, operation);
            // The proxy's map is written only when the proxy reports the shared library enabled;
            // otherwise the value lives in the implementation's map alone.
            if (mMuMuApi.enableSharedLibrary()) {
                mMuMuApi.clientFeature().put(featureKey, operation);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * 设置SDK的调试模式
     */
    @Override
    public void setDebugMode(boolean isDebug) {
        mMuMuApi.setDebugMode(isDebug);
    }

    @Override
    public void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callbackHandler) {
        mMuMuApi.setMuMuGlobalEventCallback(callbackHandler);
    }

    /**
     * 展示SDK闪屏页面
     */
    @Override
    public void splash(Activity activity) {
        mMuMuApi.splash(activity);
    }

    /**
     * 游戏角色信息上报
     */
    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType muMuGameEventType, String serverId, String roleId, long dataTime, String roleName, String roleLevel, String power, String vip, long roleBalance, long albumBalance, long level) {
        mMuMuApi.uploadGameEvent(activity, muMuGameEventType, serverId, roleId, dataTime, roleName, roleLevel, power, vip, roleBalance, albumBalance, level);
    }

    /**
     * 其它游戏角色信息上报
     */
    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType muMuGameEventType, String serverId, String roleId, String roleName, String roleLevel, String power) {
        mMuMuApi.uploadGameEvent(activity, muMuGameEventType, serverId, roleId, roleName, roleLevel, power);
    }

    /**
     * 其它游戏角色信息上报
     */
    @Override
    public void uploadGameEvent(Activity activity, HashMap<String, Object> map) {
        mMuMuApi.uploadGameEvent(activity, map);
    }

    /**
     * Static holder whose single field is created when getInstance first touches the class.
     */
    private static class MuMuApiInstance {
        private static final MuMuApi instance = new MuMuApi();
    }
}
