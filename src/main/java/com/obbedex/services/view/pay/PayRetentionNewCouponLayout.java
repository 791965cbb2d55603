/*
 * Coupon card for the new-coupon retention case. setRetentionData hides the card unless the data
 * has that type and a coupon. Otherwise it fills the card as a discount coupon (discount value
 * plus maximum deduction) or as an amount coupon (face value plus minimum spend), and then adds an
 * expiry line. Money fields are integers in hundredths, printed as a whole part with an optional
 * two-digit fraction. Inflation errors are swallowed, so any view field may be null and every
 * update checks first.
 */
package com.obbedex.services.view.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.RetentionInfo;

/**
 * 新优惠券挽留
 */
public class PayRetentionNewCouponLayout extends RelativeLayout {
    /**
     * The discount pair and the amount pair are toggled together, and only one pair is visible at
     * a time.
     */
    private TextView discountUnitView;
    private TextView discountView;
    private TextView priceUnitView;
    private TextView priceView;
    private TextView maxText;
    /**
     * Expiry date line, filled by updateCoupon for both coupon kinds.
     */
    private TextView dateView;

    public PayRetentionNewCouponLayout(Context context) {
        super(context);
        initView();
    }

    public PayRetentionNewCouponLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PayRetentionNewCouponLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Exceptions are printed and swallowed, which leaves the layout empty and its fields null.
        try {
            inflateViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the discount pair, hides the amount pair, and uses maxText for the maximum deduction.
     */
    private void updateDiscountCoupon(RetentionInfo.CouponInfo couponInfo) {
        if (couponInfo == null) {
            return;
        }

        // 显示折扣文字
        if (discountUnitView != null) {
            discountUnitView.setVisibility(VISIBLE);
        }
        if (discountView != null) {
            discountView.setVisibility(VISIBLE);
            // String.valueOf(float) keeps ".0" on whole values: 8.0 prints as "8.0" and 8.5 as
            // "8.5".
            float discount = couponInfo.getDiscountFloat();
            discountView.setText(String.valueOf(discount));
        }

        // 隐藏优惠文字
        if (priceUnitView != null) {
            priceUnitView.setVisibility(GONE);
        }
        if (priceView != null) {
            priceView.setVisibility(GONE);
        }

        // 更新最高抵扣文字
        if (maxText != null) {
            maxText.setVisibility(VISIBLE);
            StringBuilder sbMax = buildMaxDiscountText(couponInfo);
            maxText.setText(sbMax);
        }
    }

    /**
     * 加载布局文件
     */
    private void inflateViews() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the returned root is this layout itself and the lookups below
        // search the inflated children.
        View root = inflater.inflate(
                ResourceHelper.getResId("layout", "mumu_sdk_layout_pay_retention_new_coupon"),
                this,
                true);
        if (root == null) {
            return;
        }

        discountUnitView = (TextView) root.findViewById(
                ResourceHelper.getResId("id", "mumu_sdk_pay_retention_new_coupon_discount_unit"));
        discountView = (TextView) root.findViewById(
                ResourceHelper.getResId("id", "mumu_sdk_pay_retention_new_coupon_discount"));
        priceUnitView = (TextView) root.findViewById(
                ResourceHelper.getResId("id", "mumu_sdk_pay_retention_new_coupon_price_unit"));
        priceView = (TextView) root.findViewById(
                ResourceHelper.getResId("id", "mumu_sdk_pay_retention_new_coupon_price"));

        maxText = (TextView) root.findViewById(
                ResourceHelper.getResId("id", "mumu_sdk_pay_retention_new_coupon_max"));

        dateView = (TextView) root.findViewById(
                ResourceHelper.getResId("id", "mumu_sdk_pay_retention_new_coupon_date"));
    }

    /**
     * Mirror of updateDiscountCoupon. It shows the amount pair, hides the discount pair, and uses
     * maxText for the minimum spend.
     */
    private void updatePriceCoupon(RetentionInfo.CouponInfo couponInfo) {
        if (couponInfo == null) {
            return;
        }
        if (priceUnitView != null) {
            priceUnitView.setVisibility(VISIBLE);
        }
        if (priceView != null) {
            priceView.setVisibility(VISIBLE);

            int parValue = couponInfo.parValue;
            // parValue is in hundredths. 1505 gives "15.05", 1550 gives "15.50", and 1500 gives
            // "15" because a zero fraction is left out. A fraction below 10 gets a leading zero.
            int yuan = parValue / 100;
            int fen = parValue % 100;
            StringBuilder sb = new StringBuilder();

            sb.append(yuan);
            if (fen > 0) {
                sb.append(".");
                if (fen < 10) {
                    sb.append("0");
                }
                sb.append(fen);
            }
            priceView.setText(sb);
        }

        // 隐藏折扣文字
        if (discountView != null) {
            discountView.setVisibility(GONE);
        }
        if (discountUnitView != null) {
            discountUnitView.setVisibility(GONE);
        }

        // 最低消费
        if (maxText != null) {
            maxText.setVisibility(VISIBLE);
            StringBuilder sbMax = buildMinimumChargeText(couponInfo);
            maxText.setText(sbMax);
        }
    }

    /**
     * 更新优惠券
     */
    private void updateCoupon(RetentionInfo.CouponInfo couponInfo) {
        // couponInfo is not null-checked here; setRetentionData only calls this with a non-null
        // coupon. Any type other than the discount type is treated as an amount coupon.
        if (couponInfo.couponType == RetentionInfo.COUPON_TYPE_DISCOUNT) {
            updateDiscountCoupon(couponInfo);
        } else {
            updatePriceCoupon(couponInfo);
        }

        // 更新日期文字
        if (dateView != null) {
            // The expiry line is written for both coupon kinds.
            String expiredDate = formatExpiredDate(couponInfo);
            dateView.setText(expiredDate);
        }
    }

    /**
     * 构造最高抵扣文字
     */
    private static StringBuilder buildMaxDiscountText(RetentionInfo.CouponInfo couponInfo) {
        // 最高抵扣文字
        int maxDiscount = couponInfo.maxDiscountAmount;
        // Same split as the face value. 2000 prints as the prefix plus "20", and 1999 as the
        // prefix plus "19.99".
        int yuan = maxDiscount / 100;
        int fen = maxDiscount % 100;
        StringBuilder sbMax = new StringBuilder();
        sbMax.append("最高抵扣 ￥");
        sbMax.append(yuan);
        if (fen > 0) {
            sbMax.append(".");
            if (fen < 10) {
                sbMax.append("0");
            }
            sbMax.append(fen);
        }
        return sbMax;
    }

    /**
     * 构造最低消费文案
     */
    private static StringBuilder buildMinimumChargeText(RetentionInfo.CouponInfo couponInfo) {
        // 最低消费文字
        int minimumCharges = couponInfo.minimumCharges;
        // 5000 gives "50" between the leading and trailing words, and 5005 gives "50.05".
        int yuan = minimumCharges / 100;
        int fen = minimumCharges % 100;
        StringBuilder sbMax = new StringBuilder();
        sbMax.append("满 ");
        sbMax.append(yuan);
        if (fen > 0) {
            sbMax.append(".");
            if (fen < 10) {
                sbMax.append("0");
            }
            sbMax.append(fen);
        }
        sbMax.append(" 元可用");
        return sbMax;
    }

    /**
     * 到期时间
     */
    private static String formatExpiredDate(RetentionInfo.CouponInfo couponInfo) {
        // 优惠券过期时间
        long expiredTime = couponInfo.expiredTime * 1000L;

        // expiredTime is in seconds, hence the factor of 1000. Calendar.getInstance uses the
        // device's default zone. MONTH is zero-based, hence the +1. Month and day are not padded,
        // so month 3 and day 5 end as "-3-5".
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(expiredTime);
        int year = calendar.get(java.util.Calendar.YEAR);
        int month = calendar.get(java.util.Calendar.MONTH) + 1;
        int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
        return "有效期至 " + year + "-" + month + "-" + day;
    }

    public void setRetentionData(RetentionInfo retentionInfo) {
        try {
            // The card is hidden unless the type is the new-coupon type and a coupon is present.
            // Any exception while filling it is printed and swallowed.
            if (retentionInfo == null
                    || retentionInfo.retentionType != RetentionInfo.RETENTION_TYPE_NEW_COUPON
                    || retentionInfo.couponInfo == null) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
                updateCoupon(retentionInfo.couponInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
