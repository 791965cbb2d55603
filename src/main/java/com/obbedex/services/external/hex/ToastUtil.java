package com.obbedex.services.external.hex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.obbedex.services.core.MuMuApiImpl;

/**
 * Toast 提示，任意线程可调用
 */
public class ToastUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(final Context context, final String msg, final int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, msg, duration).show();
            }
        });
    }

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(String msg) {
        show(MuMuApiImpl.getApplication(), msg, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        showWithResId(resId, Toast.LENGTH_SHORT);
    }

    public static void showShort(String msg) {
        show(msg);
    }

    public static void showShort(int resId) {
        show(resId);
    }

    public static void showLong(String msg) {
        show(MuMuApiImpl.getApplication(), msg, Toast.LENGTH_LONG);
    }

    public static void showLong(int resId) {
        showWithResId(resId, Toast.LENGTH_LONG);
    }

    public static void showInfo(int resId) {
        show(resId);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showResource(int resId) {
        show(resId);
    }

    public static void showText(String msg) {
        show(msg);
    }

    public static void showToast(String msg) {
        show(msg);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToast(Context context, String msg) {
        show(context, msg);
    }

    public static void showMessage(Context context, String msg) {
        show(context, msg);
    }

    public static void showMessage(Context context, String msg, int duration) {
        show(context, msg, duration);
    }

    public static void showWithDuration(Context context, String msg, int duration) {
        show(context, msg, duration);
    }

    private static void showWithResId(int resId, int duration) {
        Context context = MuMuApiImpl.getApplication();
        if (context == null || resId <= 0) {
            return;
        }
        show(context, context.getString(resId), duration);
    }
}
