/*
 * Creates payment orders on a remote server and follows each one until a result reaches the
 * caller's PayCallback on the UI thread. initConfig must run first, because it stores the config
 * and builds both endpoint URLs. createMatrixOrder and queryMatrixOrder sign each request with an
 * HMAC-SHA256 of the method, the path and the body. A created order goes to an OrderCallback. From
 * there, showQrCode or startStatusPolling can start a loop that runs one query on a new thread
 * every five seconds and re-arms itself from the UI thread until a final status, a closed dialog
 * or a false Condition stops it.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.netease.yofun.utils.HmacUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for concrete payment channels: startPayment, onStart and onStop do nothing here, and the
 * order, polling and delivery helpers are what this class provides.
 */
public abstract class BasePayment implements ResultCallback3 {

    /**
     * Set by initConfig; supplies the channel, SDK version, host and app key used in every request
     * body and signature.
     */
    protected InitConfig config;

    /**
     * Built by initConfig from the host and app id and ending in a slash, so queryMatrixOrder only
     * appends the order id.
     */
    private String queryOrderUrl;
    /**
     * Built by initConfig with a literal {userid} placeholder, which createMatrixOrder replaces
     * with the current user id on each call; it stays null until initConfig runs.
     */
    private String createOrderUrl;

    /**
     * Gives the pay_mode value for a new order; unlisted channels give null, and org.json's put
     * removes a key whose value is null, so those orders carry no pay_mode field.
     */
    private String getPayModeName(PayChannel paychannel) {
        switch (paychannel) {
            case WEIXINH5PAY:
                return "h5";
            case WEIXINQRPAY:
                return "qrcode";
            case ALISUPERQRPAY:
                return "superqr_new";
            case ALIAPPPAY:
                return "app";
            default:
                return null;
        }
    }

    /**
     * 开始轮询
     */
    void startQrPolling(final QrCodeDialog dialog, Context context, PayOrder order, PayCallback cb) {
        // Loop guard: every retry from QrPollRetryTask comes back through here, so once the dialog
        // is dismissed (by a final status or by cancelling) no further query thread starts.
        if (dialog.isShowing()) {
            new Thread(new QrPollTask(this, order, dialog, context, cb)).start();
        }
    }

    /**
     * For results with no order id; it passes an empty string as the id.
     */
    public void notifyPayResult(Context ctx, int code, String msg, PayCallback callback) {
        deliverPayResult(ctx, code, msg, "", callback);
    }

    /**
     * Posts the result to the UI thread, so onResult may touch views. ctx must be an Activity
     * whenever a callback is set, because of the cast. Codes used here: 1 success, 0 failure, 2
     * unknown, 3 cancelled.
     */
    public void deliverPayResult(final Context ctx, final int code, final String msg, final String orderid2, final PayCallback callback) {
        if (callback != null) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SdkLog.logDebug("pay callback, code:" + code + ",msg:" + msg);
                    callback.onResult(code, msg, orderid2);
                }
            });
        } else {
            // With no callback, the result is only logged and then dropped.
            SdkLog.logInfo("please set SDKPayCallBack...");
        }
    }

    /**
     * Same UI-thread delivery as deliverPayResult, but for the channel list after initialisation;
     * ctx must again be an Activity.
     */
    public void deliverInitResult(final Context ctx, final int code, final String msg, final PayChannel[] channels, final ChannelListCallback callback) {
        if (callback != null) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SdkLog.logDebug("init callback, code:" + code + ",msg:" + msg);
                    callback.initCallBack(code, msg, channels);
                }
            });
        } else {
            SdkLog.logInfo("please set SDKInitCallBack...");
        }
    }

    protected void showQrCode(Context ctx, Bitmap bitmap, PayOrder order, PayCallback callback) {
        // deliverPayResult would fail on its Activity cast here, so the error goes straight to the
        // callback on the calling thread, with code 0.
        if (!(ctx instanceof Activity)) {
            SdkLog.logError("context must be Activity");
            if (callback != null) {
                callback.onResult(0, "context must be Activity", "");
            }
            return;
        }

        Activity activity = (Activity) ctx;
        // The dialog must be built on the UI thread; ShowQrDialogTask shows it and then starts
        // polling.
        activity.runOnUiThread(new ShowQrDialogTask(this, activity, bitmap, ctx, callback, order));
    }

    /**
     * Polls an order that has no dialog. The condition is checked again before every round, since
     * PayPollRetryTask comes back here, and a false check ends the loop without delivering any
     * result.
     */
    protected void startStatusPolling(Context context, PayOrder order, PayCallback cb, Condition canQueryStatus) {
        final boolean canQuery = canQueryStatus.check();
        SdkLog.logDebug("canQueryStatus:" + canQuery);
        if (canQuery) {
            new Thread(new PayPollTask(this, order, context, cb, canQueryStatus)).start();
        }
    }

    public void startPayment(Context context, PayChannel paychannel, PayCallback callback, Condition canQueryStatus) {
    }

    /**
     * On reply code 1000 the order becomes a PayOrder for cb, or an immediate success for
     * gift-card orders; every other outcome reaches callback as code 0.
     */
    protected void createMatrixOrder(final Context ctx,
                                     final PayChannel paychannel,
                                     final String appOrderid,
                                     final double orderPrice,
                                     final String orderCurrency,
                                     final String productId,
                                     final String productName,
                                     final PurchaseParams payConfig,
                                     final PayCallback callback,
                                     final OrderCallback cb) {
        SdkLog.logDebug("create matrix order...");
        // The URL and the token header need both the user id and the token, so the call ends early
        // with code 0 ("not logged in").
        if (!isLoggedIn()) {
            SdkLog.logInfo("please login first");
            deliverPayResult(ctx, 0, "没有登陆成功", "", callback);
            return;
        }

        // payConfig supplies most fields and the gift-card switch, so a null value ends the call
        // with code 0 ("payment parameters missing").
        if (payConfig == null) {
            SdkLog.logInfo("payConfig is null");
            deliverPayResult(ctx, 0, "支付相关参数缺失", "", callback);
            return;
        }

        // 构建JSON请求参数
        JSONObject reqObj = new JSONObject();
        // Stays empty if the lookup throws, so the order is still sent.
        String credentialId = "";
        try {
            credentialId = UserSessionManager.getInstance().getCredentialId();
        } catch (Exception e1) {
            Logger2.logException(e1);
        }
        try {
            reqObj.put("platform", "ad");
            reqObj.put("app_channel", config.getChannel());
            reqObj.put("sdk_version", config.getSdkVersion());
            reqObj.put("deviceid", credentialId);
            reqObj.put("device_name", DeviceInfo2.getDeviceName());
            reqObj.put("app_orderid", appOrderid);
            reqObj.put("order_price", orderPrice);
            reqObj.put("order_currency", orderCurrency);

            final JSONArray goods = payConfig.getAttachments();
            final boolean giftcard_enabled = payConfig.isAttachmentsEnabled();
            String paymode;
            // gift_cards is sent whenever attachments exist, even when the gift-card switch is
            // off.
            if (goods != null) {
                reqObj.put("gift_cards", goods);
            }
            // Example: attachments present and enabled gives pay_method gift_card and pay_mode
            // device; no attachments with WEIXINQRPAY gives the channel's method and pay_mode
            // qrcode.
            if (goods != null && giftcard_enabled) {
                reqObj.put("pay_method", "gift_card");
                paymode = "device";
            } else {
                reqObj.put("pay_method", PayChannel.getPayMethod(paychannel));
                paymode = getPayModeName(paychannel);
            }
            reqObj.put("pay_mode", paymode);
            reqObj.put("productid", productId);
            reqObj.put("product_name", productName);
            reqObj.put("product_count", payConfig.getProductCount());
            reqObj.put("serverid", payConfig.getServerId());
            reqObj.put("roleid", payConfig.getRoleId());
            reqObj.put("reserved", payConfig.getReserved());
            final String extra = payConfig.getExtra();
            // An empty extra, or the literal "{}", is left out of the body.
            if (!TextUtils.isEmpty(extra) && !"{}".equals(extra)) {
                reqObj.put("extra", extra);
            }
            reqObj.put("notify_url", payConfig.getNotifyUrl());
            reqObj.put("coupons", payConfig.getProductList());
            final long expiredTime = payConfig.getExpireTime();
            // Zero or a negative value means no expiry, so the field is left out.
            if (expiredTime > 0)
                reqObj.put("expired_time", expiredTime);
            reqObj.put("product_type", payConfig.getTitle());
        } catch (JSONException e) {
            // A failed put stops the call before any network request and reports code 0 ("check
            // payment parameters").
            SdkLog.logInfo("JSONException:" + e.getMessage());
            deliverPayResult(ctx, 0, "请检查支付参数", "", callback);
            return;
        }

        String url = createOrderUrl.replace("{userid}", AuthConfig.userId);
        SdkLog.logDebug(String.format("/createMatrixOrder url=%s, body=%s", url, reqObj.toString()));

        HttpClient2.RequestBuilder r = HttpClient2.newRequest();
        r.method = "POST";
        r.url = url;
        r.enabled = Boolean.TRUE;
        // No automatic retry, so a failed create is reported once.
        r.retryCount = 0;
        r.setBody(reqObj.toString());
        r.tag = "MATRIX_CREATEORDER_KEY";
        Map<String, String> headers = new HashMap<String, String>();
        try {
            String str2sign = "POST" + url.substring(url.indexOf(config.getHost()) + config.getHost().length()) + reqObj.toString();
            SdkLog.logDebug("str2sign:" + str2sign);
            headers.put("X-Client-Sign", HmacUtil.hmacSha256Hex(config.getAppKey(), str2sign));
        } catch (Exception e) {
            SdkLog.logDebug("hmacSHA256Signature exception:" + e.getMessage());
        }

        if (!TextUtils.isEmpty(AuthConfig.userToken)) {
            headers.put("X-Login-Token", AuthConfig.userToken);
        }
        r.setHeaders(headers);

        // Code 1000 is the only success path; an empty reply, any other code and malformed JSON
        // each report code 0 with "create order fail".
        r.listener = new StringMatcher() {
            @Override
            public boolean matches(final String snapshot, String str) {
                SdkLog.logDebug("/createMatrixOrder result=" + snapshot);
                String msg;
                if (TextUtils.isEmpty(snapshot)) {
                    msg = "/createMatrixOrder no response";
                } else {
                    try {
                        final JSONObject json = new JSONObject(snapshot);
                        int code = json.optInt("code");
                        if (1000 == code) {
                            String msg2 = json.optString("msg");
                            String orderid = json.optString("matrix_orderid");
                            String order_info = json.optString("order_info");
                            int create_time = json.optInt("create_time");
                            int expired_time = json.optInt("expired_time");
                            double order_price = json.optDouble("order_price");
                            String order_currency = json.optString("order_currency");
                            PayOrder order = new PayOrder();
                            order.appOrderId = appOrderid;
                            order.code = code;
                            order.msg = msg2;
                            order.orderId = orderid;
                            order.orderInfo = order_info;
                            order.createTime = create_time;
                            order.expiredTime = expired_time;
                            order.orderPrice = order_price;
                            order.orderCurrency = order_currency;

                            // Keeps the purchase parameters attached to the order for later steps.
                            order.extra = payConfig;

                            // Gift-card orders are settled at creation: success (code 1) goes to
                            // callback with the app order id, and cb is not called.
                            if (payConfig.getAttachments() != null && payConfig.isAttachmentsEnabled()) {
                                deliverPayResult(ctx, 1, msg2, appOrderid, callback);
                            } else {
                                // Non-gift-card orders go only to cb; callback has received
                                // nothing yet.
                                cb.onOrderCreated(order);
                            }
                            return false;
                        }

                        deliverPayResult(ctx, 0, "create order fail", "", callback);
                        return false;
                    } catch (JSONException e) {
                        msg = "/createMatrixOrder fail:" + e.getMessage();
                    }
                }
                SdkLog.logInfo(msg);
                deliverPayResult(ctx, 0, "create order fail", "", callback);
                return false;
            }
        };

        HttpClient2.getClient("UniMatrixSDK").execute(r);
    }

    /**
     * Must run before any order call: it keeps the config and formats both URLs from its host and
     * app id.
     */
    public void initConfig(InitConfig p) {
        SdkLog.logDebug("initConfig:" + p);
        config = p;
        createOrderUrl = String.format("https://%s/sdk/apps/%s/users/{userid}/matrix_orders", p.getHost(), p.getAppId());
        queryOrderUrl = String.format("https://%s/sdk/apps/%s/orders/", p.getHost(), p.getAppId());
    }

    /**
     * Always hands cb a list, which is empty when the reply is missing, malformed or not code
     * 1000, so the polling callbacks run on every path.
     */
    protected void queryMatrixOrder(BaseOrder order, final ItemsCallback cb) {
        SdkLog.logDebug("query matrix order...");
        String url = queryOrderUrl + order.orderId;
        SdkLog.logDebug(String.format("/queryMatrixOrder url=%s", url));

        HttpClient2.RequestBuilder r = HttpClient2.newRequest();
        r.method = "GET";
        r.url = url;
        r.enabled = Boolean.TRUE;
        r.retryCount = 0;
        r.tag = "MATRIX_QUERYORDER_KEY";
        Map<String, String> hs = new HashMap<String, String>();
        try {
            String str2sign = "GET" + url.substring(url.indexOf(config.getHost()) + config.getHost().length());
            hs.put("X-Client-Sign", HmacUtil.hmacSha256Hex(config.getAppKey(), str2sign));
        } catch (Exception e) {
            SdkLog.logDebug("hmacSHA256Signature exception:" + e.getMessage());
        }

        if (!TextUtils.isEmpty(AuthConfig.userToken)) {
            // The query sends the token as LoginToken, while order creation uses X-Login-Token.
            hs.put("LoginToken", AuthConfig.userToken);
        }
        r.setHeaders(hs);

        r.listener = new StringMatcher() {
            @Override
            public boolean matches(String snapshot, String str) {
                String msg;
                final List<ExtendedState> list = new ArrayList<>();
                SdkLog.logDebug("/queryMatrixOrder result=" + snapshot);
                if (TextUtils.isEmpty(snapshot)) {
                    msg = "/queryMatrixOrder no response";
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(snapshot);
                        int code = jsonObject.optInt("code");
                        if (1000 == code) {
                            JSONArray orderResEntityList = jsonObject.optJSONArray("orders");
                            if (orderResEntityList != null && orderResEntityList.length() > 0) {
                                for (int i = 0; i < orderResEntityList.length(); i++) {
                                    // Entries that are not objects are skipped; missing fields
                                    // take the optXxx defaults, for example 0 for status.
                                    JSONObject json2 = orderResEntityList.optJSONObject(i);
                                    if (json2 != null) {
                                        String orderid = json2.optString("orderid");
                                        String appOrderid = json2.optString("app_orderid");
                                        int status = json2.optInt("status");
                                        int create_time = json2.optInt("create_time");
                                        double order_price = json2.optDouble("order_price");
                                        String order_currency = json2.optString("order_currency");
                                        ExtendedState record = new ExtendedState();
                                        record.appOrderId = appOrderid;
                                        record.orderId = orderid;
                                        record.value = status;
                                        record.createTime = create_time;
                                        record.orderPrice = order_price;
                                        record.orderCurrency = order_currency;
                                        list.add(record);
                                    }
                                }
                            }
                            cb.onItems(list);
                            return false;
                        }

                        cb.onItems(list);
                        return false;
                    } catch (JSONException e) {
                        msg = "/queryMatrixOrder fail:" + e.getMessage();
                    }
                }
                SdkLog.logInfo(msg);
                cb.onItems(list);
                return false;
            }
        };

        HttpClient2.getClient("UniMatrixSDK").execute(r);
    }

    /**
     * True only when both the user id and the login token are non-empty.
     */
    protected boolean isLoggedIn() {
        return !TextUtils.isEmpty(AuthConfig.userId) && !TextUtils.isEmpty(AuthConfig.userToken);
    }

    public void onStart() {

    }

    public void onStop() {

    }
}
