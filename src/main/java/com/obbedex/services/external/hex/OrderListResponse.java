/*
 * Maps a response whose data array holds orders, each JSON key bound to a field through
 * @FieldAlias.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class OrderListResponse extends BaseResponse {

    /**
     * Starts as an empty list, not null.
     */
    @JsonField
    @FieldAlias("data")
    public ArrayList<OrderItem> items = new ArrayList<>();

    public static class OrderItem {
        @JsonField
        @FieldAlias("orderid")
        public String orderId;

        @JsonField
        @FieldAlias("product_name")
        public String  productName;

        @JsonField
        @FieldAlias("status")
        public int status;

        @JsonField
        @FieldAlias("occurred_time")
        public String occurredTime;

        @JsonField
        @FieldAlias("order_price")
        public double orderPrice;

        @JsonField
        @FieldAlias("pay_method")
        public String pay_method;
    }
}
