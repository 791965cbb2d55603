/*
 * Declares the data fields of a reply that carries user ids, several tokens, a ticket, a nickname,
 * account flags and a nested map of URLs. Each public field has a @JsonField mark and a
 * @FieldAlias giving a snake_case key that differs from the Java name. LoginResponse and its two
 * nested classes all extend BaseResponse. WebUrlMap is the type of a field in both LoginResponse
 * and ConfigData.
 */
package com.obbedex.services.external.hex;

public class LoginResponse extends BaseResponse {

    /**
     * The alias uid goes to this String field, not to the int field named uid below, which takes
     * user_id.
     */
    @JsonField
    @FieldAlias("uid")
    public String userObfId;

    @JsonField
    @FieldAlias("is_bind_mobile")
    public boolean bindMobile = false;

    /**
     * Starts true, while every other boolean in this class starts false.
     */
    @JsonField
    @FieldAlias("cancelable")
    public boolean cancelable = true;

    @JsonField
    @FieldAlias("game_user_token")
    public String gameToken;

    @JsonField
    @FieldAlias("user_token")
    public String userToken;

    @JsonField
    @FieldAlias("ticket")
    public String ticket;

    /**
     * Declared int, while the related gameUid and userObfId are Strings.
     */
    @JsonField
    @FieldAlias("user_id")
    public int uid;

    @JsonField
    @FieldAlias("nickname")
    public String nickName;

    @JsonField
    @FieldAlias("game_user_id")
    public String gameUid;

    @JsonField
    @FieldAlias("matrix_token")
    public String matrixToken;

    @JsonField
    @FieldAlias("pa_token")
    public String platformToken;

    @JsonField
    @FieldAlias("is_set_psw")
    public boolean setPsw = false;

    @JsonField
    @FieldAlias("is_register")
    public boolean register = false;

    @JsonField
    @FieldAlias("web_url_map")
    public WebUrlMap webUrlMapEnvelope;

    @JsonField
    @FieldAlias("is_bind_weixin")
    public boolean isBindWechat = false;

    public static class WebUrlMap extends BaseResponse {

        @JsonField
        @FieldAlias("coupon")
        public String couponUrl;
        @JsonField
        @FieldAlias("vip")
        public String vipUrl;
        @JsonField
        @FieldAlias("wallet")
        public String walletUrl;
        @JsonField
        @FieldAlias("entry")
        public String entryUrl;
        @JsonField
        @FieldAlias("gift")
        public String giftUrl;

    }

    /**
     * Repeats seven of the outer fields under the same aliases, leaving out user_token, user_id,
     * nickname, pa_token and every boolean flag except cancelable.
     */
    public static class ConfigData extends BaseResponse {
        @JsonField
        @FieldAlias("uid")
        public String userObfId;
        @JsonField
        @FieldAlias("cancelable")
        public boolean cancelable = true;
        @JsonField
        @FieldAlias("game_user_token")
        public String gameToken;
        @JsonField
        @FieldAlias("ticket")
        public String ticket;
        @JsonField
        @FieldAlias("game_user_id")
        public String gameUid;
        @JsonField
        @FieldAlias("matrix_token")
        public String matrixToken;
        @JsonField
        @FieldAlias("web_url_map")
        public WebUrlMap webUrlMapEnvelope;
    }

}
