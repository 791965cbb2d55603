/*
 * Copies display settings from an activity's window onto a splash view or window parameters, and
 * does nothing when the activity or its window is missing.
 */
package com.netease.yofun.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class WindowUtil {

    public static void copySystemUiVisibility(Activity activity, View view) {
        if (activity == null) return;
        if (activity.getWindow() == null) return;
        view.setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    public static void copyCutoutMode(Activity activity, WindowManager.LayoutParams params) {
        // The cutout mode field exists only from API 28, so on older versions params is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (activity == null) return;
            if (activity.getWindow() == null) return;
            if (activity.getWindow().getAttributes() == null) return;
            params.layoutInDisplayCutoutMode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
        }
    }
}
