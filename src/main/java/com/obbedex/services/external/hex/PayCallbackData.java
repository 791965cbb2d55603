package com.obbedex.services.external.hex;

/**
 * H5 支付结果，回传给网页 onPayResult
 */
public class PayCallbackData {

    @JsonField
    @FieldAlias("app_order_id")
    public String orderId;

    @JsonField
    @FieldAlias("pay_result")
    public int payResult;
}
