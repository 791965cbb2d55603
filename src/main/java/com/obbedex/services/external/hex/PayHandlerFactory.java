/*
 * Keeps one shared handler per provider and maps payment channels onto them: both Ali channels
 * share one instance, both Weixin channels another, and any other channel gets null. reset()
 * clears both, so the next lookup builds fresh instances.
 */
package com.obbedex.services.external.hex;

/**
 * 支付模块工厂
 * 提供支付模块实例管理能力
 */
public class PayHandlerFactory {
    private static BasePayment aliPayHandler = new AliPayHandler();
    private static BasePayment wxPayHandler = new WeixinPayChannel();

    /**
     * @brief
     * 获取支付模块
     * @param payChannel 支付渠道
     */
    public static BasePayment getPayHandler(PayChannel payChannel){
        // A null channel throws NullPointerException here, since switching on an enum dereferences
        // it.
        switch (payChannel){
            //支付宝支付
            case ALIAPPPAY:
            case ALISUPERQRPAY:
                if(aliPayHandler == null){
                    aliPayHandler = new AliPayHandler();
                }
                return aliPayHandler;
            //微信支付
            case WEIXINQRPAY:
            case WEIXINH5PAY:
                if(wxPayHandler == null){
                    wxPayHandler = new WeixinPayChannel();
                }
                return wxPayHandler;
            default:
                return null;
        }
    }

    /**
     * 重置提供商支付模块
     * 即使用的时候如果有，就使用之前加载过的，并没有动态切换
     */
    public static void reset() {
        aliPayHandler = null;
        wxPayHandler = null;
    }
}
