/*
 * Tip bubble shown beside a floating ball. It inflates its left-hand layout into itself and
 * forwards taps on the close button and on the whole container to one listener. Callers set the
 * text and pick an icon by a numeric type. The listener type is declared on the right-hand
 * variant, which behaves the same with another layout, so one listener implementation can serve
 * both.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.ResourceHelper;

public class MuMuBallTipsViewLeft extends LinearLayout {
    /**
     * 记录当前提示框是否在显示中
     */
    public boolean showing = true;
    private ImageView tipIcon;
    private LinearLayout container;
    private TextView contentText;
    private MuMuBallTipsViewRight.TipsClickListener clickListener;

    public MuMuBallTipsViewLeft(Context context) {
        // Both shorter constructors chain to the three-argument one, so the layout is always
        // inflated and the views looked up.
        this(context, null);
    }

    public MuMuBallTipsViewLeft(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuMuBallTipsViewLeft(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //加载布局
        LayoutInflater.from(context).inflate(ResourceHelper.getResId("layout", "mumu_sdk_ball_tips_layout_left"), this, true);

        //关闭按钮
        View close = findViewById(ResourceHelper.getResId("id", "mumu_sdk_ball_view_tips_close"));
        //提示内容
        contentText = (TextView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_ball_view_tips_content_text"));
        // The icon lookup assumes the inflated layout contains this id; setTipType uses it without
        // a null check.
        tipIcon = (ImageView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_tip_icon"));
        // The listener is read at click time, so setClickListener may be called before or after
        // inflation. Clicks with no listener are ignored.
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCloseClick();
                }
            }
        });
        //整个container
        container = (LinearLayout) findViewById(ResourceHelper.getResId("id", "mumu_sdk_ball_tips_container"));
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onContainerClick();
                }
            }
        });
    }

    /**
     * Types 1 and 3 to 6 show the coupon icon, 2 the gift icon and 7 the notify icon. Any other
     * value, for example 0 or 8, leaves the current icon unchanged.
     */
    public void setTipType(int type) {
        switch (type) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
                tipIcon.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_tip_icon_coupon"));
                break;
            case 2:
                tipIcon.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_tip_icon_gift"));
                break;
            case 7:
                tipIcon.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_tip_icon_notify"));
                break;
            default:
                return;
        }
    }

    public void setContent(String content) {
        // If the layout has no content view, the text is silently dropped.
        if (contentText != null) {
            contentText.setText(content);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops both click callbacks.
     */
    public void setClickListener(MuMuBallTipsViewRight.TipsClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
