/*
 * Order-creation reply: the order id may arrive at top level or nested under "data", with an error
 * count and remaining chances alongside.
 */
package com.obbedex.services.external.hex;

public class OrderResponse extends BaseResponse {

    @JsonField
    @FieldAlias("error_count")
    public int errorCount;
    @JsonField
    @FieldAlias("remain_chance")
    public int remainChance;
    @JsonField
    @FieldAlias("orderid")
    public String orderId;
    @JsonField
    @FieldAlias("data")
    public OrderData data;

    public static class OrderData {
        @JsonField
        @FieldAlias("orderid")
        public String orderId;
    }

}
