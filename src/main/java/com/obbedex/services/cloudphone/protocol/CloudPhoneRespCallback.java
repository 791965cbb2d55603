/*
 * Gets the result of a request sent with a callback: the reply message, a timeout, or an error
 * text.
 */
package com.obbedex.services.cloudphone.protocol;

/**
 * 请求-响应回调接口（面向上层调用方）。
 */
public interface CloudPhoneRespCallback {
    void onRespMsgReceived(CloudPhoneMsg msg);

    void onTimeout();

    void onError(String message);
}
