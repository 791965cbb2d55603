/*
 * Holds a parsed retention response: a title, a retention type, and nested activity, coupon and
 * order details. Each field is tagged with the response key it pairs with. needPayRetention
 * decides from the type alone whether a pay retention applies. getDiscountFloat turns a coupon's
 * stored integer discount into a decimal value.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

public class RetentionInfo extends BaseResponse {
    /**
     * The RETENTION_ values are the codes that needPayRetention checks against retentionType.
     */
    public static int COUPON_TYPE_DISCOUNT = 1;
    public static int COUPON_TYPE_FULL_REDUCE = 0;
    public static int RETENTION_TYPE_NEW_COUPON = 3;
    public static int RETENTION_TYPE_OLD_COUPON = 2;
    public static int RETENTION_TYPE_TIME = 4;
    /**
     * The nested sections start as null, so callers reading them should check for null.
     */
    @JsonField
    @FieldAlias("activity_info")
    public ActivityInfo activityInfo = null;
    @JsonField
    @FieldAlias("coupon_info")
    public CouponInfo couponInfo = null;
    @JsonField
    @FieldAlias("order_info")
    public OrderInfo orderInfo = null;
    @JsonField
    @FieldAlias("title")
    public String retentionTitle;
    @JsonField
    @FieldAlias("retention_type")
    public int retentionType;

    public static class CouponInfo extends BaseResponse {
        @JsonField
        @FieldAlias("begin_use_time")
        public int beginUserTime;
        @JsonField
        @FieldAlias("issue_info")
        public String couponDesc;
        @JsonField
        @FieldAlias("coupon_id")
        public int couponId;
        @JsonField
        @FieldAlias("issue_name")
        public String couponName;
        @JsonField
        @FieldAlias("coupon_type")
        public int couponType;
        @JsonField
        @FieldAlias("discount")
        public int discount;
        @JsonField
        @FieldAlias("expired_time")
        public int expiredTime = 0;
        @JsonField
        @FieldAlias("is_expired")
        public int isExpired;
        @JsonField
        @FieldAlias("is_used")
        public boolean isUsed;
        @JsonField
        @FieldAlias("max_discount_amount")
        public int maxDiscountAmount;
        @JsonField
        @FieldAlias("minimum_charges")
        public int minimumCharges;
        @JsonField
        @FieldAlias("mobile_only")
        public int mobileOnly;
        @JsonField
        @FieldAlias("par_value")
        public int parValue;
        @JsonField
        @FieldAlias("user_coupon_id")
        public String userCouponId;
        @JsonField
        @FieldAlias("valid_days")
        public int validDays;
        @JsonField
        @FieldAlias("valid_time_type")
        public int validTimeType;
        @JsonField
        @FieldAlias("valid_ttl")
        public int validTtl;

        /**
         * Divides the stored integer by ten: a discount of 85 gives 8.5f, and 100 gives 10.0f.
         */
        public float getDiscountFloat() {
            return ((float) this.discount) / 10.0f;
        }
    }

    /**
     * Order amounts stored as integers: full price, rebate and the amount to pay.
     */
    public static class OrderInfo implements Serializable {
        @JsonField
        @FieldAlias("order_price")
        public int orderPrice;
        @JsonField
        @FieldAlias("rebate")
        public int rebate;
        @JsonField
        @FieldAlias("should_pay")
        public int shouldPay;
    }

    /**
     * The activity's start and end times, stored as integers.
     */
    public static class ActivityInfo implements Serializable {
        @JsonField
        @FieldAlias("begin_time")
        public int beginTime;
        @JsonField
        @FieldAlias("end_time")
        public int endTime;
    }

    /**
     * True for retention types 2, 3 and 4; any other value, including the default 0, gives false.
     */
    public boolean needPayRetention() {
        int i = this.retentionType;
        return i == RETENTION_TYPE_OLD_COUPON || i == RETENTION_TYPE_NEW_COUPON || i == RETENTION_TYPE_TIME;
    }
}
