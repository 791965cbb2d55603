/*
 * Shows an HTML-formatted warning banner as a short-lived window at the top of an activity. The
 * constructors inflate the banner layout into the view and keep its text view; show() builds one
 * banner, adds it to the activity's window manager, and schedules its own removal after the given
 * delay.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 防御警告提示浮层
 */
public class DefendWarningToast extends FrameLayout {
    private TextView textView;

    public DefendWarningToast(Context context) {
        this(context, null);
    }

    public DefendWarningToast(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefendWarningToast(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with this view as the parent, so the layout's views become children of the
        // banner and findViewById can reach the text view.
        LayoutInflater.from(context).inflate(ResourceHelper.getResId("layout", "mumu_sdk_child_defend_warning_toast"), this);
        textView = (TextView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_toast_text"));
    }

    public static void show(final Activity activity, String text, long second) {
        final WindowManager windowManager = (WindowManager) activity.getSystemService(android.content.Context.WINDOW_SERVICE);
        final DefendWarningToast toast = new DefendWarningToast(activity);
        toast.setText(text);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // Not focusable and not touchable, so the banner never takes keyboard focus and touches
        // fall through to the activity beneath it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP;
        if (windowManager != null) {
            try {
                windowManager.addView(toast, params);
                // The delay is passed straight to postDelayed, which counts milliseconds; if
                // addView threw, no removal is scheduled.
                toast.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        windowManager.removeView(toast);
                    }
                }, second);
            } catch (WindowManager.BadTokenException e) {
                Logger2.error("defend warning toast show failed : " + e);
            }
        }
    }

    public void setText(String text) {
        textView.setText(Html.fromHtml(text));
    }
}
