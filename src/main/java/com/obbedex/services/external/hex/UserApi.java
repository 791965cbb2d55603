package com.obbedex.services.external.hex;

import org.json.JSONArray;

public interface UserApi {
    @GET("user/info")
    NetRequest<UserProfile> getUserInfo(@Query("concisely") int concisely, @Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    @GET("other/user_agreement/config")
    NetRequest<PrivacyPolicy> getUserAgreementConfig(@Query("cv") String cv);

    @GET("other/get_configs")
    NetRequest<ServerConfigResponse> getConfigs(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel);

    @GET("other/check_update")
    NetRequest<StatusResponse> checkUpdate(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("game_version_code") int gameVersionCode, @Query("pkg_name") String pkgName, @Query("pkg_sign") String pkgSign);

    @POST("login/get_web_token")
    NetRequest<TokenResponse> getWebToken(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    @POST("wallet/coin/recharge/order/create")
    NetRequest<OrderInfo> createRechargeOrder(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("order_price") double orderPrice, @Query("coin") int coin, @Query("choice_id") int choiceId);

    @GET("user/messages")
    NetRequest<HistoryResponse> getMessages(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("from_id") int fromId, @Query("fetch_type") int fetchType);

    @GET("coupons/order_choice")
    NetRequest<CouponChoice> getCouponOrderChoice(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("order_price") int orderPrice, @Query("scene_type") int sceneType, @Query("pay_type") int payType);

    @POST("wallet/coin/mix/pay/order/create")
    NetRequest<GameRecordResponse> createMixPayOrder(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("order_price") int orderPrice, @Query("recharge_price") int rechargePrice, @Query("app_orderid") String appOrderId, @Query("productid") String productId, @Query("product_name") String productName, @Query("product_count") int productCount, @Query("product_price") float productPrice, @Query("notify_url") String notifyUrl, @Query("serverid") String serverId, @Query("roleid") String roleId, @Query("reserved") String reserved, @Field("pay_password") String payPassword);

    @GET("coupons/order_choice_list")
    NetRequest<CouponResult> getCouponOrderChoiceList(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("order_price") int orderPrice, @Query("checked_coupon_id") String checkedCouponId, @Query("scene_type") int sceneType);

    @POST("register/quick/with_psw")
    NetRequest<LoginEnvelope> registerQuickWithPassword(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Field("password") String password, @Query("timestamp") int timestamp, @Query("sign") String sign, @Query("mumu_uuid") String mumuUuid);

    @POST("wallet/coin/pay/order/create")
    NetRequest<OrderResponse> createCoinPayOrder(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("order_price") int orderPrice, @Field("pay_password") String payPassword, @Query("app_orderid") String appOrderId, @Query("productid") String productId, @Query("product_name") String productName, @Query("product_count") int productCount, @Query("product_price") float productPrice, @Query("notify_url") String notifyUrl, @Query("serverid") String serverId, @Query("roleid") String roleId, @Query("reserved") String reserved);

    @GET("user/weixin/bind/result/get")
    NetRequest<BaseResponse> getWeixinBindResult(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("ticket") String ticket);

    @POST("screen_time/update")
    NetRequest<ScreenTimeResponse> updateScreenTime(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("update_sn") String updateSn, @Query("screen_time") int screenTime);

    @POST("gift_card/order_choice_list")
    NetRequest<GiftCardChoices> getGiftCardOrderChoiceList(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @JsonField("app_orderid") String appOrderId, @JsonField("order_price") int orderPrice, @JsonField("scene_type") int sceneType, @JsonField("pay_type") int payType);

    @POST("order/payment/close")
    NetRequest<BaseResponse> closePaymentOrder(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("app_orderid") String appOrderId, @JsonField("scene_type") int sceneType, @JsonField("pay_type") int payType, @JsonField("order_price") int orderPrice, @JsonField("user_coupon_id") int userCouponId, @JsonField("gift_card_list") JSONArray giftCardList);

    @POST("login/by_psw")
    NetRequest<LoginEnvelope> loginByPassword(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("account") String account, @Field("password") String password, @Query("mumu_uuid") String mumuUuid);

    @POST("order/payment/retention")
    NetRequest<RetentionInfo> retainPayment(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Field("app_orderid") String appOrderId, @Field("user_coupon_id") String userCouponId, @Field("order_price") int orderPrice, @Field("scene_type") int sceneType, @Field("pay_type") int payType, @Field("pay_method") String payMethod, @Field("gift_card_list") String giftCardList);

    @GET("user/game/heartbeat")
    NetRequest<DataResponse> sendGameHeartbeat(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("game_user_id") String gameUserId, @Query("game_user_token") String gameUserToken, @Query("session_id") String sessionId);

    @POST("login/with_weixin/get_qr_code")
    NetRequest<NameQueryResponse> getWeixinLoginQrCode(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId);

    @GET("other/feedback/link")
    NetRequest<FeedbackLink> getFeedbackLink(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    @GET("screen_time/consume")
    NetRequest<PriceResponse> consumeScreenTime(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("order_price") int orderPrice, @Query("pay_type") int payType);

    @POST("user/mobile/verify")
    NetRequest<TicketResult> verifyMobile(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("code") String code);

    @POST("gift_card/cal_usage")
    NetRequest<GiftCardResponse> calculateGiftCardUsage(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @JsonField("app_orderid") String appOrderId, @JsonField("user_coupon_id") int userCouponId, @JsonField("order_price") int orderPrice, @JsonField("scene_type") int sceneType, @JsonField("pay_type") int payType, @JsonField("gift_card_list") JSONArray giftCardList);

    @POST("login/by_mobile")
    NetRequest<LoginEnvelope> loginByMobile(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("mobile") String mobile, @Query("code") String code, @Query("mumu_uuid") String mumuUuid);

    @POST("user/mobile_change")
    NetRequest<BaseResponse> changeMobile(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("mobile") String mobile, @Query("code") String code, @Query("ticket") String ticket, @Query("user_token") String userToken);

    @GET("popups/info")
    NetRequest<PopupResponse> getPopupsInfo(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken);

    @GET("wallet/order/history")
    NetRequest<OrderListResponse> getWalletOrderHistory(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("current_page") int current_page, @Query("page_size") int page_size);

    @GET("user/gifts")
    NetRequest<CouponAvailableResponse> getUserGifts(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("status") String status);

    @POST("login/password/change_by_mobile_code")
    NetRequest<BaseResponse> changeLoginPasswordByMobileCode(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("mobile") String mobile, @Query("code") String code, @Field("new_password") String newPassword);

    @POST("user/mobile_bind")
    NetRequest<BaseResponse> bindMobile(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("mobile") String mobile, @Query("code") String code, @Query("ticket") String ticket, @Query("user_token") String userToken);

    @POST("device_init")
    NetRequest<DeviceInitResult> initDevice(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_info") String deviceInfo, @Query("player_uuid") String playerUuid);

    @GET("get_pay_methods")
    NetRequest<OrderStatusResponse> getPayMethods(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("scene_type") int sceneType, @Query("pay_type") int payType);

    @POST("user/weixin/qrcode/gen")
    NetRequest<NameQueryResponse> genWeixinQrCode(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("type") String type);

    @POST("user/password/change_by_mobile_code")
    NetRequest<BaseResponse> changeUserPasswordByMobileCode(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("code") String code, @Field("new_password") String newPassword, @Query("user_token") String userToken);

    @POST("register/mobile_bind")
    NetRequest<LoginEnvelope> bindRegisterMobile(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("ticket") String ticket, @Query("mobile") String mobile, @Query("code") String code, @Query("mumu_uuid") String mumuUuid);

    @POST("user/weixin/bind/qrcode/gen")
    NetRequest<NameQueryResponse> genWeixinBindQrCode(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    @GET("wallet/coin/order/history")
    NetRequest<TransactionListResponse> getCoinOrderHistory(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("current_page") int current_page, @Query("page_size") int page_size);

    @GET("wallet/coin/pay/order/status")
    NetRequest<CodeQueryResponse> getCoinPayOrderStatus(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("orderid") String orderId);

    @POST("user/password/check")
    NetRequest<TicketResult> checkPassword(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Field("password") String password, @Query("user_token") String userToken, @Query("type") String type);

    @GET("other/get_ads")
    NetRequest<AdsResult> getAds(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    @POST("popups/not_show")
    NetRequest<BaseResponse> dismissPopup(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("popup_id") String popupId);

    @POST("user/password/change_by_old")
    NetRequest<BaseResponse> changePasswordByOld(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Field("old_password") String oldPassword, @Field("new_password") String newPassword, @Query("user_token") String userToken);

    @GET("user/notifications")
    NetRequest<PopupInfo> getNotifications(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    @POST("mibao/mobile/code")
    NetRequest<BaseResponse> requestMibaoCode(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("mobile") String mobile, @Query("type") String type);

    @POST("user/pay_password/change")
    NetRequest<BaseResponse> changePayPassword(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("ticket") String ticket, @Field("new_password") String newPassword);

    @GET("wallet/configs")
    NetRequest<UnreadCountResponse> getWalletConfigs(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken);

    @POST("login/by_pa_token")
    NetRequest<LoginEnvelope> loginByPaToken(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Field("pa_token") String paToken, @Query("mumu_uuid") String mumuUuid);

    @POST("user/password/change_by_ticket")
    NetRequest<BaseResponse> changePasswordByTicket(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("ticket") String ticket, @Query("new_password") String newPassword);

    @POST("login/to_game")
    NetRequest<LoginEnvelope.ConfigData> loginToGame(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    @POST("user/mobile/code")
    NetRequest<TicketResult> requestMobileCode(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("type") String type);

    @POST("user/pay_password/check")
    NetRequest<PayPswCheckResult> checkPayPassword(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Field("password") String password, @Query("type") String type);

    @POST("login/log_out")
    NetRequest<BaseResponse> logOut(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    @POST("exchange_code/exchange")
    NetRequest<DetailResponse> exchangeCode(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("exchange_code") String exchangeCode);

    @POST("other/feedback")
    NetRequest<BaseResponse> submitFeedback(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("content") String content, @Query("mobile") String mobile, @Query("user_token") String userToken);

    @POST("register/mobile_bind/skip")
    NetRequest<LoginEnvelope> skipRegisterMobileBind(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("ticket") String ticket);

    @POST("user/password/set")
    NetRequest<BaseResponse> setPassword(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Field("password") String password);

    @POST("user/weixin/unbind")
    NetRequest<BaseResponse> unbindWeixin(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken);

    @POST("user/weixin/verify/ticket/get")
    NetRequest<WechatTicketParams> getWeixinVerifyTicket(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("user_token") String userToken, @Query("ticket") String ticket);

    @GET("wallet/coin/choices")
    NetRequest<CoinExchangeResponse> getCoinChoices(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken);

    @POST("login/with_weixin")
    NetRequest<LoginEnvelope> loginWithWeixin(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("mumu_uuid") String mumuUuid, @Query("ticket") String ticket);

    @GET("user/coupons")
    NetRequest<CouponResponse> getUserCoupons(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("device_id") String deviceId, @Query("sub_channel") String subChannel, @Query("user_token") String userToken, @Query("coupon_status") String couponStatus);

    @POST("mibao/mobile/verify")
    NetRequest<TicketResult> verifyMibaoMobile(@Query("cv") String cv, @Query("ci") String ci, @Query("app_id") String appId, @Query("sub_channel") String subChannel, @Query("device_id") String deviceId, @Query("mobile") String mobile, @Query("code") String code);
}
