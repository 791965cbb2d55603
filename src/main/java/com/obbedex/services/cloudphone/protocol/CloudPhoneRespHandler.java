/*
 * Gets an incoming response message and, unlike CloudPhoneRespCallback, has no timeout or error
 * path.
 */
package com.obbedex.services.cloudphone.protocol;

/**
 * 处理收到的响应消息。
 */
public interface CloudPhoneRespHandler {
    void onRespMsgReceived(CloudPhoneMsg msg);
}
