package com.obbedex.services.external.hex;

public class OrderInfo2 {
    @JsonField
    @JsonKey("status")
    public int status;

    @JsonField
    @JsonKey("order_pay_type")
    public int orderPayType;
    @JsonField
    @JsonKey("order_type")
    public int orderType;
    @JsonField
    @JsonKey("coin")
    public int coin;
    @JsonField
    @JsonKey("occurred_time")
    public String occurredTime;
    @JsonField
    @JsonKey("orderid")
    public String orderId;

    @JsonField
    @JsonKey("order_price")
    public double orderPrice;
    @JsonField
    @JsonKey("product_name")
    public String productName;
    @JsonField
    @JsonKey("pay_method")
    public String payMethod;
}
