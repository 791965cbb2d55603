/*
 * Declares server endpoints as annotated method signatures, each returning a NetRequest typed to
 * its response model, with the verb and relative path in @GET or @POST and each argument tagged
 * with the wire name it travels under. Almost every method starts with the context fields cv, ci
 * and app_id, followed by sub_channel and device_id in one of two orders, so callers must match
 * arguments by position for each method. Signed-in calls add user_token. Most password arguments
 * are tagged @FormParam, and some POSTs carry order data as @BodyField, including JSONArray gift
 * card lists.
 */
package com.obbedex.services.external.hex;

import org.json.JSONArray;

public interface UserApi {
    /**
     * The only method whose first argument, the int concisely, comes before cv; it uses the
     * sub_channel-then-device_id order with user_token last.
     */
    @GET("user/info")
    NetRequest<UserProfile> getUserInfo(@QueryParam("concisely") int concisely, @QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken);

    /**
     * Needs only cv, none of the other context fields or a token.
     */
    @GET("other/user_agreement/config")
    NetRequest<PrivacyPolicy> getUserAgreementConfig(@QueryParam("cv") String cv);

    /**
     * No user_token; here device_id precedes sub_channel, the reverse of getUserInfo.
     */
    @GET("other/get_configs")
    NetRequest<ConfigResponse2> getConfigs(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel);

    /**
     * Adds the int game_version_code plus pkg_name and pkg_sign strings after the context fields,
     * with no user_token.
     */
    @GET("other/check_update")
    NetRequest<StatusResponse> checkUpdate(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("game_version_code") int gameVersionCode, @QueryParam("pkg_name") String pkgName, @QueryParam("pkg_sign") String pkgSign);

    /**
     * Sent as POST although it carries only context fields and user_token.
     */
    @POST("login/get_web_token")
    NetRequest<TokenResponse> getWebToken(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken);

    /**
     * order_price is a double here, while every other order_price in this interface is an int;
     * coin and choice_id are ints.
     */
    @POST("wallet/coin/recharge/order/create")
    NetRequest<OrderInfo> createRechargeOrder(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("order_price") double orderPrice, @QueryParam("coin") int coin, @QueryParam("choice_id") int choiceId);

    /**
     * from_id and fetch_type are ints placed after user_token.
     */
    @GET("user/messages")
    NetRequest<MessageListResponse> getMessages(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @QueryParam("from_id") int fromId, @QueryParam("fetch_type") int fetchType);

    @GET("coupons/order_choice")
    NetRequest<CouponChoice> getCouponOrderChoice(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("order_price") int orderPrice, @QueryParam("scene_type") int sceneType, @QueryParam("pay_type") int payType);

    @POST("wallet/coin/mix/pay/order/create")
    NetRequest<GameRecordResponse> createMixPayOrder(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @QueryParam("order_price") int orderPrice, @QueryParam("recharge_price") int rechargePrice, @QueryParam("app_orderid") String appOrderId, @QueryParam("productid") String productId, @QueryParam("product_name") String productName, @QueryParam("product_count") int productCount, @QueryParam("product_price") float productPrice, @QueryParam("notify_url") String notifyUrl, @QueryParam("serverid") String serverId, @QueryParam("roleid") String roleId, @QueryParam("reserved") String reserved, @FormParam("pay_password") String payPassword);

    /**
     * checked_coupon_id is a String, and unlike getCouponOrderChoice there is no pay_type.
     */
    @GET("coupons/order_choice_list")
    NetRequest<CouponResult> getCouponOrderChoiceList(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("order_price") int orderPrice, @QueryParam("checked_coupon_id") String checkedCouponId, @QueryParam("scene_type") int sceneType);

    @POST("register/quick/with_psw")
    NetRequest<LoginResponse> registerQuickWithPassword(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @FormParam("password") String password, @QueryParam("timestamp") int timestamp, @QueryParam("sign") String sign, @QueryParam("mumu_uuid") String mumuUuid);

    /**
     * Same product fields as createMixPayOrder, but pay_password sits in the middle right after
     * order_price, there is no recharge_price, and device_id precedes sub_channel.
     */
    @POST("wallet/coin/pay/order/create")
    NetRequest<OrderResponse> createCoinPayOrder(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("order_price") int orderPrice, @FormParam("pay_password") String payPassword, @QueryParam("app_orderid") String appOrderId, @QueryParam("productid") String productId, @QueryParam("product_name") String productName, @QueryParam("product_count") int productCount, @QueryParam("product_price") float productPrice, @QueryParam("notify_url") String notifyUrl, @QueryParam("serverid") String serverId, @QueryParam("roleid") String roleId, @QueryParam("reserved") String reserved);

    /**
     * Takes the ticket after user_token.
     */
    @GET("user/weixin/bind/result/get")
    NetRequest<BaseResponse> getWeixinBindResult(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @QueryParam("ticket") String ticket);

    /**
     * update_sn is a String and screen_time an int, both after user_token.
     */
    @POST("screen_time/update")
    NetRequest<ScreenTimeResponse> updateScreenTime(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("update_sn") String updateSn, @QueryParam("screen_time") int screenTime);

    @POST("gift_card/order_choice_list")
    NetRequest<GiftCardChoices> getGiftCardOrderChoiceList(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @BodyField("app_orderid") String appOrderId, @BodyField("order_price") int orderPrice, @BodyField("scene_type") int sceneType, @BodyField("pay_type") int payType);

    @POST("order/payment/close")
    NetRequest<BaseResponse> closePaymentOrder(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @QueryParam("app_orderid") String appOrderId, @BodyField("scene_type") int sceneType, @BodyField("pay_type") int payType, @BodyField("order_price") int orderPrice, @BodyField("user_coupon_id") int userCouponId, @BodyField("gift_card_list") JSONArray giftCardList);

    @POST("login/by_psw")
    NetRequest<LoginResponse> loginByPassword(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("account") String account, @FormParam("password") String password, @QueryParam("mumu_uuid") String mumuUuid);

    @POST("order/payment/retention")
    NetRequest<RetentionInfo> retainPayment(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @FormParam("app_orderid") String appOrderId, @FormParam("user_coupon_id") String userCouponId, @FormParam("order_price") int orderPrice, @FormParam("scene_type") int sceneType, @FormParam("pay_type") int payType, @FormParam("pay_method") String payMethod, @FormParam("gift_card_list") String giftCardList);

    /**
     * A GET that adds game_user_id, game_user_token and session_id after user_token.
     */
    @GET("user/game/heartbeat")
    NetRequest<DataResponse> sendGameHeartbeat(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("game_user_id") String gameUserId, @QueryParam("game_user_token") String gameUserToken, @QueryParam("session_id") String sessionId);

    /**
     * Takes no user_token and returns NameQueryResponse, the same type as genWeixinQrCode and
     * genWeixinBindQrCode.
     */
    @POST("login/with_weixin/get_qr_code")
    NetRequest<NameQueryResponse> getWeixinLoginQrCode(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId);

    /**
     * Context fields plus user_token only, as a GET.
     */
    @GET("other/feedback/link")
    NetRequest<FeedbackLink> getFeedbackLink(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken);

    /**
     * A GET despite the consume path; order_price and pay_type are ints.
     */
    @GET("screen_time/consume")
    NetRequest<PriceResponse> consumeScreenTime(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("order_price") int orderPrice, @QueryParam("pay_type") int payType);

    /**
     * The code goes after user_token; returns TicketResult like checkPassword, requestMobileCode
     * and verifyMibaoMobile.
     */
    @POST("user/mobile/verify")
    NetRequest<TicketResult> verifyMobile(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @QueryParam("code") String code);

    @POST("gift_card/cal_usage")
    NetRequest<GiftCardResponse> calculateGiftCardUsage(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @BodyField("app_orderid") String appOrderId, @BodyField("user_coupon_id") int userCouponId, @BodyField("order_price") int orderPrice, @BodyField("scene_type") int sceneType, @BodyField("pay_type") int payType, @BodyField("gift_card_list") JSONArray giftCardList);

    /**
     * Takes no user_token; mobile and code are query fields, followed by mumu_uuid.
     */
    @POST("login/by_mobile")
    NetRequest<LoginResponse> loginByMobile(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("mobile") String mobile, @QueryParam("code") String code, @QueryParam("mumu_uuid") String mumuUuid);

    /**
     * Its parameter list matches bindMobile exactly, with user_token last after ticket; only the
     * path differs.
     */
    @POST("user/mobile_change")
    NetRequest<BaseResponse> changeMobile(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("mobile") String mobile, @QueryParam("code") String code, @QueryParam("ticket") String ticket, @QueryParam("user_token") String userToken);

    /**
     * Context fields with device_id before sub_channel, then user_token.
     */
    @GET("popups/info")
    NetRequest<PopupResponse> getPopupsInfo(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken);

    /**
     * current_page and page_size are ints after user_token; getCoinOrderHistory has the same
     * shape.
     */
    @GET("wallet/order/history")
    NetRequest<OrderListResponse> getWalletOrderHistory(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("current_page") int current_page, @QueryParam("page_size") int page_size);

    /**
     * status is a String.
     */
    @GET("user/gifts")
    NetRequest<GiftListResponse> getUserGifts(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("status") String status);

    @POST("login/password/change_by_mobile_code")
    NetRequest<BaseResponse> changeLoginPasswordByMobileCode(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("mobile") String mobile, @QueryParam("code") String code, @FormParam("new_password") String newPassword);

    /**
     * Same arguments and order as changeMobile.
     */
    @POST("user/mobile_bind")
    NetRequest<BaseResponse> bindMobile(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("mobile") String mobile, @QueryParam("code") String code, @QueryParam("ticket") String ticket, @QueryParam("user_token") String userToken);

    /**
     * Has no device_id; device_info and player_uuid come after the other context fields.
     */
    @POST("device_init")
    NetRequest<DeviceInitResult> initDevice(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_info") String deviceInfo, @QueryParam("player_uuid") String playerUuid);

    /**
     * A GET whose int scene_type and pay_type follow user_token.
     */
    @GET("get_pay_methods")
    NetRequest<OrderStatusResponse> getPayMethods(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @QueryParam("scene_type") int sceneType, @QueryParam("pay_type") int payType);

    /**
     * Adds a String type after user_token; genWeixinBindQrCode takes no type.
     */
    @POST("user/weixin/qrcode/gen")
    NetRequest<NameQueryResponse> genWeixinQrCode(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @QueryParam("type") String type);

    @POST("user/password/change_by_mobile_code")
    NetRequest<BaseResponse> changeUserPasswordByMobileCode(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("code") String code, @FormParam("new_password") String newPassword, @QueryParam("user_token") String userToken);

    /**
     * Takes no user_token; ticket comes before mobile and code, with mumu_uuid last.
     */
    @POST("register/mobile_bind")
    NetRequest<LoginResponse> bindRegisterMobile(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("ticket") String ticket, @QueryParam("mobile") String mobile, @QueryParam("code") String code, @QueryParam("mumu_uuid") String mumuUuid);

    /**
     * Context fields plus user_token, with no type argument.
     */
    @POST("user/weixin/bind/qrcode/gen")
    NetRequest<NameQueryResponse> genWeixinBindQrCode(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken);

    /**
     * Same paging arguments as getWalletOrderHistory.
     */
    @GET("wallet/coin/order/history")
    NetRequest<TransactionListResponse> getCoinOrderHistory(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("current_page") int current_page, @QueryParam("page_size") int page_size);

    /**
     * The order id is sent as orderid, without the underscore used by app_orderid elsewhere.
     */
    @GET("wallet/coin/pay/order/status")
    NetRequest<CodeQueryResponse> getCoinPayOrderStatus(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("orderid") String orderId);

    @POST("user/password/check")
    NetRequest<TicketResult> checkPassword(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @FormParam("password") String password, @QueryParam("user_token") String userToken, @QueryParam("type") String type);

    /**
     * Context fields plus user_token only.
     */
    @GET("other/get_ads")
    NetRequest<AdsResult> getAds(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken);

    /**
     * popup_id is a String after user_token.
     */
    @POST("popups/not_show")
    NetRequest<BaseResponse> dismissPopup(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("popup_id") String popupId);

    @POST("user/password/change_by_old")
    NetRequest<BaseResponse> changePasswordByOld(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @FormParam("old_password") String oldPassword, @FormParam("new_password") String newPassword, @QueryParam("user_token") String userToken);

    /**
     * A GET with context fields and user_token, returning PopupInfo.
     */
    @GET("user/notifications")
    NetRequest<PopupInfo> getNotifications(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken);

    /**
     * Takes no user_token; mobile is followed by a String type.
     */
    @POST("mibao/mobile/code")
    NetRequest<BaseResponse> requestMibaoCode(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("mobile") String mobile, @QueryParam("type") String type);

    @POST("user/pay_password/change")
    NetRequest<BaseResponse> changePayPassword(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("ticket") String ticket, @FormParam("new_password") String newPassword);

    /**
     * Context fields with device_id before sub_channel, then user_token.
     */
    @GET("wallet/configs")
    NetRequest<UnreadCountResponse> getWalletConfigs(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken);

    @POST("login/by_pa_token")
    NetRequest<LoginResponse> loginByPaToken(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @FormParam("pa_token") String paToken, @QueryParam("mumu_uuid") String mumuUuid);

    /**
     * ticket precedes new_password, both after user_token.
     */
    @POST("user/password/change_by_ticket")
    NetRequest<BaseResponse> changePasswordByTicket(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @QueryParam("ticket") String ticket, @QueryParam("new_password") String newPassword);

    /**
     * Returns the nested LoginResponse.ConfigData type rather than LoginResponse.
     */
    @POST("login/to_game")
    NetRequest<LoginResponse.ConfigData> loginToGame(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken);

    /**
     * type follows user_token; returns TicketResult.
     */
    @POST("user/mobile/code")
    NetRequest<TicketResult> requestMobileCode(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @QueryParam("type") String type);

    @POST("user/pay_password/check")
    NetRequest<PayPswCheckResult> checkPayPassword(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @FormParam("password") String password, @QueryParam("type") String type);

    /**
     * Context fields plus user_token only.
     */
    @POST("login/log_out")
    NetRequest<BaseResponse> logOut(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken);

    /**
     * exchange_code is a String after user_token.
     */
    @POST("exchange_code/exchange")
    NetRequest<DetailResponse> exchangeCode(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("exchange_code") String exchangeCode);

    /**
     * content and mobile come before user_token, not after it.
     */
    @POST("other/feedback")
    NetRequest<BaseResponse> submitFeedback(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("content") String content, @QueryParam("mobile") String mobile, @QueryParam("user_token") String userToken);

    /**
     * Takes only the context fields and a ticket, and returns LoginResponse like
     * bindRegisterMobile.
     */
    @POST("register/mobile_bind/skip")
    NetRequest<LoginResponse> skipRegisterMobileBind(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("ticket") String ticket);

    @POST("user/password/set")
    NetRequest<BaseResponse> setPassword(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @FormParam("password") String password);

    /**
     * Context fields plus user_token only.
     */
    @POST("user/weixin/unbind")
    NetRequest<BaseResponse> unbindWeixin(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken);

    /**
     * The ticket follows user_token; returns WechatTicketParams.
     */
    @POST("user/weixin/verify/ticket/get")
    NetRequest<WechatTicketParams> getWeixinVerifyTicket(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("user_token") String userToken, @QueryParam("ticket") String ticket);

    /**
     * Context fields with device_id before sub_channel, then user_token.
     */
    @GET("wallet/coin/choices")
    NetRequest<CoinExchangeResponse> getCoinChoices(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken);

    /**
     * mumu_uuid comes before ticket here, while bindRegisterMobile puts mumu_uuid last.
     */
    @POST("login/with_weixin")
    NetRequest<LoginResponse> loginWithWeixin(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("mumu_uuid") String mumuUuid, @QueryParam("ticket") String ticket);

    /**
     * coupon_status is a String after user_token.
     */
    @GET("user/coupons")
    NetRequest<CouponResponse> getUserCoupons(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("device_id") String deviceId, @QueryParam("sub_channel") String subChannel, @QueryParam("user_token") String userToken, @QueryParam("coupon_status") String couponStatus);

    /**
     * Takes no user_token; mobile and code follow the context fields, and it returns TicketResult.
     */
    @POST("mibao/mobile/verify")
    NetRequest<TicketResult> verifyMibaoMobile(@QueryParam("cv") String cv, @QueryParam("ci") String ci, @QueryParam("app_id") String appId, @QueryParam("sub_channel") String subChannel, @QueryParam("device_id") String deviceId, @QueryParam("mobile") String mobile, @QueryParam("code") String code);
}
