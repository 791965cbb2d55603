/*
 * Compound view for one payment option that inflates its layout into itself. It swaps a background
 * image between selected and unselected drawables and loads the option's icon from a URL. The key
 * string is only held, so the caller can tag the option. The image loader is created on the first
 * non-empty URL and reused for later icons, with results cached and scaled to the target size.
 */
package com.obbedex.services.usercenter.sdkcoinview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbedex.services.external.hex.ImageLoader;
import com.obbedex.services.external.hex.ResourceHelper;

public class PayMethodView extends RelativeLayout {

    private ImageView selectedBgView;
    private ImageView labelView;
    private String payMethodKey;
    ImageLoader imageLoader;
    ImageLoader.ImageOptions imageOptions;
    Context context;


    public PayMethodView(Context context) {
        super(context);
        init(context);
    }

    public PayMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PayMethodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot true, the layout becomes this view's children and the returned view is
        // this view itself, so the lookups below search its own subtree.
        View rootView = LayoutInflater.from(context).inflate(
                ResourceHelper.getResId("layout", "mumu_sdk_fragment_goods_info_pay_method_view"), this, true);
        selectedBgView = (ImageView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_methods_selected_bg"));
        labelView = (ImageView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_methods_label"));
        this.context = context;
    }

    public void showUnselected() {
        // The lookup yields null when the layout lacks the id, so both selection methods then do
        // nothing.
        if (selectedBgView != null) {
            selectedBgView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_no_selected"));
        }
    }

    public void loadIcon(String url) {
        // A null or empty URL leaves whatever icon was shown before.
        if (!TextUtils.isEmpty(url)) {
            if (imageLoader == null || imageOptions == null) {
                imageLoader = new ImageLoader(context);
                imageOptions = new ImageLoader.ImageOptions()
                        .setCacheResult(true)
                        .setScaleToSize(true);
            }

            imageLoader.display(url, labelView, imageOptions);
        }
    }

    public void showSelected() {
        if (selectedBgView != null) {
            selectedBgView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_selected"));
        }
    }

    public String getPayMethodKey() {
        return payMethodKey;
    }

    public void setPayMethodKey(String payMethodKey) {
        this.payMethodKey = payMethodKey;
    }
}
