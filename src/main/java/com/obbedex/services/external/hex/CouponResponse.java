/*
 * Holds a coupon list response whose coupons arrive split into unused, expired and used groups,
 * with each field carrying the key alias it is mapped from. getCoupons flattens the groups into
 * one fresh list, and the nested Coupon type exposes each entry through getters, two of which
 * normalise their values.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class CouponResponse extends BaseResponse {

    /**
     * Stays null until it is set or filled, and getCoupons treats null as no coupons.
     */
    @JsonField
    @FieldAlias("coupons")
    public CouponGroups coupons;

    /**
     * Builds a new list on each call, appending unused, then expired, then used coupons. A missing
     * group is skipped, and a missing coupons object gives an empty list, so callers never receive
     * null. Changing the returned list leaves the groups untouched, but the Coupon objects are
     * shared with them.
     */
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

    /**
     * Has getters only, and mobileOnly is exposed just as a boolean through isMobileOnly.
     */
    public static class Coupon {
        @JsonField
        @FieldAlias("begin_use_time")
        private long beginUseTime;

        @JsonField
        @FieldAlias("discount")
        private int discount;

        @JsonField
        @FieldAlias("expired_time")
        private long expiredTime;

        @JsonField
        @FieldAlias("user_coupon_id")
        private String id;

        @JsonField
        @FieldAlias("minimum_charges")
        private int minimumCharges;

        @JsonField
        @FieldAlias("mobile_only")
        private int mobileOnly;

        @JsonField
        @FieldAlias("show_redot")
        private int showRedot;

        @JsonField
        @FieldAlias("issue_name")
        private String title;

        @JsonField
        @FieldAlias("coupon_type_desc")
        private String typeDesc;

        @JsonField
        @FieldAlias("usable_channel")
        private String usableChannel;

        @JsonField
        @FieldAlias("usable_game")
        private String usableGame;

        @JsonField
        @FieldAlias("use_time")
        private long useTime;

        @JsonField
        @FieldAlias("par_value")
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
            // A missing channel reads as an empty string, unlike the other String getters, which
            // can return null.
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
            // Only the exact value 1 counts, so 0, 2 or any other number gives false.
            return this.mobileOnly == 1;
        }
    }

    /**
     * Any of the three lists may be null, since the fields start out null, and getCoupons
     * tolerates that.
     */
    public static class CouponGroups {
        @JsonField
        @FieldAlias("EXPIRED")
        public ArrayList<Coupon> expired;

        @JsonField
        @FieldAlias("UNUSED")
        public ArrayList<Coupon> unused;

        @JsonField
        @FieldAlias("USED")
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
