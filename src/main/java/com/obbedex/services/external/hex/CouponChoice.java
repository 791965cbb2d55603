/*
 * Describes the response to choosing a coupon: an order summary held in CouponInfo plus the number
 * of usable coupons, each field tagged with @JsonField and a @FieldAlias key string. The outer
 * class exposes only getters. CouponInfo has a getter and setter for each of its six values, and
 * an update method that copies another instance into itself field by field.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * 选择优惠券时返回的数据结构
 */

public class CouponChoice extends BaseResponse {
    @JsonField
    @FieldAlias(value = "order_info")
    private CouponInfo orderInfo;

    /**
     * A primitive int, so it reads 0 until something assigns it; a real count of 0 looks the same
     * as an unassigned one.
     */
    @JsonField
    @FieldAlias(value = "usable_coupon_cnt")
    private int usableCount;

    public CouponInfo getOrderInfo() {
        return orderInfo;
    }

    public int getUsableCount() {
        return usableCount;
    }

    /**
     * Serializable, so instances can be written with Java serialization.
     */
    public static class CouponInfo implements Serializable {
        @JsonField
        @FieldAlias(value = "coupon_name")
        private String couponName;

        @JsonField
        @FieldAlias(value = "user_coupon_id")
        private String couponId;

        @JsonField
        @FieldAlias(value = "coupon_par")
        private int couponPar;

        /**
         * The alias key is coupon_rebate, while the field and its accessors use the name
         * deductPrice.
         */
        @JsonField
        @FieldAlias(value = "coupon_rebate")
        private int deductPrice;

        @JsonField
        @FieldAlias(value = "order_price")
        private int orderPrice;

        @JsonField
        @FieldAlias(value = "should_pay")
        private int shouldPay;

        public String getCouponId() {
            return couponId;
        }

        public String getCouponName() {
            return couponName;
        }

        public int getCouponPar() {
            return couponPar;
        }

        public int getDeductPrice() {
            return deductPrice;
        }

        public int getOrderPrice() {
            return orderPrice;
        }

        public int getShouldPay() {
            return shouldPay;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public void setCouponName(String couponName) {
            this.couponName = couponName;
        }

        public void setCouponPar(int couponPar) {
            this.couponPar = couponPar;
        }

        public void setDeductPrice(int deductPrice) {
            this.deductPrice = deductPrice;
        }

        public void setOrderPrice(int orderPrice) {
            this.orderPrice = orderPrice;
        }

        public void setShouldPay(int shouldPay) {
            this.shouldPay = shouldPay;
        }

        /**
         * Overwrites all six fields with the argument's values, nulls included. For example, if
         * this object holds couponId "a" and the argument holds null, couponId is null afterwards.
         * A null argument returns at once and leaves every field as it was.
         */
        public void update(CouponInfo couponInfo) {
            if (null == couponInfo) {
                return;
            }

            setCouponId(couponInfo.getCouponId());
            setCouponName(couponInfo.getCouponName());
            setCouponPar(couponInfo.getCouponPar());
            setDeductPrice(couponInfo.getDeductPrice());
            setOrderPrice(couponInfo.getOrderPrice());
            setShouldPay(couponInfo.getShouldPay());
        }
    }
}
