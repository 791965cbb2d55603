/*
 * Public SDK entry point: a lazily created singleton whose HubApi methods each forward unchanged
 * to one static HubApiProxy. The delegate lives in its own static field, created when the class
 * loads, so it does not depend on getInstance having run. displayChannelLogo is the only method
 * with logic of its own, choosing a SplashScreen variant.
 */
package com.netease.yofun.external;

import android.app.Activity;
import android.app.Application;

import com.netease.yofun.core.HubApiProxy;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.utils.SplashScreen;

import java.util.Map;

public final class Api implements HubApi {

    // 版本号
    public static final String VERSION = "2.0.0" + ".2026101208(10)" + " #b9bc4e8";

    /**
     * Set once by getInstance and kept for the life of the process.
     */
    private static Api sInstance;

    // 代理实现
    private static final HubApi instance = new HubApiProxy();


    /**
     * ui picks the splash form: 1 shows a dialog, 2 a window, and any other value, such as 0 or
     * -1, falls to the plain SplashScreen.showSplash; whenSplashEnd is passed through as given.
     */
    public void displayChannelLogo(Activity activity, int ui, Runnable whenSplashEnd) {
        switch (ui) {
            case 1:
                SplashScreen.showSplashDialog(activity, whenSplashEnd);
                break;
            case 2:
                SplashScreen.showSplashWindow(activity, whenSplashEnd);
                break;
            default:
                SplashScreen.showSplash(activity, whenSplashEnd);
        }
    }

    /**
     * The unlocked check is the fast path once created; the second check inside the lock stops two
     * threads that both saw null from each making an instance.
     */
    public static Api getInstance() {
        if (sInstance != null) return sInstance;
        synchronized (Api.class) {
            if (sInstance != null) return sInstance;
            sInstance = new Api();
            return sInstance;
        }
    }

    @Override
    public void applicationAttach(Application application) {
        instance.applicationAttach(application);
    }

    @Override
    public void applicationCreate(Application application) {
        instance.applicationCreate(application);
    }

    @Override
    public Map<String, String> clientFeature() {
        return instance.clientFeature();
    }

    /**
     * DeviceInit reads its shared preferences through this Application.
     */
    @Override
    public Application getApplication() {
        return instance.getApplication();
    }

    @Override
    public ApiInfo getInfo() {
        return instance.getInfo();
    }

    @Override
    public void init(Activity context) {
        instance.init(context);
    }

    @Override
    public boolean isPlugin() {
        return instance.isPlugin();
    }

    @Override
    public void login(Activity context) {
        instance.login(context);
    }

    @Override
    public void logout(Activity context) {
        instance.logout(context);
    }

    @Override
    public void pay(Activity context, PayInfo payInfo) {
        instance.pay(context, payInfo);
    }

    @Override
    public void quit(Activity context) {
        instance.quit(context);
    }

    @Override
    public void register(HubAction callback) {
        instance.register(callback);
    }

    @Override
    public void setClientFeature(String feature, String value) {
        instance.setClientFeature(feature, value);
    }

    @Override
    public void setDebugMode(boolean enable) {
        instance.setDebugMode(enable);
    }

    @Override
    @Deprecated
    public void splashCreate(Activity activity) {
        // Still forwarded despite the deprecation; BaseSplashActivity calls it from onCreate.
        instance.splashCreate(activity);
    }

    @Override
    public void unregister(HubAction callback) {
        instance.unregister(callback);
    }

    @Override
    public void uploadGameEventInfo(Activity context, GameEventInfo gameEventInfo) {
        instance.uploadGameEventInfo(context, gameEventInfo);
    }
}
