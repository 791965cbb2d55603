/*
 * Title bar container whose setAttrs restyles its title child for portrait or landscape, taking
 * both the title's left margin and its text size from DimenUtil keyed by orientation.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.DimenUtil;

public class BackTitleView extends RelativeLayout {

    public BackTitleView(Context context) {
        super(context);
    }

    public BackTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Call only after the layout holding the title is in this view. The title's parent must be a
     * LinearLayout, or the cast of its layout params throws.
     */
    public void setAttrs(boolean isPortrait) {
        TextView title = (TextView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_after_back"));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
        params.leftMargin = DimenUtil.getDimensionByKey(getContext(), DimenUtil.titleBackTextToIcon,
                isPortrait);
        title.setLayoutParams(params);
        // COMPLEX_UNIT_PX applies the looked-up dimension as raw pixels, so it is not scaled again
        // as sp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                DimenUtil.getDimensionByKey(getContext(), DimenUtil.titleBackText, isPortrait));
    }

}
