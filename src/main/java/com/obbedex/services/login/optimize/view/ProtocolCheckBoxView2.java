/*
 * Builds a protocol-consent row from an inflated layout: a checkbox and two text lines, sized in
 * code. Clicking the inflated content toggles the box. Clicking the second line opens service chat
 * through UrlRouter. Callers can recolor or replace the texts and can read or force the checked
 * state. Each accessor tolerates views that are missing from the layout.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.DimenUtil;
import com.obbedex.services.external.hex.DisplayUtils;
import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.UrlRouter;

public class ProtocolCheckBoxView2 extends RelativeLayout {
    /**
     * Because the layout is inflated with attachToRoot true, this holds this layout itself, so
     * adjustLayout sizes this view.
     */
    private View contentView = null;

    private CheckBox checkBox = null;
    private TextView content1View = null;
    private TextView content2View = null;

    public ProtocolCheckBoxView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    public ProtocolCheckBoxView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public ProtocolCheckBoxView2(Context context) {
        super(context);
        this.init();
    }

    private void init() {
        Context context = this.getContext();
        initViews(context);
    }

    private void initViews(Context context) {
        if (context == null) {
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        int resId = ResourceHelper.getResId("layout", "mumu_sdk_protocol_check_box2");
        contentView = layoutInflater.inflate(resId, this, true);
        if (contentView == null) {
            return;
        }

        checkBox = contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_protocol_check_box"));
        content1View = contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_protocol_content_1"));
        content2View = contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_protocol_content_2"));

        adjustLayout(contentView);

        // Toggles on each click of the row; if the checkbox is missing, the click does nothing.
        DimenUtil.setOnClickAction(contentView, new DimenUtil.Action2() {
            @Override
            public void execute() {
                if (checkBox != null) {
                    boolean currentState = checkBox.isChecked();
                    checkBox.setChecked(!currentState);
                }
            }

        });

        if (content1View != null) {
            int strResId = ResourceHelper.getResId("string", "mumu_sdk_login_protocol_content1");
            // Default texts come from resources; setTexts can replace them later.
            content1View.setText(strResId);
        }
        if (content2View != null) {
            int strResId = ResourceHelper.getResId("string", "mumu_sdk_login_protocol_content2");
            content2View.setText(strResId);
        }
        DimenUtil.setOnClickAction(content2View, new DimenUtil.Action2() {
            @Override
            public void execute() {
                UrlRouter.openServiceChat(ProtocolCheckBoxView2.this.getContext());
            }

        });
    }

    private void adjustLayout(View convertView) {
        // Each dp value is converted once; for example, the checkbox becomes a 14 dp square and
        // the row 340 dp wide.
        int smallPx2 = DisplayUtils.dpToPx(2);
        int smallPx5 = DisplayUtils.dpToPx(5);
        int smallPx8 = DisplayUtils.dpToPx(8);
        int smallPx14 = DisplayUtils.dpToPx(14);
        int smallPx24 = DisplayUtils.dpToPx(24);
        int smallPx340 = DisplayUtils.dpToPx(340);

        if (convertView != null) {
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            if (layoutParams == null) {
                // When no params exist yet, a wrap-content RelativeLayout params is created;
                // either way, the width is then forced to 340 dp.
                layoutParams = new RelativeLayout.LayoutParams(smallPx340, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.width = smallPx340;
            convertView.setLayoutParams(layoutParams);

            this.setMinimumHeight(smallPx24);
        }

        if (checkBox != null) {
            ViewGroup.LayoutParams checkBoxLayoutParams = checkBox.getLayoutParams();
            // The checkbox is resized only when it already has layout params.
            if (checkBoxLayoutParams != null) {
                checkBoxLayoutParams.height = smallPx14;
                checkBoxLayoutParams.width = smallPx14;
                checkBox.setLayoutParams(checkBoxLayoutParams);
            }
        }
        if (content1View != null) {
            ViewGroup.LayoutParams content1LayoutParams = content1View.getLayoutParams();
            if (content1LayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams content1MarginLayoutParams = (ViewGroup.MarginLayoutParams) content1LayoutParams;
                content1MarginLayoutParams.topMargin = smallPx5;
                // Only the first line gets a start margin, which keeps it 8 dp from the checkbox.
                content1MarginLayoutParams.setMarginStart(smallPx8);
                content1View.setLayoutParams(content1LayoutParams);
            }
            DisplayUtils.setTextSize(content1View, 16);
            content1View.setPadding(0, smallPx2, 0, smallPx2);
        }
        if (content2View != null) {
            ViewGroup.LayoutParams content2LayoutParams = content2View.getLayoutParams();
            if (content2LayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams content2MarginLayoutParams = (ViewGroup.MarginLayoutParams) content2LayoutParams;
                content2MarginLayoutParams.topMargin = smallPx5;
                content2View.setLayoutParams(content2LayoutParams);
            }
            DisplayUtils.setTextSize(content2View, 16);
            content2View.setPadding(0, smallPx2, 0, smallPx2);
        }
    }

    public void setTextColors(int color1, int color2) {
        Resources resources = this.getResources();
        if (resources == null) {
            return;
        }
        // A value of -1 leaves that line's color unchanged; any other value is treated as a color
        // resource id and resolved through getColor.
        if (color1 != -1 && content1View != null) {
            content1View.setTextColor(resources.getColor(color1));
        }
        if (color2 != -1 && content2View != null) {
            content2View.setTextColor(resources.getColor(color2));
        }
    }

    public void setTexts(String content1, String content2) {
        if (content1View != null) {
            content1View.setText(content1);
        }
        if (content2View != null) {
            content2View.setText(content2);
        }
    }

    public boolean isChecked() {
        // A missing checkbox reads as unchecked, so consent is never reported without a box.
        if (checkBox == null) {
            return false;
        }
        return checkBox.isChecked();
    }

    /**
     * This only ever sets the box to checked; unchecking happens only through a click on the row.
     */
    public void check() {
        if (checkBox != null) {
            checkBox.setChecked(true);
        }
    }

}
