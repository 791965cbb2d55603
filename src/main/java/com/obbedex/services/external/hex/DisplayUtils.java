package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * dp 转 px 与文字大小
 */
public class DisplayUtils {
    private static float density = Resources.getSystem().getDisplayMetrics().density;

    public static void init(Context context) {
        if (context != null) {
            density = context.getResources().getDisplayMetrics().density;
        }
    }

    public static int dpToPx(int dp) {
        return (int) (dp * density + 0.5f);
    }

    public static int dp(int dp) {
        return dpToPx(dp);
    }

    public static int dp2px(int dp) {
        return dpToPx(dp);
    }

    public static int toPx(int dp) {
        return dpToPx(dp);
    }

    public static int dpToPixels(int dp) {
        return dpToPx(dp);
    }

    public static void setTextSizeDp(TextView textView, int dp) {
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(dp));
        }
    }

    public static void setTextSizeSp(TextView textView, int sp) {
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    public static void setTextSize(TextView textView, int dp) {
        setTextSizeDp(textView, dp);
    }

    public static void applyTextSize(TextView textView, int dp) {
        setTextSizeDp(textView, dp);
    }
}
