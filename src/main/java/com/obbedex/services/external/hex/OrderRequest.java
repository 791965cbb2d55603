package com.obbedex.services.external.hex;

import org.json.JSONArray;

/**
 * 支付挽留：关闭支付页前询问 order/payment/retention 是否有挽留优惠
 */
public class OrderRequest {

    public static void requestRetention(PayContext ctx, int payType, ResultCallback2<? super RetentionInfo> callback) {
        PayContext.OrderInfo order = ctx != null ? ctx.getOrder() : null;
        if (order == null) {
            callback.onException(new IllegalStateException("no order"));
            return;
        }
        String couponId = null;
        if (ctx.getPayMode() == 0 && ctx.getAppliedCoupon() != null) {
            couponId = ctx.getAppliedCoupon().getCouponId();
        }
        JSONArray giftCards = ctx.getPayMode() == 3 ? PaymentUtils.buildGiftCardJson(ctx) : null;
        HttpApi http = HttpApi.getInstance();
        http.api.retainPayment(http.cv(), http.ci(), http.appId(), http.subChannel(), http.deviceId(), http.token(),
                order.orderId, couponId, order.priceInFen, http.sceneType(), payType, ctx.getPayMethodName(),
                giftCards != null ? giftCards.toString() : null).subscribe(callback);
    }

    public static void fetchRetention(PayContext ctx, int payType, ResultCallback2<? super RetentionInfo> callback) {
        requestRetention(ctx, payType, callback);
    }
}
