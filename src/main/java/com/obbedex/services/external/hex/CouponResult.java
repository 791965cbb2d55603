/*
 * Response model for a coupon query: the usable coupons plus the reasons some coupons cannot be
 * used, each field annotated with JsonField and a FieldAlias naming its key, coupons and
 * unusable_reasons.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class CouponResult extends BaseResponse {
    @JsonField
    @FieldAlias("coupons")
    private ArrayList<CouponResponse.Coupon> coupons;

    @JsonField
    @FieldAlias("unusable_reasons")
    private ArrayList<UnusableReason> reasons;


    public ArrayList<CouponResponse.Coupon> getCoupons() {
        return coupons;
    }

    public ArrayList<UnusableReason> getReasons() {
        return reasons;
    }

    public void setCoupons(ArrayList<CouponResponse.Coupon> coupons) {
        this.coupons = coupons;
    }

    public void setReasons(ArrayList<UnusableReason> reasons) {
        this.reasons = reasons;
    }

    /**
     * One entry per unusable coupon: couponId is annotated with the user_coupon_id alias and
     * reason with reason.
     */
    public static class UnusableReason {
        @JsonField
        @FieldAlias("user_coupon_id")
        private String couponId;
        @JsonField
        @FieldAlias("reason")
        private String reason;

        public String getCouponId() {
            return couponId;
        }

        public String getReason() {
            return reason;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
