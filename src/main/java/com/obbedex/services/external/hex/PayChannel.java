package com.obbedex.services.external.hex;

/**
 * 支付渠道
 */
public enum PayChannel {
    // 支付宝 app 支付
    ALIAPPPAY,
    // 支付宝扫码支付
    ALISUPERQRPAY,
    // 微信扫码支付
    WEIXINQRPAY,
    // 微信 h5 支付
    WEIXINH5PAY,
    // 平台币支付
    SDKCOINPAY;

    /**
     * 渠道对应的 pay_method：支付宝 alipay，其余 weixinpay
     */
    public static String getPayMethod(PayChannel channel) {
        if (channel == ALIAPPPAY || channel == ALISUPERQRPAY) {
            return "alipay";
        }
        return "weixinpay";
    }
}
