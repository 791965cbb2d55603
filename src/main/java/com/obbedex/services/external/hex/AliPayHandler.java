/*
 * Handles Alipay payments for two channels after createMatrixOrder produces an order: in-app
 * payment and QR payment. App payment first tries MPayBridgeImpl and falls back to the Alipay
 * SDK's PayTask on a worker thread; the SDK status is then mapped to an int code and delivered on
 * the UI thread. QR payment either renders the order info as a bitmap or, when a Condition is
 * given, returns the order info text with code 4 and starts status polling. handleQrPay keeps its
 * order in pendingOrder so startPayment can run the QR flow again without a new order.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.obbedex.services.core.MPayBridgeImpl;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝支付类
 */

public class AliPayHandler extends BasePayment {


    /**
     * Set after the first onResult2, so the init result is delivered at most once per instance.
     */
    private boolean initialized = false;

    /**
     * Written only by handleQrPay. startPayment returns without acting while this is null.
     */
    private PayOrder pendingOrder;

    /**
     * context must be an Activity, because both PayTask and the UI-thread post cast it.
     */
    private void startAliPay(Context context, PayOrder payOrder, PayCallback payCallback) {
        if (MPayBridgeImpl.isSupport()) {
            try {
                JSONObject arguments = new JSONObject();
                arguments.put("m", "payAli");
                arguments.put("order", payOrder.orderInfo);
                // If the bridge accepts the request (true), its result arrives later through
                // AliPayResultCallback. A false return or any throwable falls through to the SDK
                // path below.
                boolean execute = MPayBridgeImpl.execute(arguments.toString(), new AliPayResultCallback(this, context, payCallback));
                if (execute) {
                    return;
                }
            } catch (Throwable e) {
                Logger2.logError(e);
            }
        }
        // payV2 blocks until the payment flow ends, so it runs on a new thread and posts its
        // result back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) context);
                SdkLog.logDebug("orderResEntity.orderInfo:" + payOrder.orderInfo);
                Map<String, String> result = alipay.payV2(payOrder.orderInfo, true);
                SdkLog.logDebug("alipay.pay:" + result.toString());
                notifyAliPayResult(context, payCallback, result);
            }
        }).start();
    }

    private void notifyAliPayResult(Context context, PayCallback payCallback, Map<String, String> result) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayResult2 payResult = new PayResult2(result);
                payResult.parse();
                String resultStatus = payResult.getResultStatus();
                // Status strings map to result codes as follows: "9000" gives 1, "8000" gives 2,
                // "6001" gives 3, and anything else, including null, gives 0. The parsed result's
                // toString is passed as the message.
                if (TextUtils.equals(resultStatus, "9000")) {
                    deliverPayResult(context, 1, payResult.toString(), "", payCallback);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    deliverPayResult(context, 2, payResult.toString(), "", payCallback);
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    deliverPayResult(context, 3, payResult.toString(), "", payCallback);
                } else {
                    deliverPayResult(context, 0, payResult.toString(), "", payCallback);
                }
            }
        });
    }

    private void generateQrImage(Context context, PayOrder payOrder, PayCallback payCallback) {
        if (TextUtils.isEmpty(payOrder.orderInfo)) {
            SdkLog.logInfo("生成二维码失败");
            deliverPayResult(context, 0, "生成二维码失败", "", payCallback);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The bitmap defaults to 200×200. "width" and "height" in the extra's JSON
                // override it, and malformed JSON keeps the defaults. For example, extra
                // {"width":300} yields 300×200.
                int width = 200;
                int height = 200;
                PurchaseParams purchaseParams = payOrder.extra;
                if (purchaseParams != null) {
                    String extra = purchaseParams.getExtra();
                    if (!TextUtils.isEmpty(extra)) {
                        try {
                            JSONObject extraJson = new JSONObject(extra);
                            width = extraJson.optInt("width", width);
                            height = extraJson.optInt("height", height);
                        } catch (JSONException e) {
                        }
                    }
                }
                try {
                    // Both showQrCode and deliverPayResult are called from this worker thread, not
                    // the UI thread.
                    Bitmap generate = QrCodeGenerator.createQrCodeBitmap(payOrder.orderInfo, width, height);
                    if (generate != null) {
                        showQrCode(context, generate, payOrder, payCallback);
                        return;
                    } else {
                        SdkLog.logInfo("获取数据，生成二维码图片失败");
                        deliverPayResult(context, 0, "获取数据，生成二维码图片失败", "", payCallback);
                        return;
                    }
                } catch (Exception e2) {
                    SdkLog.logInfo("获取二维码图片失败：" + e2.getMessage());
                    deliverPayResult(context, 0, "获取二维码图片失败", "", payCallback);
                    return;
                }
            }
        }).start();
    }

    private void handleQrPay(Context context, PayOrder payOrder, PayCallback payCallback, Condition condition) {
        if (payOrder == null) {
            // A null order is reported through notifyPayResult, unlike the other failures here,
            // which use deliverPayResult.
            notifyPayResult(context, 0, "未知错误", payCallback);
            return;
        } else if (TextUtils.isEmpty(payOrder.orderInfo)) {
            SdkLog.logInfo("生成二维码失败");
            deliverPayResult(context, 0, "生成二维码失败", "", payCallback);
            return;
        }

        pendingOrder = payOrder;
        String detail = payOrder.orderInfo;
        // 用 extra 中的二维码尺寸替换 orderInfo 里的 picSize 参数
        if (payOrder.extra != null && detail.contains("picSize=") && detail.lastIndexOf("picSize=") + 8 + 1 <= detail.length()) {
            // Takes the 9-character slice made of the last "picSize=" plus the one character after
            // it. For example, "a=1&picSize=5" yields "picSize=5", which becomes "picSize=" plus
            // getQrPicSize(). String.replace swaps every equal occurrence. The length check
            // guarantees that one character exists.
            String reserOldSize = detail.substring(detail.lastIndexOf("picSize="), detail.lastIndexOf("picSize=") + 8 + 1);
            String newDetail = detail.replace(reserOldSize, "picSize=" + payOrder.extra.getQrPicSize());
            detail = newDetail;
            SdkLog.logDebug("orderInfo:" + newDetail);
        }

        // Code 4 carries the possibly rewritten order info as its extra data. Status polling
        // starts only after this delivery.
        deliverPayResult(context, 4, "获取二维码信息成功", detail, payCallback);

        startStatusPolling(context, payOrder, payCallback, condition);
    }

    @Override
    public void startPayment(Context context, PayChannel channel, PayCallback callback, Condition condition) {
        // Reuses the order last saved by handleQrPay. Only ALISUPERQRPAY acts here, and without a
        // Condition it takes the bitmap path.
        if (channel == null) {
            return;
        } else if (pendingOrder == null) {
            return;
        }
        if (channel == PayChannel.ALISUPERQRPAY) {
            if (condition == null) {
                SdkLog.logDebug("aliQrPay...");
                generateQrImage(context, pendingOrder, callback);
                return;
            }
            SdkLog.logDebug("aliQrPayByCall...");
            handleQrPay(context, pendingOrder, callback, condition);
        }
    }


    @Override
    public void onRequest(Context context, PayChannel channel, String itemName, double price, String itemDesc, String gameOrderNumber, String productId, PurchaseParams extra, PayCallback callback, Condition condition) {
        // The channel is routed only after the order exists. Channels other than ALIAPPPAY and
        // ALISUPERQRPAY match no case and do nothing.
        createMatrixOrder(context, channel, itemName, price, itemDesc, gameOrderNumber, productId, extra, callback, new OrderCallback() {
            @Override
            public void onOrderCreated(PayOrder order) {
                switch (channel) {
                    case ALIAPPPAY:
                        startAliPay(context, order, callback);
                        break;
                    case ALISUPERQRPAY:
                        if (condition == null) {
                            SdkLog.logDebug("aliQrPay...");
                            generateQrImage(context, order, callback);
                            break;
                        }
                        SdkLog.logDebug("aliQrPayByCall...");
                        handleQrPay(context, order, callback, condition);
                        break;
                }
            }
        });
    }

    @Override
    public void onResult2(Context context, ChannelListCallback channelListCallback) {
        // The first call always reports success (code 1) with no channel data. Later calls return
        // at once.
        if (initialized) {
            return;
        }
        SdkLog.logDebug("alipay init callback, code:1");
        deliverInitResult(context, 1, "", null, channelListCallback);
        initialized = true;
    }

}
