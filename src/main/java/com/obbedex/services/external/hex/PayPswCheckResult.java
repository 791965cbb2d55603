package com.obbedex.services.external.hex;

public class PayPswCheckResult extends BaseResponse {
    @JsonField
    @JsonKey("ticket")
    public String ticket;

    @JsonField
    @JsonKey("remain_chance")
    public int remainChance;

    @JsonField
    @JsonKey("error_count")
    public int errorCount;
}
