/*
 * Renders one coupon card: face value, type description, title, usable game and channel, validity
 * range, a status icon, an optional reason line and a mobile-only badge. A CouponStatus decides
 * the look: EXPIRED and DISABLE switch text colours, the left panel and the badge to their
 * disabled resources, and NONE hides the status icon. The one-argument bind derives EXPIRED or
 * NONE by comparing the coupon's expiry in seconds with the clock time taken when the view was
 * constructed.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.external.hex.CouponResponse;
import com.obbedex.services.external.hex.ResourceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CouponItemView extends FrameLayout {

  /**
   * One formatter per view, in the device's default locale, printing year, month and day separated
   * by dots.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
  /**
   * Taken once at construction, in seconds, so a view kept for a long time keeps judging expiry
   * against this earlier moment.
   */
  private long nowSeconds = System.currentTimeMillis() / 1000;
  private View leftPanel;
  private TextView valueView;
  private TextView minChargeView;
  private TextView titleView;
  private TextView validTimeView;
  private ImageView statusIcon;
  private TextView infoView;
  private TextView usableGameView;
  private TextView mobileOnlyView;
  private TextView usableChannelView;

  public CouponItemView(Context context) {
    this(context, null);
  }

  public CouponItemView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CouponItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    inflate(context, ResourceHelper.getResId("layout", "mumu_sdk_coupon_item_normal"), this);
    leftPanel = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_left"));
    titleView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_title"));
    valueView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_value"));
    minChargeView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_min_charge"));
    usableGameView = findViewById(
        ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_usable_game"));
    usableChannelView = findViewById(
        ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_usable_channel"));
    validTimeView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_valid"));
    statusIcon = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_status"));
    infoView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_info"));
    mobileOnlyView = findViewById(
        ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_mobile_only"));
  }

  public int getColor2(int resourceName) {
    return getResources().getColor(resourceName);
  }

  /**
   * Timestamps arrive in seconds and are scaled by 1000 because Date takes milliseconds.
   */
  public String formatDate(long timestamp) {
    return dateFormat.format(new Date(timestamp *1000));
  }

  public void bind(CouponResponse.Coupon coupon) {
    // The comparison is strict: a coupon whose expiry equals nowSeconds still shows as NONE, and
    // one second later as EXPIRED.
    bind(coupon, nowSeconds > coupon.getExpiredTime() ? CouponStatus.EXPIRED : CouponStatus.NONE, null);
  }

  public void bind(CouponResponse.Coupon coupon, CouponStatus status, String disabledInfo) {
    // Only EXPIRED and DISABLE count as disabled; SELECT and UN_SELECT keep the enabled colours.
    boolean disabled = status == CouponStatus.EXPIRED || status == CouponStatus.DISABLE;

    leftPanel.setBackgroundResource(ResourceHelper.getResId("drawable", disabled ? "mumu_sdk_coupon_item_left_disable_bg" : "mumu_sdk_coupon_item_left_enable_bg"));

    valueView.setText(
        String.format(getString3(ResourceHelper.getResId("string", "mumu_sdk_coupon_par_value")), String.valueOf(coupon.getValue() / 100)));
    valueView.setTextColor(
        disabled ? getColor2(ResourceHelper.getResId("color", "mumu_sdk_global_white_50")) : Color.WHITE);
    minChargeView.setText(coupon.getTypeDesc());
    minChargeView.setTextColor(
        disabled ? getColor2(ResourceHelper.getResId("color", "mumu_sdk_global_white_50")) : Color.WHITE);
    titleView.setText(coupon.getTitle());
    titleView.setTextColor(getColor2(disabled ? ResourceHelper.getResId("color", "mumu_sdk_coupon_disable_text") : ResourceHelper.getResId("color", "mumu_sdk_global_brand")));
    usableGameView.setText(coupon.getUsableGame());
    usableGameView.setTextColor(getColor2(disabled ? ResourceHelper.getResId("color", "mumu_sdk_coupon_disable_text") : ResourceHelper.getResId("color", "mumu_sdk_global_black")));
    usableChannelView.setText(coupon.getUsableChannel());
    usableChannelView.setTextColor(getColor2(disabled ? ResourceHelper.getResId("color", "mumu_sdk_coupon_disable_text") : ResourceHelper.getResId("color", "mumu_sdk_global_black")));
    // The channel line is hidden when the coupon has no channel text, null included.
    usableChannelView.setVisibility(TextUtils.isEmpty(coupon.getUsableChannel()) ? GONE : VISIBLE);
    validTimeView.setText(String.format(getString3(ResourceHelper.getResId("string", "mumu_sdk_coupon_valid_time")), formatDate(coupon.getBeginUseTime()), formatDate(coupon.getExpiredTime())));
    validTimeView.setTextColor(getColor2(disabled ? ResourceHelper.getResId("color", "mumu_sdk_coupon_disable_text") : ResourceHelper.getResId("color", "mumu_sdk_global_black")));
    // The icon is visible for every status except NONE; for DISABLE it stays visible with its
    // image cleared.
    statusIcon.setVisibility(status == CouponStatus.NONE ? GONE : VISIBLE);
    switch (status) {
      case SELECT:
        statusIcon.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_coupon_select"));
        break;
      case UN_SELECT:
        statusIcon.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_coupon_unselect"));
        break;
      case EXPIRED:
        statusIcon.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_coupon_outdated"));
        break;
      case DISABLE:
        statusIcon.setImageBitmap(null);
        break;
      default:
        break;
    }

    // A null or empty reason hides the line; the text is still set, so a null reason also clears
    // any earlier text.
    infoView.setVisibility(TextUtils.isEmpty(disabledInfo) ? GONE : VISIBLE);
    infoView.setText(disabledInfo);

    mobileOnlyView.setVisibility(coupon.isMobileOnly() ? VISIBLE : GONE);
    // The badge background changes only while the badge is visible, so a hidden badge keeps
    // whichever background it last had.
    if (coupon.isMobileOnly()) {
      mobileOnlyView.setBackgroundResource(ResourceHelper.getResId("drawable", disabled ? "mumu_sdk_mobile_coupon_invalid" : "mumu_sdk_mobile_coupon"));
    }
  }

  public String getString3(int resId) {
    return getContext().getString(resId);
  }

  /**
   * NONE is plain display, SELECT and UN_SELECT are the two pickable states, and EXPIRED and
   * DISABLE both render as disabled.
   */
  public enum CouponStatus {
    NONE, SELECT, UN_SELECT, EXPIRED, DISABLE
  }
}
