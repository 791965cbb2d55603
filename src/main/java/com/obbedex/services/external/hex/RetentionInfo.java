package com.obbedex.services.external.hex;

import java.io.Serializable;

public class RetentionInfo extends BaseModel {
    public static int COUPON_TYPE_DISCOUNT = 1;
    public static int COUPON_TYPE_FULL_REDUCE = 0;
    public static int RETENTION_TYPE_NEW_COUPON = 3;
    public static int RETENTION_TYPE_OLD_COUPON = 2;
    public static int RETENTION_TYPE_TIME = 4;
    @JsonField
    @SerializedKey("activity_info")
    public ActivityInfo activityInfo = null;
    @JsonField
    @SerializedKey("coupon_info")
    public CouponInfo couponInfo = null;
    @JsonField
    @SerializedKey("order_info")
    public OrderInfo orderInfo = null;
    @JsonField
    @SerializedKey("title")
    public String retentionTitle;
    @JsonField
    @SerializedKey("retention_type")
    public int retentionType;

    public static class CouponInfo extends BaseModel {
        @JsonField
        @SerializedKey("begin_use_time")
        public int beginUserTime;
        @JsonField
        @SerializedKey("issue_info")
        public String couponDesc;
        @JsonField
        @SerializedKey("coupon_id")
        public int couponId;
        @JsonField
        @SerializedKey("issue_name")
        public String couponName;
        @JsonField
        @SerializedKey("coupon_type")
        public int couponType;
        @JsonField
        @SerializedKey("discount")
        public int discount;
        @JsonField
        @SerializedKey("expired_time")
        public int expiredTime = 0;
        @JsonField
        @SerializedKey("is_expired")
        public int isExpired;
        @JsonField
        @SerializedKey("is_used")
        public boolean isUsed;
        @JsonField
        @SerializedKey("max_discount_amount")
        public int maxDiscountAmount;
        @JsonField
        @SerializedKey("minimum_charges")
        public int minimumCharges;
        @JsonField
        @SerializedKey("mobile_only")
        public int mobileOnly;
        @JsonField
        @SerializedKey("par_value")
        public int parValue;
        @JsonField
        @SerializedKey("user_coupon_id")
        public String userCouponId;
        @JsonField
        @SerializedKey("valid_days")
        public int validDays;
        @JsonField
        @SerializedKey("valid_time_type")
        public int validTimeType;
        @JsonField
        @SerializedKey("valid_ttl")
        public int validTtl;

        public float getDiscountFloat() {
            return ((float) this.discount) / 10.0f;
        }
    }

    public static class OrderInfo implements Serializable {
        @JsonField
        @SerializedKey("order_price")
        public int orderPrice;
        @JsonField
        @SerializedKey("rebate")
        public int rebate;
        @JsonField
        @SerializedKey("should_pay")
        public int shouldPay;
    }

    public static class ActivityInfo implements Serializable {
        @JsonField
        @SerializedKey("begin_time")
        public int beginTime;
        @JsonField
        @SerializedKey("end_time")
        public int endTime;
    }

    public boolean needPayRetention() {
        int i = this.retentionType;
        return i == RETENTION_TYPE_OLD_COUPON || i == RETENTION_TYPE_NEW_COUPON || i == RETENTION_TYPE_TIME;
    }
}
