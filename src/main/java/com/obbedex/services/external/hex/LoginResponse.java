package com.obbedex.services.external.hex;

public class LoginResponse extends BaseResponse {

    @JsonField
    @JsonName("uid")
    public String userObfId;

    @JsonField
    @JsonName("is_bind_mobile")
    public boolean bindMobile = false;

    @JsonField
    @JsonName("cancelable")
    public boolean cancelable = true;

    @JsonField
    @JsonName("game_user_token")
    public String gameToken;

    @JsonField
    @JsonName("user_token")
    public String userToken;

    @JsonField
    @JsonName("ticket")
    public String ticket;

    @JsonField
    @JsonName("user_id")
    public int uid;

    @JsonField
    @JsonName("nickname")
    public String nickName;

    @JsonField
    @JsonName("game_user_id")
    public String gameUid;

    @JsonField
    @JsonName("matrix_token")
    public String matrixToken;

    @JsonField
    @JsonName("pa_token")
    public String platformToken;

    @JsonField
    @JsonName("is_set_psw")
    public boolean setPsw = false;

    @JsonField
    @JsonName("is_register")
    public boolean register = false;

    @JsonField
    @JsonName("web_url_map")
    public WebUrlMap webUrlMapEnvelope;

    @JsonField
    @JsonName("is_bind_weixin")
    public boolean isBindWechat = false;

    public static class WebUrlMap extends BaseResponse {

        @JsonField
        @JsonName("coupon")
        public String couponUrl;
        @JsonField
        @JsonName("vip")
        public String vipUrl;
        @JsonField
        @JsonName("wallet")
        public String walletUrl;
        @JsonField
        @JsonName("entry")
        public String entryUrl;
        @JsonField
        @JsonName("gift")
        public String giftUrl;

    }

    public static class ConfigData extends BaseResponse {
        @JsonField
        @JsonName("uid")
        public String userObfId;
        @JsonField
        @JsonName("cancelable")
        public boolean cancelable = true;
        @JsonField
        @JsonName("game_user_token")
        public String gameToken;
        @JsonField
        @JsonName("ticket")
        public String ticket;
        @JsonField
        @JsonName("game_user_id")
        public String gameUid;
        @JsonField
        @JsonName("matrix_token")
        public String matrixToken;
        @JsonField
        @JsonName("web_url_map")
        public WebUrlMap webUrlMapEnvelope;
    }

}
