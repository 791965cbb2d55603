package com.obbedex.services.external.hex;

public class GameRecordResponse extends BaseResponse {
    @JsonField
    @JsonKey("data")
    public OrderInfo data;

    public static class OrderInfo {
        @JsonField
        @JsonKey("notify_url")
        public String notifyUrl;

        @JsonField
        @JsonKey("orderid")
        public String orderId;

        @JsonField
        @JsonKey("product_count")
        public int productCount;

        @JsonField
        @JsonKey("productid")
        public int productId;

        @JsonField
        @JsonKey("product_name")
        public String productName;

        @JsonField
        @JsonKey("product_price")
        public double product_price;
    }
}
