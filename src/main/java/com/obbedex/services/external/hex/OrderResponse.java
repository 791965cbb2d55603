package com.obbedex.services.external.hex;

public class OrderResponse extends BaseResponse {

    @JsonField
    @JsonKey("error_count")
    public int errorCount;
    @JsonField
    @JsonKey("remain_chance")
    public int remainChance;
    @JsonField
    @JsonKey("orderid")
    public String orderId;
    @JsonField
    @JsonKey("data")
    public OrderData data;

    public static class OrderData {
        @JsonField
        @JsonKey("orderid")
        public String orderId;
    }

}
