package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class CouponResponse extends BaseResponse {

    @JsonField
    @JsonName("coupons")
    public CouponGroups coupons;

    public ArrayList<Coupon> getCoupons() {
        ArrayList<Coupon> coupons = new ArrayList<>();
        if (this.coupons == null) {
            return coupons;
        }
        if (this.coupons.getUnused() != null) {
            coupons.addAll(this.coupons.getUnused());
        }
        if (this.coupons.getExpired() != null) {
            coupons.addAll(this.coupons.getExpired());
        }
        if (this.coupons.getUsed() != null) {
            coupons.addAll(this.coupons.getUsed());
        }
        return coupons;
    }

    public void setCoupons(CouponGroups coupons) {
        this.coupons = coupons;
    }

    public static class Coupon {
        @JsonField
        @JsonName("begin_use_time")
        private long beginUseTime;

        @JsonField
        @JsonName("discount")
        private int discount;

        @JsonField
        @JsonName("expired_time")
        private long expiredTime;

        @JsonField
        @JsonName("user_coupon_id")
        private String id;

        @JsonField
        @JsonName("minimum_charges")
        private int minimumCharges;

        @JsonField
        @JsonName("mobile_only")
        private int mobileOnly;

        @JsonField
        @JsonName("show_redot")
        private int showRedot;

        @JsonField
        @JsonName("issue_name")
        private String title;

        @JsonField
        @JsonName("coupon_type_desc")
        private String typeDesc;

        @JsonField
        @JsonName("usable_channel")
        private String usableChannel;

        @JsonField
        @JsonName("usable_game")
        private String usableGame;

        @JsonField
        @JsonName("use_time")
        private long useTime;

        @JsonField
        @JsonName("par_value")
        private int value;

        public long getBeginUseTime() {
            return this.beginUseTime;
        }

        public int getDiscount() {
            return this.discount;
        }

        public long getExpiredTime() {
            return this.expiredTime;
        }

        public String getId() {
            return this.id;
        }

        public int getMinimumCharges() {
            return this.minimumCharges;
        }

        public int getShowRedot() {
            return this.showRedot;
        }

        public String getTitle() {
            return this.title;
        }

        public String getTypeDesc() {
            return this.typeDesc;
        }

        public String getUsableChannel() {
            return this.usableChannel == null ? "" : this.usableChannel;
        }

        public String getUsableGame() {
            return this.usableGame;
        }

        public long getUseTime() {
            return this.useTime;
        }

        public int getValue() {
            return this.value;
        }

        public boolean isMobileOnly() {
            return this.mobileOnly == 1;
        }
    }

    public static class CouponGroups {
        @JsonField
        @JsonName("EXPIRED")
        public ArrayList<Coupon> expired;

        @JsonField
        @JsonName("UNUSED")
        public ArrayList<Coupon> unused;

        @JsonField
        @JsonName("USED")
        public ArrayList<Coupon> used;

        public ArrayList<Coupon> getExpired() {
            return this.expired;
        }

        public ArrayList<Coupon> getUnused() {
            return this.unused;
        }

        public ArrayList<Coupon> getUsed() {
            return this.used;
        }

        public void setExpired(ArrayList<Coupon> expired) {
            this.expired = expired;
        }

        public void setUnused(ArrayList<Coupon> unused) {
            this.unused = unused;
        }

        public void setUsed(ArrayList<Coupon> used) {
            this.used = used;
        }
    }
}
