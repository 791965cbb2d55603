package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base for objects that receive a host Activity's lifecycle callbacks. Each callback is handed the
 * Activity, so implementations should use that argument rather than keep their own reference.
 */
public abstract class ActivityDelegate {
    /**
     * Only the host's hash code is kept, never the Activity, so the delegate holds no reference to
     * the host after construction.
     */
    private final int baseActivityHashCode;

    /**
     * 构造函数
     *
     * @param baseActivity 宿主Activity
     */
    public ActivityDelegate(Activity baseActivity) {
        // The value is read once here; it can later be compared with an Activity's hashCode() to
        // tell whether that Activity created this delegate.
        baseActivityHashCode = baseActivity.hashCode();
    }

    /**
     * 获取宿主Activity的HashCode
     *
     * @return 宿主Activity的HashCode
     */
    public int getBaseActivityHashCode() {
        return baseActivityHashCode;
    }

    /**
     * Activity创建时回调
     *
     * @param savedInstanceState Bundle
     * @param baseActivity       宿主Activity
     */
    public abstract void onCreate(Bundle savedInstanceState,
                                  Activity baseActivity);

    /**
     * Activity恢复状态时回调
     *
     * @param savedInstanceState Bundle
     * @param baseActivity       宿主Activity
     */
    public abstract void onRestoreInstanceState(Bundle savedInstanceState,
                                                Activity baseActivity);

    /**
     * Activity所在应用可能被系统回收时，所调用的回调
     *
     * @param outState     Bundle
     * @param baseActivity 宿主Activity
     */
    public abstract void onSaveInstanceState(Bundle outState, Activity baseActivity);

    /**
     * Activity resume
     *
     * @param baseActivity 宿主Activity
     */
    public abstract void onResume(Activity baseActivity);

    /**
     * Activity pause
     *
     * @param baseActivity 宿主Activity
     */
    public abstract void onPause(Activity baseActivity);

    /**
     * Activity start
     *
     * @param baseActivity 宿主Activity
     */
    public abstract void onStart(Activity baseActivity);

    /**
     * Activity stop
     *
     * @param baseActivity 宿主Activity
     */
    public abstract void onStop(Activity baseActivity);

    /**
     * Activity finish
     *
     * @param baseActivity 宿主Activity
     */
    public abstract boolean finish(Activity baseActivity);

    /**
     * Activity销毁时回调
     *
     * @param baseActivity 宿主Activity
     */
    public abstract void onDestroy(Activity baseActivity);

    /**
     * Activity所在应用内存不足时所调用的回调
     *
     * @param baseActivity 宿主Activity
     */
    public abstract void onLowMemory(Activity baseActivity);

    /**
     * 当从其他activity返回时回调
     *
     * @param requestCode  请求码
     * @param resultCode   返回码
     * @param data         数据
     * @param baseActivity 宿主Activity
     */
    public abstract void onActivityResult(int requestCode, int resultCode,
                                          Intent data, Activity baseActivity);

    /**
     * 返回键回调
     *
     * @param baseActivity 宿主Activity
     */
    public abstract boolean onBackPressed(Activity baseActivity);

    /**
     * 当被其他activity调用后被激活时回调
     *
     * @param intent       当前的intent
     * @param baseActivity 宿主Activity
     */
    public abstract void onNewIntent(Intent intent, Activity baseActivity);
}
