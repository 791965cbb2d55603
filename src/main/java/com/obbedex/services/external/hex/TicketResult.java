package com.obbedex.services.external.hex;

/**
 * 验证通过后返回的 ticket
 */
public class TicketResult extends BaseResponse {

    @JsonField
    @FieldAlias("ticket")
    public String ticket;
}
