package com.obbedex.services.external.hex;

/**
 * 支付渠道回调接口
 */
public interface ChannelListCallback {
    /**
     * 获取支付渠道列表回调
     *
     * @param code     返回码
     * @param msg      返回消息
     * @param channels 支付渠道列表
     */
    void initCallBack(int code, String msg, PayChannel[] channels);
}
