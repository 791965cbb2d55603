package com.obbedex.services.external.hex;

public class PrivacyPolicy
extends BaseResponse {
  @JsonField
  @JsonName(value="content")
  public String content;
  @JsonField
  @JsonName(value="user_agreement_url")
  public String privacyUrl;
  @JsonField
  @JsonName(value="update_time")
  public long lastShowTime;
}
