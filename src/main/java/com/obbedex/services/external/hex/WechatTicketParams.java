package com.obbedex.services.external.hex;

public class WechatTicketParams extends BaseResponse {

      @JsonField
      @SerializedKey(value = "ticket")
      public String wechatTicket;

}
