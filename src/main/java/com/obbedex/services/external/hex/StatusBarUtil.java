package com.obbedex.services.external.hex;

import android.app.Activity;
import android.view.WindowManager;

/**
 * SDK 页面的状态栏：与宿主页面一致，全屏隐藏状态栏
 */
public class StatusBarUtil {

    public static void applyTo(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
