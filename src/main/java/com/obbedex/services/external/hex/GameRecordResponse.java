/*
 * Response model whose JSON "data" object maps into OrderInfo: an order with notify URL, order id,
 * product count, product id, name and price. FieldAlias gives each field's JSON key.
 */
package com.obbedex.services.external.hex;

public class GameRecordResponse extends BaseResponse {
    @JsonField
    @FieldAlias("data")
    public OrderInfo data;

    public static class OrderInfo {
        @JsonField
        @FieldAlias("notify_url")
        public String notifyUrl;

        @JsonField
        @FieldAlias("orderid")
        public String orderId;

        @JsonField
        @FieldAlias("product_count")
        public int productCount;

        @JsonField
        @FieldAlias("productid")
        public int productId;

        @JsonField
        @FieldAlias("product_name")
        public String productName;

        @JsonField
        @FieldAlias("product_price")
        public double product_price;
    }
}
