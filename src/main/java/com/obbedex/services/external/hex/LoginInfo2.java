package com.obbedex.services.external.hex;

public class LoginInfo2 extends BaseResponse {
   @JsonField
   @JsonKey("from")
   public int from;
   @JsonField
   @JsonKey("version")
   public String version;
}
