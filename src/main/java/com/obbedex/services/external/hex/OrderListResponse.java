package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class OrderListResponse extends BaseResponse {

    @JsonField
    @JsonKey("data")
    public ArrayList<OrderItem> items = new ArrayList<>();

    public static class OrderItem {
        @JsonField
        @JsonKey("orderid")
        public String orderId;

        @JsonField
        @JsonKey("product_name")
        public String  productName;

        @JsonField
        @JsonKey("status")
        public int status;

        @JsonField
        @JsonKey("occurred_time")
        public String occurredTime;

        @JsonField
        @JsonKey("order_price")
        public double orderPrice;

        @JsonField
        @JsonKey("pay_method")
        public String pay_method;
    }
}
