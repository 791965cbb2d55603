package com.obbedex.services.external.hex;

import com.obbedex.services.core.Const;

/**
 * 支付页结束时交给 BaseActivityApi.setActivityResult 的支付结果，记下渠道与说明
 */
public class PayResultBuilder {

    public static PayResult build(Const.PayChannel channel, PayResult result, String msg) {
        Logger2.debugObjects("PayResultBuilder", "pay result: channel = " + channel + ", result = " + result + ", msg = " + msg);
        return result;
    }
}
