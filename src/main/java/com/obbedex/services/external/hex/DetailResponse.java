package com.obbedex.services.external.hex;

/**
 * exchange_code/exchange 的返回：兑换到的优惠券
 */
public class DetailResponse extends BaseResponse {

    @JsonField
    @FieldAlias("info")
    private CouponResponse.Coupon info;

    public CouponResponse.Coupon getInfo() {
        return info;
    }
}
