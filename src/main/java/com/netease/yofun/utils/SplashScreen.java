/*
 * Shows a splash layout over an Activity in one of three ways, as a view inside the activity's
 * decor view, as a full-screen dialog that cannot be cancelled, or as a separate panel window, and
 * schedules its removal 1500 ms later on the main looper. Each variant finds the layout by name
 * through getSplashLayoutId and removes it through postDismiss. The optional onDismiss callback
 * runs once the splash is removed or cannot be shown, whether or not the view was actually
 * detached. The calls attach views directly, so they run on the main thread.
 */
package com.netease.yofun.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.netease.yofun.external.Lgs;

public class SplashScreen {

    /**
     * getIdentifier returns 0 when no layout of this name exists in the app's package, and
     * inflating resource 0 then throws.
     */
    private static int getSplashLayoutId(Activity activity) {
        final Resources resource = activity.getResources();
        return resource.getIdentifier("netease_yofun_splash_activity_layout", "layout", activity.getPackageName());
    }

    public static void showSplash(final Activity activity, final Runnable onDismiss) {
        Lgs.d("splash called");
        final LayoutInflater inflater = LayoutInflater.from(activity);
        final View splashView = inflater.inflate(getSplashLayoutId(activity), null);
        final View decorView = activity.getWindow().getDecorView();
        if (decorView instanceof ViewGroup) {
            final ViewGroup decorGroup = ((ViewGroup) (decorView));
            // Inserted at index 0 and then brought to front, the view fills the decor and is drawn
            // above the activity's existing content.
            decorGroup.addView(splashView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            splashView.bringToFront();
            Lgs.d("splash displaying");
            postDismiss(new Runnable() {
                @Override
                public void run() {
                    // A finishing activity keeps the view, but onDismiss still runs.
                    if (!activity.isFinishing()) {
                        decorGroup.removeView(splashView);
                    }
                    if (onDismiss != null) {
                        onDismiss.run();
                    }
                    Lgs.d("splash dismiss");
                }
            });
        } else {
            // With no ViewGroup decor nothing is shown and onDismiss runs at once, without the
            // 1500 ms wait.
            if (onDismiss != null) {
                onDismiss.run();
            }
            Lgs.d("splash getDecorView is null");
        }
    }

    private static void postDismiss(final Runnable runnable) {
        // Each call makes a Handler on the main looper, so the runnable runs on the main thread
        // whichever thread scheduled it.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, 1500);
    }

    private static void postDelayed2(final Runnable runnable, final int delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static void showSplashDialog(final Activity activity, final Runnable onDismiss) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(getSplashLayoutId(activity));
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            // Copying the activity's system UI flags and cutout mode makes hidden bars and cutout
            // handling in the dialog match the activity beneath.
            WindowUtil.copySystemUiVisibility(activity, window.getDecorView());

            WindowUtil.copyCutoutMode(activity,window.getAttributes());

        }
        // Back presses and outside touches cannot close the dialog, so only the scheduled dismiss
        // removes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        postDismiss(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
                if (onDismiss != null) {
                    onDismiss.run();
                }
                Lgs.d("splash dismiss");
            }
        });
    }

    public static void showSplashWindow(final Activity activity, final Runnable onDismiss) {
        Lgs.d("splash called");
        final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final LayoutInflater inflater = LayoutInflater.from(activity);
        final View splashView = inflater.inflate(getSplashLayoutId(activity), null);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A panel window sits above an application window; FILL_PARENT is the older name for
        // MATCH_PARENT, so the splash covers the full window area.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.START;
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        params.width = WindowManager.LayoutParams.FILL_PARENT;

        WindowUtil.copyCutoutMode(activity,params);

        try {
            // addView throws BadTokenException while the activity window cannot take the view yet;
            // the system UI flags are copied only once the view is attached.
            windowManager.addView(splashView, params);
            WindowUtil.copySystemUiVisibility(activity, splashView);
        } catch (WindowManager.BadTokenException e) {
            Lgs.e(e,"fail to add splash view,window not ready,waiting for it");
            // Retry shortly until the activity window can accept the view
            postDelayed2(new Runnable() {
                @Override
                public void run() {
                    // Each retry comes 8 ms after the last and reruns showSplashWindow from the
                    // start with a fresh view; the loop ends when the view attaches, or when the
                    // activity is finishing or destroyed, in which case onDismiss runs with no
                    // splash shown.
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        if (onDismiss != null) {
                            onDismiss.run();
                        }
                        return;
                    }
                    showSplashWindow(activity, onDismiss);
                }
            },8);
            return;
        }

        Lgs.d("splash displaying");
        postDismiss(new Runnable() {
            @Override
            public void run() {
                try {
                    // Removal failures are logged and ignored, so onDismiss runs even when the
                    // view is already gone.
                    windowManager.removeView(splashView);
                } catch (WindowManager.BadTokenException e) {
                    Lgs.e(e,"fail to remove splash view!");
                } catch (IllegalArgumentException e) {
                    Lgs.e(e,"fail to remove splash view!");
                }
                if (onDismiss != null) {
                    onDismiss.run();
                }
                Lgs.d("splash dismiss");
            }
        });

    }
}
