package com.obbedex.services.external.hex;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * 标题与选项卡文字样式：选中（及标题）加粗，未选中常规
 */
public class ButtonStyler {

    public static void style(TextView textView) {
        applySelected(textView);
    }

    public static void applySelected(TextView textView) {
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    public static void applyUnselected(TextView textView) {
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }
}
