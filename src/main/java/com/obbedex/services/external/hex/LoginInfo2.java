/*
 * Response model that adds a numeric from field and a version string to BaseResponse.
 */
package com.obbedex.services.external.hex;

public class LoginInfo2 extends BaseResponse {
   @JsonField
   @FieldAlias("from")
   public int from;
   @JsonField
   @FieldAlias("version")
   public String version;
}
