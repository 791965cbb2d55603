/*
 * Coupon card for the old-coupon retention case. It shows the order's price after the rebate, the
 * original price struck through, the rebate amount, and a coupon name. The order section and the
 * coupon section are filled separately, and each is skipped when its data is null, so those views
 * keep their earlier text. Amounts are integers in hundredths, always printed with two decimals.
 */
package com.obbedex.services.view.pay;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.RetentionInfo;

/**
 * 老优惠券挽留
 */
public class PayRetentionOldCouponLayout extends RelativeLayout {

    private TextView newPriceView;
    private TextView originPriceView;
    private TextView nameView;
    private TextView rebateView;

    public PayRetentionOldCouponLayout(Context context) {
        super(context);
        initView();
    }

    public PayRetentionOldCouponLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PayRetentionOldCouponLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Always prints two decimals: 1500 gives "￥15.00" and 1505 gives "￥15.05".
     */
    private static StringBuilder formatPrice(int price) {
        int yuan = price / 100;
        int fen = price % 100;
        StringBuilder sbRebate = new StringBuilder();
        sbRebate.append("￥");
        sbRebate.append(yuan);
        sbRebate.append(".");
        if (fen < 10) {
            sbRebate.append("0");
        }
        sbRebate.append(fen);
        return sbRebate;
    }

    private void initView() {
        try {
            inflateViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same format as formatPrice, with a rebate prefix before the currency sign.
     */
    private static StringBuilder formatRebateText(int rebate) {
        int yuan = rebate / 100;
        int fen = rebate % 100;
        StringBuilder sbRebate = new StringBuilder();
        sbRebate.append("优惠 ￥");
        sbRebate.append(yuan);
        sbRebate.append(".");
        if (fen < 10) {
            sbRebate.append("0");
        }
        sbRebate.append(fen);
        return sbRebate;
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
        // attachToRoot is true, so the returned root is this layout and the lookups search its
        // inflated children.
        View root = inflater.inflate(
                ResourceHelper.getResId("layout", "mumu_sdk_layout_pay_retention_old_coupon"),
                this,
                true);
        if (root == null) {
            return;
        }

        newPriceView = (TextView) root.findViewById(
                ResourceHelper.getResId("id", "mumu_sdk_pay_retention_old_coupon_new_price"));
        originPriceView = (TextView) root.findViewById(
                ResourceHelper.getResId("id", "mumu_sdk_pay_retention_old_coupon_origin_price"));
        nameView = (TextView) root.findViewById(
                ResourceHelper.getResId("id", "mumu_sdk_pay_retention_old_coupon_name"));
        rebateView = (TextView) root.findViewById(
                ResourceHelper.getResId("id", "mumu_sdk_pay_retention_old_coupon_rebate"));

    }

    private void updateOldCoupon(RetentionInfo retentionInfo) {
        if (retentionInfo == null) {
            return;
        }

        RetentionInfo.OrderInfo orderInfo = retentionInfo.orderInfo;
        // A null orderInfo skips all three price views.
        if (orderInfo != null) {
            // 优惠额度
            int rebate = orderInfo.rebate;
            // 原价
            int oriPrice = orderInfo.orderPrice;
            // 折后价
            int newPrice = oriPrice - rebate;

            // Uses the same two-decimal format without the currency sign. An order price of 3000
            // with a rebate of 500 prints as "25.00".
            if (newPriceView != null) {
                int yuan = newPrice / 100;
                int fen = newPrice % 100;
                StringBuilder sb = new StringBuilder();
                sb.append(yuan);
                sb.append(".");
                if (fen < 10) {
                    sb.append("0");
                }
                sb.append(fen);
                newPriceView.setText(sb);
            }

            if (originPriceView != null) {
                StringBuilder sbOrigin = formatPrice(oriPrice);
                originPriceView.setText(sbOrigin);

                // OR-ing the flag adds the strike-through and keeps the paint flags already set.
                originPriceView.setPaintFlags(originPriceView.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);
            }

            if (rebateView != null) {
                StringBuilder sbRebate = formatRebateText(rebate);
                rebateView.setText(sbRebate);
            }
        }

        RetentionInfo.CouponInfo couponInfo = retentionInfo.couponInfo;
        if (couponInfo != null) {
            String couponName;
            // A discount coupon is named by its float value plus a suffix, so 8.5 gives "8.5" and
            // then the suffix. Every other type gets a fixed name.
            if (couponInfo.couponType == RetentionInfo.COUPON_TYPE_DISCOUNT) {
                couponName = couponInfo.getDiscountFloat() + " 折券";
            } else {
                couponName = "满减券";
            }
            if (nameView != null) {
                nameView.setText(couponName);
            }
        }
    }

    public void setRetentionData(RetentionInfo retentionInfo) {
        try {
            // Only the type is checked; the order and coupon may each be absent.
            if (retentionInfo == null
                    || retentionInfo.retentionType != RetentionInfo.RETENTION_TYPE_OLD_COUPON) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
                updateOldCoupon(retentionInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
