package com.obbedex.services.external.hex;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.util.ChannelReader;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * MuMu 用户接口的门面：通过 HttpApiClient.create(UserApi) 发请求，并补上公共参数
 * （cv、ci、app_id、sub_channel、device_id、user_token、mumu_uuid）。
 * 接口地址取自 manifest meta-data MUMU_API_URL_BASE（以 /api/v1/ 结尾）。
 */
public class HttpApi {
    private static final String URL_BASE_KEY = "MUMU_API_URL_BASE";
    private static final String URL_BASE_RELEASE = "https://service.example/api/v1/";
    private static final String URL_BASE_DEBUG = "https://service-test.example/api/v1/";

    private static volatile HttpApi instance;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    final HttpApiClient client;
    final UserApi api;
    private String clientId;

    private HttpApi() {
        client = new HttpApiClient.Builder().setBaseUrl(getBaseUrl()).build();
        api = client.create(UserApi.class);
    }

    public static HttpApi getInstance() {
        if (instance == null) {
            synchronized (HttpApi.class) {
                if (instance == null) {
                    instance = new HttpApi();
                }
            }
        }
        return instance;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static String getBaseUrl() {
        String base = null;
        try {
            Application application = MuMuApiImpl.getApplication();
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            base = metaData != null ? metaData.getString(URL_BASE_KEY) : null;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logException(e);
        }
        if (TextUtils.isEmpty(base)) {
            base = UserSessionManager.isDebugService() ? URL_BASE_DEBUG : URL_BASE_RELEASE;
        }
        return base.endsWith("/") ? base : base + "/";
    }

    // ---------------- 公共参数 ----------------

    /**
     * 设备重新初始化后换用新的客户端 id（ci）
     */
    public void setVersion(String clientId) {
        this.clientId = clientId;
    }

    String cv() {
        return UserSessionManager.getSdkVersion();
    }

    String ci() {
        if (TextUtils.isEmpty(clientId)) {
            clientId = UserSessionManager.getInstance().getDeviceId();
        }
        return clientId;
    }

    String appId() {
        return UserSessionManager.getAppId();
    }

    String subChannel() {
        return ChannelReader.getChannel(MuMuApiImpl.getApplication());
    }

    String deviceId() {
        return UserSessionManager.getInstance().getCredentialId();
    }

    String token() {
        return UserSessionManager.getInstance().getToken();
    }

    String mumuUuid() {
        return DeviceInfo3.getUuid();
    }

    int sceneType() {
        return UserSessionManager.getInstance().getSceneType();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static String appendQuery(String url, String query) {
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    public String getCommonQueryString() {
        return "cv=" + encode(cv()) + "&ci=" + encode(ci()) + "&app_id=" + encode(appId())
                + "&sub_channel=" + encode(subChannel()) + "&device_id=" + encode(deviceId())
                + "&user_token=" + encode(token());
    }

    // ---------------- 网页地址 ----------------

    /**
     * 二次验证页面地址（3001 返回的 url 加上 ticket）
     */
    public String buildTicketUrl(String url, String ticket) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return TextUtils.isEmpty(ticket) ? url : appendQuery(url, "ticket=" + encode(ticket));
    }

    public String getUserAgreementUrl() {
        return SdkPrefs.getEntryUrl() + "#/sdk/user_agreement";
    }

    public String getCoinIntroUrl() {
        return SdkPrefs.getEntryUrl() + "#/sdk/coin_intro";
    }

    public String getCouponFaqUrl() {
        return SdkPrefs.getEntryUrl() + "#/sdk/coupon_faq";
    }

    public String buildPasswordResetUrl(String account) {
        return SdkPrefs.getEntryUrl() + "#/sdk/password_reset?account=" + encode(account) + "&" + getCommonQueryString();
    }

    public boolean isPasswordResetUrl(String url) {
        return url != null && url.contains("#/sdk/password_reset");
    }

    public String buildMessageUrl(int messageId) {
        return SdkPrefs.getEntryUrl() + "#/sdk/message?id=" + messageId + "&" + getCommonQueryString();
    }

    // ---------------- 设备 ----------------

    /**
     * POST device_init，取得 device_id / device_key
     */
    public void reportDeviceInfo(ResultCallback2<? super DeviceInitResult> callback) {
        JSONObject deviceInfo = new JSONObject(DeviceInfo3.getCommonParams());
        try {
            deviceInfo.put("model", DeviceInfo3.getModel());
            deviceInfo.put("os_version", DeviceInfo3.getOsVersion());
        } catch (Exception e) {
            Logger2.logException(e);
        }
        api.initDevice(cv(), ci(), appId(), subChannel(), deviceInfo.toString(), mumuUuid()).subscribe(callback);
    }

    public void initDevice(ResultCallback2<? super DeviceInitResult> callback) {
        reportDeviceInfo(callback);
    }

    public void fetchConfig(ResultCallback2<? super ConfigResponse2> callback) {
        api.getConfigs(cv(), ci(), appId(), deviceId(), subChannel()).subscribe(callback);
    }

    /**
     * GET other/user_agreement/config：隐私页的内容与协议更新时间
     */
    public void fetchUserAgreementConfig(ResultCallback2<? super PrivacyPolicy> callback) {
        api.getUserAgreementConfig(cv()).subscribe(callback);
    }

    // ---------------- 验证码 ----------------

    /**
     * POST mibao/mobile/code：给指定手机号发验证码，scene 为场景（login、psw_change …）
     */
    public void fetchRankList(String mobile, String scene, ResultCallback2<? super BaseResponse> callback) {
        api.requestMibaoCode(cv(), ci(), appId(), subChannel(), deviceId(), mobile, scene).subscribe(callback);
    }

    /**
     * POST user/mobile/code：给当前登录账号绑定的手机发验证码
     */
    public void fetchMobileBinding(String scene, ResultCallback2<? super TicketResult> callback) {
        api.requestMobileCode(cv(), ci(), appId(), subChannel(), deviceId(), token(), scene).subscribe(callback);
    }

    public void requestVerifyCodeByToken(String mobile, String scene, ResultCallback2<? super BaseResponse> callback) {
        fetchRankList(mobile, scene, callback);
    }

    public void requestVerifyCodeByPhone(String scene, ResultCallback2<? super TicketResult> callback) {
        fetchMobileBinding(scene, callback);
    }

    // ---------------- 登录 / 注册 ----------------

    /**
     * POST login/by_psw
     */
    public void submitAppealForm(String account, String password, ResultCallback2<? super LoginResponse> callback) {
        api.loginByPassword(cv(), ci(), appId(), subChannel(), deviceId(), account, password, mumuUuid()).subscribe(callback);
    }

    /**
     * POST login/by_mobile
     */
    public void loginBySms(String mobile, String code, ResultCallback2<? super LoginResponse> callback) {
        api.loginByMobile(cv(), ci(), appId(), subChannel(), deviceId(), mobile, code, mumuUuid()).subscribe(callback);
    }

    /**
     * POST login/by_pa_token（共享登录的平台 token）
     */
    public void fetchTicketByHash(String paToken, ResultCallback2<? super LoginResponse> callback) {
        api.loginByPaToken(cv(), ci(), appId(), subChannel(), deviceId(), paToken, mumuUuid()).subscribe(callback);
    }

    public void loginByTokenRequest(String ticket, ResultCallback2<? super LoginResponse> callback) {
        fetchLoginEnvelope(ticket, callback);
    }

    /**
     * POST login/to_game：用已保存的 user_token 重新进入游戏
     */
    public void fetchAccountAlias(String deviceId, String userToken, ResultCallback2<? super LoginResponse.ConfigData> callback) {
        api.loginToGame(cv(), ci(), appId(), subChannel(), TextUtils.isEmpty(deviceId) ? deviceId() : deviceId, userToken).subscribe(callback);
    }

    /**
     * POST login/get_web_token：网页用的 cookie
     */
    public void login(String deviceId, String userToken, ResultCallback2<? super TokenResponse> callback) {
        api.getWebToken(cv(), ci(), appId(), subChannel(), TextUtils.isEmpty(deviceId) ? deviceId() : deviceId, userToken).subscribe(callback);
    }

    /**
     * POST register/quick/with_psw
     */
    public void signUp(String password, ResultCallback2<? super LoginResponse> callback) {
        int timestamp = (int) (System.currentTimeMillis() / 1000L);
        String sign = CommonUtils.toHex(CommonUtils.md5((appId() + timestamp + UserSessionManager.getAppKey()).getBytes()));
        api.registerQuickWithPassword(cv(), ci(), appId(), subChannel(), deviceId(), password, timestamp, sign, mumuUuid()).subscribe(callback);
    }

    /**
     * POST register/mobile_bind：注册后绑定手机
     */
    public void submitMobileBind(String ticket, String mobile, String code, ResultCallback2<? super LoginResponse> callback) {
        api.bindRegisterMobile(cv(), ci(), appId(), subChannel(), deviceId(), ticket, mobile, code, mumuUuid()).subscribe(callback);
    }

    public void loginWithCredentials(String ticket, String mobile, String code, ResultCallback2<? super LoginResponse> callback) {
        submitMobileBind(ticket, mobile, code, callback);
    }

    /**
     * POST register/mobile_bind/skip
     */
    public void fetchLoginEnvelope(String ticket, ResultCallback2<? super LoginResponse> callback) {
        api.skipRegisterMobileBind(cv(), ci(), appId(), subChannel(), deviceId(), ticket).subscribe(callback);
    }

    /**
     * POST login/log_out
     */
    public void logout(ResultCallback2<? super BaseResponse> callback) {
        api.logOut(cv(), ci(), appId(), subChannel(), deviceId(), token()).subscribe(callback);
    }

    // ---------------- 微信 ----------------

    /**
     * POST login/with_weixin/get_qr_code
     */
    public void fetchLoginHistory(ResultCallback2<? super NameQueryResponse> callback) {
        api.getWeixinLoginQrCode(cv(), ci(), appId(), subChannel(), deviceId()).subscribe(callback);
    }

    /**
     * POST login/with_weixin（轮询扫码结果）
     */
    public void fetchTicketByUuid(String ticket, ResultCallback2<? super LoginResponse> callback) {
        api.loginWithWeixin(cv(), ci(), appId(), subChannel(), deviceId(), mumuUuid(), ticket).subscribe(callback);
    }

    /**
     * POST user/weixin/bind/qrcode/gen
     */
    public void fetchNameQuery(String userToken, ResultCallback2<? super NameQueryResponse> callback) {
        api.genWeixinBindQrCode(cv(), ci(), appId(), subChannel(), deviceId(), userToken).subscribe(callback);
    }

    /**
     * POST user/weixin/qrcode/gen（验证用二维码，type 为验证场景）
     */
    public void submitIdentity(String userToken, String type, ResultCallback2<? super NameQueryResponse> callback) {
        api.genWeixinQrCode(cv(), ci(), appId(), subChannel(), deviceId(), userToken, type).subscribe(callback);
    }

    /**
     * GET user/weixin/bind/result/get
     */
    public void submitBindAccount(String userToken, String ticket, ResultCallback2<? super BaseResponse> callback) {
        api.getWeixinBindResult(cv(), ci(), appId(), subChannel(), deviceId(), userToken, ticket).subscribe(callback);
    }

    /**
     * POST user/weixin/verify/ticket/get
     */
    public void fetchOrderByRole(String userToken, String ticket, ResultCallback2<? super WechatTicketParams> callback) {
        api.getWeixinVerifyTicket(cv(), ci(), appId(), subChannel(), deviceId(), userToken, ticket).subscribe(callback);
    }

    /**
     * POST user/weixin/unbind（解绑当前登录账号的微信）
     */
    public void fetchUserFlags(String ticket, ResultCallback2<? super BaseResponse> callback) {
        api.unbindWeixin(cv(), ci(), appId(), subChannel(), deviceId(), token()).subscribe(callback);
    }

    // ---------------- 用户 / 密码 / 手机 ----------------

    /**
     * GET user/info
     */
    public void fetchMessageDetail(int concisely, ResultCallback2<? super UserProfile> callback) {
        api.getUserInfo(concisely, cv(), ci(), appId(), subChannel(), deviceId(), token()).subscribe(callback);
    }

    /**
     * POST user/password/check，通过后返回 ticket
     */
    public void fetchTokenInfo(String password, String type, ResultCallback2<? super TicketResult> callback) {
        api.checkPassword(cv(), ci(), appId(), subChannel(), deviceId(), password, token(), type).subscribe(callback);
    }

    /**
     * POST user/mobile/verify，通过后返回 ticket
     */
    public void fetchBannerList(String code, ResultCallback2<? super TicketResult> callback) {
        api.verifyMobile(cv(), ci(), appId(), subChannel(), deviceId(), token(), code).subscribe(callback);
    }

    /**
     * POST user/password/change_by_mobile_code（已登录）
     */
    public void submitVerification(String code, String newPassword, ResultCallback2<? super BaseResponse> callback) {
        api.changeUserPasswordByMobileCode(cv(), ci(), appId(), subChannel(), deviceId(), code, newPassword, token()).subscribe(callback);
    }

    /**
     * POST login/password/change_by_mobile_code（忘记密码）
     */
    public void submitRegistration(String mobile, String code, String newPassword, ResultCallback2<? super BaseResponse> callback) {
        api.changeLoginPasswordByMobileCode(cv(), ci(), appId(), subChannel(), deviceId(), mobile, code, newPassword).subscribe(callback);
    }

    /**
     * POST user/mobile_change
     */
    public void changePhone(String mobile, String code, String ticket, ResultCallback2<? super BaseResponse> callback) {
        api.changeMobile(cv(), ci(), appId(), subChannel(), deviceId(), mobile, code, ticket, token()).subscribe(callback);
    }

    /**
     * POST user/mobile_bind
     */
    public void bindPhoneWithCallback(String mobile, String code, String ticket, ResultCallback2<? super BaseResponse> callback) {
        api.bindMobile(cv(), ci(), appId(), subChannel(), deviceId(), mobile, code, ticket, token()).subscribe(callback);
    }

    /**
     * POST user/pay_password/check
     */
    public void fetchPhoneCode(String password, String type, ResultCallback2<? super PayPswCheckResult> callback) {
        api.checkPayPassword(cv(), ci(), appId(), deviceId(), subChannel(), token(), password, type).subscribe(callback);
    }

    // ---------------- 其他 ----------------

    /**
     * GET user/game/heartbeat
     */
    public void submitSecondaryAuth(String gameUserId, String gameUserToken, String sessionId, ResultCallback2<? super DataResponse> callback) {
        api.sendGameHeartbeat(cv(), ci(), appId(), deviceId(), subChannel(), token(), gameUserId, gameUserToken, sessionId).subscribe(callback);
    }

    /**
     * POST other/feedback
     */
    public void checkAccountExists(String content, String mobile, ResultCallback2<? super BaseResponse> callback) {
        api.submitFeedback(cv(), ci(), appId(), subChannel(), deviceId(), content, mobile, token()).subscribe(callback);
    }

    /**
     * GET other/feedback/link：客服页地址（在 url 中）
     */
    public void fetchFeedbackLink(ResultCallback2<? super FeedbackLink> callback) {
        api.getFeedbackLink(cv(), ci(), appId(), subChannel(), deviceId(), token()).subscribe(callback);
    }

    /**
     * GET user/notifications
     */
    public void fetchByAccount(String deviceId, String userToken, ResultCallback2<? super PopupInfo> callback) {
        api.getNotifications(cv(), ci(), appId(), subChannel(), TextUtils.isEmpty(deviceId) ? deviceId() : deviceId, userToken).subscribe(callback);
    }

    /**
     * GET user/messages，fetchType 1 取更新的，2 取更早的
     */
    public void fetchHistory(int fromId, int fetchType, ResultCallback2<? super MessageListResponse> callback) {
        api.getMessages(cv(), ci(), appId(), subChannel(), deviceId(), token(), fromId, fetchType).subscribe(callback);
    }

    // ---------------- 钱包 / 优惠券 / 木币支付 ----------------

    /**
     * GET wallet/coin/choices
     */
    public void fetchAccountInfo(ResultCallback2<? super CoinExchangeResponse> callback) {
        api.getCoinChoices(cv(), ci(), appId(), deviceId(), subChannel(), token()).subscribe(callback);
    }

    /**
     * GET user/coupons
     */
    public void fetchUnusedCoupons(ResultCallback2<? super CouponResponse> callback) {
        api.getUserCoupons(cv(), ci(), appId(), deviceId(), subChannel(), token(), null).subscribe(callback);
    }

    /**
     * GET wallet/configs
     */
    public void fetchRealNameInfo(ResultCallback2<? super UnreadCountResponse> callback) {
        api.getWalletConfigs(cv(), ci(), appId(), deviceId(), subChannel(), token()).subscribe(callback);
    }

    /**
     * POST wallet/coin/recharge/order/create
     */
    public void fetchPayOrders(double price, int coins, int choiceId, ResultCallback2<? super OrderInfo> callback) {
        api.createRechargeOrder(cv(), ci(), appId(), deviceId(), subChannel(), token(), price, coins, choiceId).subscribe(callback);
    }

    /**
     * POST exchange_code/exchange
     */
    public void fetchDetailById(String exchangeCode, ResultCallback2<? super DetailResponse> callback) {
        api.exchangeCode(cv(), ci(), appId(), deviceId(), subChannel(), token(), exchangeCode).subscribe(callback);
    }

    /**
     * GET coupons/order_choice_list
     */
    public void fetchItemInfo(int orderPrice, String checkedCouponId, ResultCallback2<? super CouponResult> callback) {
        api.getCouponOrderChoiceList(cv(), ci(), appId(), deviceId(), subChannel(), token(), orderPrice, checkedCouponId, sceneType()).subscribe(callback);
    }

    /**
     * GET wallet/coin/pay/order/status
     */
    public void queryByCode(String orderId, ResultCallback2<? super CodeQueryResponse> callback) {
        api.getCoinPayOrderStatus(cv(), ci(), appId(), deviceId(), subChannel(), token(), orderId).subscribe(callback);
    }

    /**
     * POST wallet/coin/mix/pay/order/create（木币 + 充值混合支付）
     */
    public void submitGameRecord(int orderPrice, int rechargePrice, String appOrderId, String productId, String productName,
                                 int productCount, float productPrice, String notifyUrl, String serverId, String roleId,
                                 String reserved, String payPassword, ResultCallback2<? super GameRecordResponse> callback) {
        api.createMixPayOrder(cv(), ci(), appId(), subChannel(), deviceId(), token(), orderPrice, rechargePrice, appOrderId, productId,
                productName, productCount, productPrice, notifyUrl, serverId, roleId, reserved, payPassword).subscribe(callback);
    }

    /**
     * POST wallet/coin/pay/order/create（木币支付）
     */
    public void submitPayment(int orderPrice, String payPassword, String appOrderId, String productId, String productName,
                              int productCount, float productPrice, String notifyUrl, String serverId, String roleId,
                              String reserved, ResultCallback2<? super OrderResponse> callback) {
        api.createCoinPayOrder(cv(), ci(), appId(), deviceId(), subChannel(), token(), orderPrice, payPassword, appOrderId, productId,
                productName, productCount, productPrice, notifyUrl, serverId, roleId, reserved).subscribe(callback);
    }
}
