/*
 * Footer that inflates its own layout in every constructor. It fills a help line with the service
 * token and exposes a next-step button. Callers set that button's click handler, tip text and
 * visibility.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.ServiceConfigHelper;

public class FooterView extends LinearLayout {

    public FooterView(Context context) {
        super(context);
        initView(context);
    }

    public FooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public FooterView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(
                ResourceHelper.getResId("layout", "mumu_sdk_custom_service_footer"), this, false);
        addView(view);
        // In the layout editor preview the token lookup is skipped. A null token is shown as empty
        // text.
        if (!isInEditMode()) {
            TextView help_info = (TextView) view.findViewById(ResourceHelper.getResId("id",
                    "mumu_sdk_help_info"));
            String token = ServiceConfigHelper.getServiceToken();
            token = token != null ? token : "";
            help_info.setText(token);
        }
        mNextTips = (TextView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_footer_next_tips"));
        mNextButton = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_footer_next"));
    }

    /**
     * Both are assigned in initView, which every constructor calls, so they are set before any
     * public method runs.
     */
    private TextView mNextTips;
    private View mNextButton;

    /**
     * Makes the button visible before attaching the listener. nextTipsResId must be a string
     * resource id, because setText(int) looks it up.
     */
    public void setNextStep(OnClickListener onClickListener, int nextTipsResId) {
        setNextStepVisible(View.VISIBLE);
        mNextButton.setOnClickListener(onClickListener);
        mNextTips.setText(nextTipsResId);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE and affects only the button; the tip text keeps its
     * own visibility.
     */
    public void setNextStepVisible(int visibleState) {
        mNextButton.setVisibility(visibleState);
    }

}
