/*
 * Response to the pay-password check: the ticket for the change screen, the remaining attempts and
 * an error count.
 */
package com.obbedex.services.external.hex;

public class PayPswCheckResult extends BaseResponse {
    @JsonField
    @FieldAlias("ticket")
    public String ticket;

    @JsonField
    @FieldAlias("remain_chance")
    public int remainChance;

    @JsonField
    @FieldAlias("error_count")
    public int errorCount;
}
