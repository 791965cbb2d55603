package com.obbedex.services.external.hex;

import org.json.JSONArray;

import java.math.BigDecimal;

/**
 * 账号、钱包、支付相关的用户接口门面；与 HttpApi 共用同一个 UserApi 客户端和公共参数。
 */
public class AccountApi {
    private static volatile AccountApi instance;

    private final HttpApi http;
    private final UserApi api;

    private AccountApi() {
        http = HttpApi.getInstance();
        api = http.api;
    }

    public static AccountApi getInstance() {
        if (instance == null) {
            synchronized (AccountApi.class) {
                if (instance == null) {
                    instance = new AccountApi();
                }
            }
        }
        return instance;
    }

    /**
     * 在网络线程池中执行
     */
    public static void runInBackground(Runnable runnable) {
        HttpApi.getInstance().client.execute(runnable);
    }

    // ---------------- 与 HttpApi 相同的调用 ----------------

    public String getUserAgreementUrl() {
        return http.getUserAgreementUrl();
    }

    public String getCommonQueryString() {
        return http.getCommonQueryString();
    }

    public boolean isPasswordResetUrl(String url) {
        return http.isPasswordResetUrl(url);
    }

    public void fetchMessageDetail(int concisely, ResultCallback2<? super UserProfile> callback) {
        http.fetchMessageDetail(concisely, callback);
    }

    public void fetchSignedUrl(String mobile, String code, ResultCallback2<? super LoginResponse> callback) {
        http.loginBySms(mobile, code, callback);
    }

    public void fetchServerTime(ResultCallback2<? super BaseResponse> callback) {
        http.logout(callback);
    }

    public void submitVerification(String code, String newPassword, ResultCallback2<? super BaseResponse> callback) {
        http.submitVerification(code, newPassword, callback);
    }

    public void submitRegistration(String mobile, String code, String newPassword, ResultCallback2<? super BaseResponse> callback) {
        http.submitRegistration(mobile, code, newPassword, callback);
    }

    public void fetchRankList(String mobile, String scene, ResultCallback2<? super BaseResponse> callback) {
        http.fetchRankList(mobile, scene, callback);
    }

    public void fetchPhoneCode(String password, String type, ResultCallback2<? super PayPswCheckResult> callback) {
        http.fetchPhoneCode(password, type, callback);
    }

    // ---------------- 账号 / 密码 ----------------

    /**
     * POST user/password/change_by_old
     */
    public void updatePassword(String oldPassword, String newPassword, ResultCallback2<? super BaseResponse> callback) {
        api.changePasswordByOld(http.cv(), http.ci(), http.appId(), http.subChannel(), http.deviceId(), oldPassword, newPassword, http.token()).subscribe(callback);
    }

    /**
     * POST user/pay_password/change（凭 ticket 设置新的支付密码）
     */
    public void bindPhone(String ticket, String newPassword, ResultCallback2<? super BaseResponse> callback) {
        api.changePayPassword(http.cv(), http.ci(), http.appId(), http.deviceId(), http.subChannel(), http.token(), ticket, newPassword).subscribe(callback);
    }

    /**
     * POST user/password/change_by_ticket
     */
    public void submitSmsLogin(String userToken, String ticket, String newPassword, ResultCallback2<? super BaseResponse> callback) {
        api.changePasswordByTicket(http.cv(), http.ci(), http.appId(), http.subChannel(), http.deviceId(), userToken, ticket, newPassword).subscribe(callback);
    }

    /**
     * POST user/password/set
     */
    public void fetchNotice(String userToken, String password, ResultCallback2<? super BaseResponse> callback) {
        api.setPassword(http.cv(), http.ci(), http.appId(), http.subChannel(), http.deviceId(), userToken, password).subscribe(callback);
    }

    // ---------------- 配置 / 升级 / 礼包 ----------------

    /**
     * GET other/get_ads（退出页广告）
     */
    public void fetchConfig(ResultCallback2<? super AdsResult> callback) {
        api.getAds(http.cv(), http.ci(), http.appId(), http.subChannel(), http.deviceId(), http.token()).subscribe(callback);
    }

    /**
     * GET other/check_update
     */
    public void verifyCode(int gameVersionCode, String pkgName, String pkgSign, ResultCallback2<? super StatusResponse> callback) {
        api.checkUpdate(http.cv(), http.ci(), http.appId(), http.deviceId(), http.subChannel(), gameVersionCode, pkgName, pkgSign).subscribe(callback);
    }

    /**
     * GET user/gifts
     */
    public void fetchGiftList(ResultCallback2<? super GiftListResponse> callback) {
        api.getUserGifts(http.cv(), http.ci(), http.appId(), http.deviceId(), http.subChannel(), http.token(), null).subscribe(callback);
    }

    // ---------------- 防沉迷 ----------------

    /**
     * POST screen_time/update
     */
    public void submitPlayTime(String userToken, String updateSn, long screenTime, ResultCallback2<? super ScreenTimeResponse> callback) {
        api.updateScreenTime(http.cv(), http.ci(), http.appId(), http.deviceId(), http.subChannel(), userToken, updateSn, (int) screenTime).subscribe(callback);
    }

    /**
     * GET screen_time/consume，price 为元，按分上报
     */
    public void submitPriceInCents(String userToken, String price, int payType, ResultCallback2<? super PriceResponse> callback) {
        int orderPrice = 0;
        try {
            orderPrice = new BigDecimal(price).multiply(new BigDecimal(100)).intValue();
        } catch (Exception e) {
            Logger2.logException(e);
        }
        api.consumeScreenTime(http.cv(), http.ci(), http.appId(), http.deviceId(), http.subChannel(), userToken, orderPrice, payType).subscribe(callback);
    }

    // ---------------- 账单 ----------------

    /**
     * GET wallet/coin/order/history
     */
    public void fetchRecord(int currentPage, int pageSize, ResultCallback2<? super TransactionListResponse> callback) {
        api.getCoinOrderHistory(http.cv(), http.ci(), http.appId(), http.deviceId(), http.subChannel(), http.token(), currentPage, pageSize).subscribe(callback);
    }

    /**
     * GET wallet/order/history
     */
    public void fetchQueryPage(int currentPage, int pageSize, ResultCallback2<? super OrderListResponse> callback) {
        api.getWalletOrderHistory(http.cv(), http.ci(), http.appId(), http.deviceId(), http.subChannel(), http.token(), currentPage, pageSize).subscribe(callback);
    }

    // ---------------- 支付 ----------------

    /**
     * GET get_pay_methods
     */
    public void fetchOrderStatus(int payType, ResultCallback2<? super OrderStatusResponse> callback) {
        api.getPayMethods(http.cv(), http.ci(), http.appId(), http.subChannel(), http.deviceId(), http.token(), http.sceneType(), payType).subscribe(callback);
    }

    /**
     * GET coupons/order_choice
     */
    public void fetchGameList(int orderPrice, int payType, ResultCallback2<? super CouponChoice> callback) {
        api.getCouponOrderChoice(http.cv(), http.ci(), http.appId(), http.deviceId(), http.subChannel(), http.token(), orderPrice, http.sceneType(), payType).subscribe(callback);
    }

    /**
     * POST gift_card/order_choice_list
     */
    public void fetchRecordPage(String appOrderId, int orderPrice, int payType, ResultCallback2<? super GiftCardChoices> callback) {
        api.getGiftCardOrderChoiceList(http.cv(), http.ci(), http.appId(), http.subChannel(), http.deviceId(), http.token(), appOrderId, orderPrice, http.sceneType(), payType).subscribe(callback);
    }

    /**
     * POST order/payment/close
     */
    public void uploadBatch(int payType, String appOrderId, int orderPrice, int userCouponId, JSONArray giftCardList, ResultCallback2<? super BaseResponse> callback) {
        api.closePaymentOrder(http.cv(), http.ci(), http.appId(), http.subChannel(), http.deviceId(), http.token(), appOrderId, http.sceneType(), payType, orderPrice, userCouponId, giftCardList).subscribe(callback);
    }

    /**
     * POST gift_card/cal_usage
     */
    public void uploadBatch(String appOrderId, int userCouponId, int orderPrice, int payType, JSONArray giftCardList, ResultCallback2<? super GiftCardResponse> callback) {
        api.calculateGiftCardUsage(http.cv(), http.ci(), http.appId(), http.subChannel(), http.deviceId(), http.token(), appOrderId, userCouponId, orderPrice, http.sceneType(), payType, giftCardList).subscribe(callback);
    }
}
