/*
 * Response type whose single field, wechatTicket, is annotated with the alias "ticket".
 */
package com.obbedex.services.external.hex;

public class WechatTicketParams extends BaseResponse {

      @JsonField
      @FieldAlias(value = "ticket")
      public String wechatTicket;

}
