/*
 * Helpers for matching extra views to an activity's display-cutout setup. Two static methods copy
 * the activity window's system UI flags and, on API 28 and later, its cutout mode onto another
 * view or set of layout params; CutoutInsetsListener tracks the left and right safe insets from
 * successive WindowInsets and reports only changes to a CutoutCallback.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * 刘海屏内容显示适配
 */
public class DisplayCutoutHelper {
    public static void syncSystemUiVisibility(Activity activity, View rootView){
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        // rootView must be non-null; it receives a one-time copy of the decor view's current
        // flags.
        rootView.setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    public static void applyCutoutMode(Activity activity, WindowManager.LayoutParams lp){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (activity == null || activity.getWindow() == null || activity.getWindow().getAttributes() == null) {
                return;
            }
            // Below API 28 the field does not exist, and lp is left untouched.
            lp.layoutInDisplayCutoutMode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
        }
    }

    public static final class CutoutInsetsListener {
        private int safeInsetLeft = 0;
        private int safeInsetRight = 0;
        private final CutoutCallback listener;
        public int getSafeInsetLeft() {
            return safeInsetLeft;
        }
        public int getSafeInsetRight() {
            return safeInsetRight;
        }
        public CutoutInsetsListener(CutoutCallback listener) {
            this.listener = listener;
        }
        public void applyInsets(WindowInsets insets) {
            // Before API 28 or without a callback, the cached insets stay unchanged and nothing is
            // reported.
            if (insets == null || listener == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return;
            }
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                // Reports only on change: insets of left 80, right 0 report (80, 0) once; the same
                // insets again report nothing; a later null cutout reports (0, 0).
                if (safeInsetLeft != cutout.getSafeInsetLeft() || safeInsetRight != cutout.getSafeInsetRight()) {
                    safeInsetLeft = cutout.getSafeInsetLeft();
                    safeInsetRight = cutout.getSafeInsetRight();
                    listener.onInsetsChanged(safeInsetLeft, safeInsetRight);
                }
            } else {
                if (safeInsetLeft > 0 || safeInsetRight > 0) {
                    safeInsetLeft = 0;
                    safeInsetRight = 0;
                    listener.onInsetsChanged(safeInsetLeft, safeInsetRight);
                }
            }
        }
    }

    public interface CutoutCallback {
        /**
         * @param safeInsetLeft 刘海屏占用左边的宽度
         * @param safeInsetRight 刘海屏占用右边的宽度
         */
        void onInsetsChanged(int safeInsetLeft, int safeInsetRight);
    }
}
