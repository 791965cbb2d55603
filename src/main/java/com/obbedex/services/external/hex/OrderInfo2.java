/*
 * Holds one order record: its status, pay and order type codes, coin amount, time, id, price,
 * product name and pay method. Each public field is marked JsonField and carries a FieldAlias with
 * a snake_case key, such as "orderid" for orderId.
 */
package com.obbedex.services.external.hex;

public class OrderInfo2 {
    @JsonField
    @FieldAlias("status")
    public int status;

    @JsonField
    @FieldAlias("order_pay_type")
    public int orderPayType;
    @JsonField
    @FieldAlias("order_type")
    public int orderType;
    @JsonField
    @FieldAlias("coin")
    public int coin;
    @JsonField
    @FieldAlias("occurred_time")
    public String occurredTime;
    @JsonField
    @FieldAlias("orderid")
    public String orderId;

    /**
     * The price is a double, unlike the int coin field above.
     */
    @JsonField
    @FieldAlias("order_price")
    public double orderPrice;
    @JsonField
    @FieldAlias("product_name")
    public String productName;
    @JsonField
    @FieldAlias("pay_method")
    public String payMethod;
}
