/*
 * A clickable "no coupon" option whose whole area forwards taps to an optional listener, and whose
 * text colour and background switch with setSelect.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.ResourceHelper;

public class CouponNoneView extends FrameLayout {

  private TextView noneText;
  private OnNoneClickListener listener;

  public CouponNoneView(Context context) {
    this(context, null);
  }

  public CouponNoneView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CouponNoneView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflate(context, ResourceHelper.getResId("layout", "mumu_sdk_coupon_item_none"), this);
    noneText=findViewById(ResourceHelper.getResId("id", "mumu_sdk_coupon_item_none"));
    // The click listener sits on this whole view, so a tap anywhere on it counts; with no listener
    // set the tap does nothing.
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if (null != listener) {
          listener.onClick3();
        }
      }
    });
  }

  /**
   * Returns this so setup calls can be chained.
   */
  public CouponNoneView setListener(OnNoneClickListener listener) {
    this.listener = listener;
    return this;
  }

  /**
   * true applies the mumu_sdk_coupon_none_text colour with the mumu_sdk_coupon_none_bg background;
   * false applies the mumu_sdk_coupon_none_select_bg background with white text.
   */
  public void setSelect(boolean b) {
    if (b) {
      noneText.setTextColor(getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_coupon_none_text")));
      noneText.setBackgroundResource(ResourceHelper.getResId("drawable", "mumu_sdk_coupon_none_bg"));
    } else {
      noneText.setBackgroundResource(ResourceHelper.getResId("drawable", "mumu_sdk_coupon_none_select_bg"));
      noneText.setTextColor(Color.WHITE);
    }
  }

  public interface OnNoneClickListener {
    void onClick3();
  }
}
