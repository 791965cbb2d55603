package com.calvevia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.plugin.IPluginActivity;
import com.calvevia.sdk.wrapper.ChannelListenerContainer;
import com.calvevia.sdk.wrapper.PluginActivityManager;

/**
 * 游戏 Activity 的生命周期转发给渠道插件
 */
public final class ChannelSdkContext {

    public static void init(Activity activity, ChannelSdkListener listener) {
        ChannelListenerContainer.getInstance().addListener(activity, listener);
        PluginActivityManager.getInstance().ensurePluginActivity(activity);
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static IPluginActivity plugin(Activity activity) {
        return PluginActivityManager.getInstance().map.get(activity.toString());
    }

    public static void onStart(Activity activity) {
        IPluginActivity p = plugin(activity);
        if (p != null) p.onStart();
    }

    public static void onRestart(Activity activity) {
        IPluginActivity p = plugin(activity);
        if (p != null) p.onRestart();
    }

    public static void onResume(Activity activity) {
        ChannelSdkManager.getInstance().setTopContext(activity);
        IPluginActivity p = plugin(activity);
        if (p != null) p.onResume();
    }

    public static void onPause(Activity activity) {
        IPluginActivity p = plugin(activity);
        if (p != null) p.onPause();
    }

    public static void onStop(Activity activity) {
        IPluginActivity p = plugin(activity);
        if (p != null) p.onStop();
    }

    public static void onDestroy(Activity activity) {
        IPluginActivity p = plugin(activity);
        if (p != null) p.onDestroy();
        ChannelSdkManager.getPlugin().onDestory(activity);
        ChannelListenerContainer.getInstance().removeListener(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        IPluginActivity p = plugin(activity);
        if (p != null) p.onActivityResult(requestCode, resultCode, data);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        IPluginActivity p = plugin(activity);
        if (p != null) p.onNewIntent(intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        IPluginActivity p = plugin(activity);
        if (p != null) p.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        IPluginActivity p = plugin(activity);
        if (p != null) p.startActivityForResult(intent, requestCode, options);
    }

    public static void startActivity(Activity activity, Intent intent) {
        IPluginActivity p = plugin(activity);
        if (p != null) p.startActivity(intent);
    }

    public static void startActivity(Activity activity, Intent intent, Bundle options) {
        IPluginActivity p = plugin(activity);
        if (p != null) p.startActivity(intent, options);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        IPluginActivity p = plugin(activity);
        if (p != null) p.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        IPluginActivity p = plugin(activity);
        if (p != null) p.onConfigurationChanged(newConfig);
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        IPluginActivity p = plugin(activity);
        if (p != null) p.onWindowFocusChanged(hasFocus);
    }

    public static boolean dispatchTouchEvent(Activity activity, MotionEvent ev) {
        IPluginActivity p = plugin(activity);
        return p != null && p.dispatchTouchEvent(ev);
    }
}
