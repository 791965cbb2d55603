/*
 * Builds the order data JSON from a pay context and the user's chosen channel, sends it as a POST
 * with no callback through CloudPhoneManager, sends order queries with a response callback, and
 * turns result messages into integer codes and text. A caller first calls buildPayJson and passes
 * its result to sendPay, then reads a result message with parseResultCode and parseResultMsg.
 * Every member is static, and there is no mutable state between calls.
 */
package com.obbedex.services.cloudphone.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.obbedex.services.cloudphone.CloudPhoneManager;
import com.obbedex.services.cloudphone.protocol.CloudPhoneMethod;
import com.obbedex.services.cloudphone.protocol.CloudPhoneMsg;
import com.obbedex.services.cloudphone.protocol.CloudPhoneRespCallback;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.hex.DeviceInfo2;
import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.external.hex.PayChannel;
import com.obbedex.services.external.hex.PayContext;
import com.obbedex.services.external.hex.PaymentUtils;
import com.obbedex.services.external.hex.PurchaseParams;
import com.obbedex.services.external.hex.UserSessionManager;
import com.obbedex.services.util.ChannelReader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云手机支付构包 + 发送管理器。
 *
 * <p>职责：
 * <ol>
 *   <li>把 {@link PayContext.OrderInfo} + {@link PurchaseParams} 转换为下单 data JSON；</li>
 *   <li>通过 {@link CloudPhoneManager} 发送下单消息；</li>
 *   <li>提供主动查单发送方法；</li>
 *   <li>对下单响应的 {@code pay_code} / {@code pay_status} 做归一。</li>
 * </ol>
 */
public final class CloudPhonePayManager {
    private static final String TAG = "CloudPhonePayManager";

    /** 下单 / 查单 URI。 */
    public static final String URI_PAY = "/cloud_phone/pay";
    /**
     * Used by queryOrder. Order messages go to URI_PAY instead.
     */
    public static final String URI_PAY_QUERY = "/cloud_phone/pay/query";
    /** 下单结果 URI。 */
    public static final String URI_PAY_RESULT = "/cloud_phone/pay/result";

    /**
     * Written as the message action: "pay" for orders and "query" for order lookups.
     */
    private static final String ACTION_PAY = "pay";
    private static final String ACTION_QUERY = "query";

    // data 字段 key
    private static final String KEY_PAY_CODE = "pay_code";
    /**
     * Keys read from the result data by parseResultCode. pay_code is checked first and pay_status
     * second.
     */
    private static final String KEY_PAY_STATUS = "pay_status";

    // pay_status 枚举
    private static final String STATUS_SUCCESS = "success";
    /**
     * Status values are compared case-insensitively, so "SUCCESS" and "success" both map to 1.
     */
    private static final String STATUS_FAIL = "fail";
    private static final String STATUS_CANCEL = "cancel";
    private static final String STATUS_PAYING = "paying";

    // pay_mode / pay_method 枚举
    private static final String PAY_MODE_APP = "app";
    private static final String PAY_MODE_SUPERQR_NEW = "superqr_new";
    private static final String PAY_MODE_QRCODE = "qrcode";
    private static final String PAY_MODE_H5 = "h5";
    /**
     * Used only in the gift card branch, never picked from a channel.
     */
    private static final String PAY_MODE_DEVICE = "device";
    private static final String PAY_METHOD_ALIPAY = "alipay";
    private static final String PAY_METHOD_WEIXIN = "weixinpay";
    private static final String PAY_METHOD_GIFT_CARD = "gift_card";

    /**
     * Fixed values sent with every order, whatever the channel or locale.
     */
    private static final String PLATFORM_AD = "ad";
    private static final String CURRENCY_CNY = "CNY";

    /**
     * Static-only helper, so it cannot be instantiated.
     */
    private CloudPhonePayManager() {}

    // ==================== 构包 ====================

    /**
     * 构造下单 data JSON。
     *
     * <p>注意：仅做字段映射，不触发任何 IO / 回调。
     *
     * @param activity     用于取 app_channel
     * @param payContext   原始支付上下文，取 {@link PayContext.OrderInfo} 层字段
     * @param payChannel   用户选定的渠道，决定 pay_method / pay_mode
     * @param payMode      传递给 {@link PaymentUtils#buildPurchaseParams(int, PayChannel, PayContext)}
     * @return 可直接传给 CloudPhoneManager 发送的 JSON
     */
    public static JSONObject buildPayJson(Activity activity, PayContext payContext, PayChannel payChannel, int payMode) {
        // An empty object is returned instead of null when the context or order is missing, so
        // sendPay and the log line still get a non-null JSON.
        final JSONObject data = new JSONObject();
        if (payContext == null) {
            return data;
        }
        PayContext.OrderInfo order = payContext.getOrder();
        if (order == null) {
            return data;
        }

        // When there is no valid login, the token and uid are sent as empty strings rather than
        // left out.
        LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
        PurchaseParams params = PaymentUtils.buildOrder(payMode, payChannel, payContext);

        // Any exception from the lookups or puts below is logged and the object is returned as
        // filled so far, so callers may get a partial JSON.
        try {
            // -------- 必填项 --------
            data.put("app_id", safe(UserSessionManager.getAppId()));
            data.put("app_key", safe(UserSessionManager.getAppKey()));
            data.put("payment_login_token", loginInfo != null ? safe(loginInfo.matrixToken) : "");
            data.put("payment_uid", loginInfo != null ? safe(loginInfo.getGameUid()) : "");
            data.put("deviceid", safe(UserSessionManager.getInstance().getDeviceId()));
            data.put("device_name", safe(DeviceInfo2.getDeviceName()));
            data.put("platform", PLATFORM_AD);
            data.put("app_channel", safe(ChannelReader.getChannel(activity)));
            data.put("sdk_version", UserSessionManager.getSdkVersion());
            data.put("app_orderid", safe(order.orderId));
            data.put("order_price", safe(order.price));
            data.put("order_currency", CURRENCY_CNY);

            // -------- pay_method 与 pay_mode 推导 --------
            // 礼品卡支付：pay_method=gift_card + pay_mode=device
            JSONArray giftCards = params.getAttachments();
            // gift_cards is attached whenever it is non-null, even if attachments are disabled.
            // The method and mode switch only when both conditions hold.
            boolean giftCardEnabled = params.isAttachmentsEnabled();
            if (giftCards != null) {
                data.put("gift_cards", giftCards);
            }
            String payMethod;
            String payModeStr;
            // Example: gift cards present and enabled gives gift_card/device whatever the channel.
            // Otherwise WEIXINH5PAY gives weixinpay/h5 and ALIAPPPAY gives alipay/app.
            if (giftCards != null && giftCardEnabled) {
                payMethod = PAY_METHOD_GIFT_CARD;
                payModeStr = PAY_MODE_DEVICE;
            } else {
                payMethod = payMethodOf(payChannel);
                payModeStr = payModeOf(payChannel);
            }
            data.put("pay_method", payMethod);
            data.put("pay_mode", payModeStr);

            // -------- 选填项 --------
            data.put("productid", safe(order.productId));
            data.put("product_name", safe(order.productName));
            data.put("product_count", params.getProductCount());
            data.put("serverid", safe(params.getServerId()));
            data.put("roleid", safe(params.getRoleId()));
            data.put("reserved", safe(params.getReserved()));
            String extra = params.getExtra();
            // extra is left out when it is empty or the literal "{}", so no empty JSON string is
            // sent.
            if (!TextUtils.isEmpty(extra) && !"{}".equals(extra)) {
                data.put("extra", extra);
            }
            data.put("notify_url", safe(params.getNotifyUrl()));
            JSONArray coupons = params.getProductList();
            if (coupons != null) {
                data.put("coupons", coupons);
            }
            long expired = params.getExpireTime();
            // expired_time is sent only when positive. Zero or a negative value means the key is
            // left out.
            if (expired > 0) {
                data.put("expired_time", expired);
            }
            data.put("product_type", safe(params.getTitle()));
        } catch (Throwable t) {
            Logger2.logError(t);
        }
        return data;
    }

    /**
     * 把 pay_method 归一到字符串常量。
     *
     * <p>ALIAPPPAY / ALISUPERQRPAY → alipay；其余 → weixinpay。
     */
    private static String payMethodOf(PayChannel channel) {
        // Every other channel, null included, maps to weixinpay. A null channel therefore sends
        // weixinpay with an empty pay_mode.
        if (channel == PayChannel.ALIAPPPAY || channel == PayChannel.ALISUPERQRPAY) {
            return PAY_METHOD_ALIPAY;
        }
        return PAY_METHOD_WEIXIN;
    }

    /**
     * 把 PayChannel 归一到 pay_mode 字符串常量，未知渠道返回空字符串。
     */
    private static String payModeOf(PayChannel channel) {
        // This guard is needed because a switch on a null enum throws NullPointerException.
        if (channel == null) {
            return "";
        }
        switch (channel) {
            case ALIAPPPAY:
                return PAY_MODE_APP;
            case ALISUPERQRPAY:
                return PAY_MODE_SUPERQR_NEW;
            case WEIXINQRPAY:
                return PAY_MODE_QRCODE;
            case WEIXINH5PAY:
                return PAY_MODE_H5;
            // Any channel not listed above, such as a gift card path reaching here, gets an empty
            // pay_mode.
            default:
                return "";
        }
    }

    // ==================== 发送 ====================

    /**
     * 发送下单消息。
     *
     * @param data 构包 JSON
     * @return true=消息已提交发送；false=发送时出现异常
     */
    public static boolean sendPay(JSONObject data) {
        // Logs only the order id, not the tokens or keys in data.
        Logger2.log(TAG, "sendPay " + URI_PAY + " app_orderid=" + (data == null ? "null" : data.optString("app_orderid")));
        try {
            // true only means this call returned without throwing. No reply is awaited, so it says
            // nothing about the server accepting the order.
            CloudPhoneManager.getInstance().sendMessageWithoutCallback(URI_PAY, CloudPhoneMethod.POST, ACTION_PAY, data);
            return true;
        } catch (Throwable t) {
            Logger2.logError(t);
            return false;
        }
    }

    /**
     * 发起查单消息，返回 sendMessageWithCallback 的结果。
     */
    public static String queryOrder(String appOrderId, CloudPhoneRespCallback callback) {
        JSONObject data = new JSONObject();
        try {
            // A null id is sent as "". If the put fails, the message is still sent, with whatever
            // data holds.
            data.put("app_orderid", safe(appOrderId));
        } catch (Throwable t) {
            Logger2.logError(t);
        }
        // The return value is passed through unchanged from sendMessageWithCallback. The reply, a
        // timeout or an error arrives through the callback.
        return CloudPhoneManager.getInstance().sendMessageWithCallback(URI_PAY_QUERY, CloudPhoneMethod.POST, ACTION_QUERY, data, callback);
    }

    // ==================== 下单结果解析 ====================

    /**
     * 从结果的 {@link CloudPhoneMsg#data} 中抽出支付结果码。
     *
     * <p>返回值：0=失败，1=成功，2=支付中 / 未知，3=取消。
     * 优先取 {@code pay_code}，不存在或取值未知时按 {@code pay_status} 判断。
     */
    public static int parseResultCode(CloudPhoneMsg msg) {
        // A missing message or data counts as 2 (paying or unknown), not as failure.
        if (msg == null || msg.data == null) {
            return 2;
        }
        if (msg.data.has(KEY_PAY_CODE)) {
            // optInt falls back to 2 for a non-numeric pay_code, which returns 2 at once without
            // checking pay_status. An out-of-range number such as 5 falls through, so pay_code 5
            // with pay_status "success" gives 1.
            int code = msg.data.optInt(KEY_PAY_CODE, 2);
            switch (code) {
                case 0:
                case 1:
                case 2:
                case 3:
                    return code;
                default:
                    break;
            }
        }
        // The null fallback makes an absent key reach the isEmpty check and return 2.
        String status = msg.data.optString(KEY_PAY_STATUS, null);
        if (TextUtils.isEmpty(status)) {
            return 2;
        }
        if (STATUS_SUCCESS.equalsIgnoreCase(status)) {
            return 1;
        }
        if (STATUS_FAIL.equalsIgnoreCase(status)) {
            return 0;
        }
        if (STATUS_CANCEL.equalsIgnoreCase(status)) {
            return 3;
        }
        if (STATUS_PAYING.equalsIgnoreCase(status)) {
            return 2;
        }
        // An unrecognised status is treated as still paying (2), not as a failure.
        return 2;
    }

    /**
     * 从结果中提取提示文案（{@code message} 字段）。
     */
    public static String parseResultMsg(CloudPhoneMsg msg) {
        if (msg == null) {
            return "";
        }
        // Never returns null, so callers can show the text directly.
        return msg.message != null ? msg.message : "";
    }

    private static String safe(String s) {
        return s == null ? "" : s;
    }
}
