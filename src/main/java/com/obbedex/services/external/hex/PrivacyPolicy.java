/*
 * Response model holding content, an agreement URL and an update time, each read from the JSON key
 * in its FieldAlias.
 */
package com.obbedex.services.external.hex;

public class PrivacyPolicy
extends BaseResponse {
  @JsonField
  @FieldAlias(value="content")
  public String content;
  @JsonField
  @FieldAlias(value="user_agreement_url")
  public String privacyUrl;
  @JsonField
  @FieldAlias(value="update_time")
  public long lastShowTime;
}
