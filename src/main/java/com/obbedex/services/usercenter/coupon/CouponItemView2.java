/*
 * Renders one coupon as a card inflated from a layout resource, filling its texts, status icon and
 * notes from a CouponResponse.Coupon. bind works out an expired-or-none status from the clock
 * reading taken at construction and passes it to bindWithState, which does every view update.
 * Callers that already know the selection state call bindWithState directly. formatDiscount turns
 * a discount stored in tenths into display text.
 */
package com.obbedex.services.usercenter.coupon;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.external.hex.CouponResponse;
import com.obbedex.services.external.hex.PaymentUtils;
import com.obbedex.services.external.hex.ResourceHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CouponItemView2 extends FrameLayout {

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

    private View leftView;
    private TextView titleText;
    private TextView minChargeText;
    private TextView usableGameText;
    private TextView validText;
    private TextView valueText;
    private ImageView statusIcon;
    private TextView infoText;
    private TextView mobileOnlyText;

    /**
     * Seconds since the epoch, read once when the view is built. bind compares expiry against this
     * value, so a view kept for a long time judges expiry by its creation time, not by the time of
     * the bind call.
     */
    private long currentTimeSeconds = System.currentTimeMillis() / 1000L;

    public CouponItemView2(Context context) {
        this(context, null);
    }

    public CouponItemView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CouponItemView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the layout into this FrameLayout itself, so the findViewById calls below search
        // the inflated children.
        View.inflate(context, ResourceHelper.getResId("layout", "mumu_sdk_new_coupon_item_normal"), this);

        leftView = findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_left"));
        titleText = (TextView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_title"));
        valueText = (TextView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_value"));
        minChargeText = (TextView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_min_charge"));
        usableGameText = (TextView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_usable_game"));
        validText = (TextView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_valid"));
        statusIcon = (ImageView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_status"));
        infoText = (TextView) findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_info"));
        this.mobileOnlyText = (TextView)findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_coupon_item_mobile_only"));
    }

    /**
     * The discount is stored in tenths. 85 becomes 8.5 and prints "8.5"; 80 becomes 8.0, which
     * equals its int part, so it prints "8" with no trailing ".0".
     */
    public static String formatDiscount(int value) {
        double discount = value / 10.0;
        int discountInt = (int) discount;
        if (discount == discountInt) {
            return String.valueOf(discountInt);
        } else {
            return String.valueOf(discount);
        }
    }

    public String resolveString(int resId) {
        return getContext().getString(resId);
    }

    public void bind(CouponResponse.Coupon coupon) {
        // Expiry is compared in seconds against currentTimeSeconds. Any coupon past it gets
        // EXPIRED and every other coupon gets NONE, and no info note is shown.
        CouponItemView.CouponStatus status = currentTimeSeconds > coupon.getExpiredTime() ? CouponItemView.CouponStatus.EXPIRED : CouponItemView.CouponStatus.NONE;
        bindWithState(coupon, status, null);
    }

    /**
     * A positive discount takes precedence over the face value. Otherwise the value is treated as
     * hundredths and integer-divided, so 1999 shows as 19 with the remainder dropped. Each string
     * is filled into a format resource with one %s slot.
     */
    public void bindWithState(CouponResponse.Coupon coupon, CouponItemView.CouponStatus status, String info) {
        if (coupon.getDiscount() > 0) {
            String valueStr = formatDiscount(coupon.getDiscount());
            valueText.setText(String.format(resolveString(ResourceHelper.getResId("string", "mumu_sdk_new_coupon_discount_value")),valueStr));
        } else {
            String valueStr = String.valueOf(coupon.getValue() / 100);
            valueText.setText(String.format(resolveString(ResourceHelper.getResId("string", "mumu_sdk_new_coupon_par_value")), valueStr));
        }
        minChargeText.setText(coupon.getTypeDesc());
        titleText.setText(coupon.getTitle());
        usableGameText.setText(coupon.getUsableGame());
        // Expiry is in seconds and formatExpireTime is given milliseconds; the 1000L literal keeps
        // the multiplication in long arithmetic.
        validText.setText(PaymentUtils.formatExpireTime(coupon.getExpiredTime() * 1000L));
        // Only NONE hides the icon. DISABLE keeps the icon visible but clears its bitmap, and NONE
        // reaches the default branch with no image change.
        statusIcon.setVisibility(status == CouponItemView.CouponStatus.NONE ? GONE : VISIBLE);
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
        // A null or empty info string hides the note line.
        infoText.setVisibility(TextUtils.isEmpty(info) ? GONE : VISIBLE);
        infoText.setText(info);
        this.mobileOnlyText.setVisibility(coupon.isMobileOnly() ? VISIBLE : GONE);
    }
}
