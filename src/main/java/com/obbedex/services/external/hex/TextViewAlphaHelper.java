/*
 * dim and reset each call applyAlpha on the given text view, passing 0.2f and 1f respectively.
 */
package com.obbedex.services.external.hex;

import android.widget.TextView;

public class TextViewAlphaHelper {

    public static void dim(TextView textView) {
        applyAlpha(textView,0.2f);
    }

    public static void reset(TextView textView) {
        applyAlpha(textView,1f);
    }


    private static void applyAlpha(TextView textView, float alpha) {
    }
}
