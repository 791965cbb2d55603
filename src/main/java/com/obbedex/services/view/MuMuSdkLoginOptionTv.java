/*
 * A text view styled as a tappable login option. Construction sets its padding, minimum height,
 * text size and colour state list, and routes taps to one stored OptionClickListener. setArrow
 * stores that listener and, when asked, puts a small arrow drawable on the right. Until setArrow
 * supplies a listener, taps do nothing.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obbedex.services.external.hex.DimenUtil;
import com.obbedex.services.external.hex.DisplayUtils;
import com.obbedex.services.external.hex.ResourceHelper;

public class MuMuSdkLoginOptionTv extends TextView {

    /**
     * Null until setArrow supplies one, so the click action checks for null on every tap.
     */
    private OptionClickListener clickListener = null;

    public interface OptionClickListener{
        public void onClick();
    }

    public MuMuSdkLoginOptionTv(Context context) {
        super(context);
        init();
    }

    public MuMuSdkLoginOptionTv(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MuMuSdkLoginOptionTv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Any exception from the styling steps is printed and swallowed. The view is still
     * constructed, with only the styling applied before the failure.
     */
    private void init() {
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initViews() {
        int paddingSize = DisplayUtils.dpToPx(3);
        int drawPadding = DisplayUtils.dpToPx(6);
        setMinHeight(DisplayUtils.dpToPx(27));
        setCompoundDrawablePadding(drawPadding);
        setPadding(paddingSize, paddingSize, paddingSize, paddingSize);

        // 点击事件
        DimenUtil.setOnClickAction(this, new DimenUtil.Action2() {
            @Override
            public void execute() {
                // The field is read at tap time, so a listener set later by setArrow takes effect
                // without registering the click action again.
                if(clickListener != null) {
                    clickListener.onClick();
                }
            }
        });

        // 字体大小
        DisplayUtils.setTextSizeDp(this, 16);
        // 字体颜色
        Resources resources = getResources();
        if(resources != null) {
            ColorStateList textColor = resources.getColorStateList(ResourceHelper.getResId("color", "mumu_sdk_option_text_color"));
            setTextColor(textColor);
        }

    }


    // 设置点击监听，并按需显示右侧箭头图标
    public void setArrow(boolean active, OptionClickListener listener) {
        // The listener is stored whether or not the arrow is shown. Passing false leaves any arrow
        // set earlier in place.
        clickListener = listener;
        Resources resources = getResources();
        if(active && resources != null) {
            int arrowWidth = DisplayUtils.dpToPx(4);
            int arrowHeight = DisplayUtils.dpToPx(10);
            Drawable selector = resources.getDrawable(ResourceHelper.getResId("drawable", "mumu_sdk_arrow_option_selector"));
            if(selector != null) {
                // setCompoundDrawables draws the drawable at its current bounds, so the bounds
                // must be set first, here to a 4 by 10 dp box.
                selector.setBounds(0, 0, arrowWidth, arrowHeight);
                setCompoundDrawables(null, null, selector, null);
            }
        }
    }
}
