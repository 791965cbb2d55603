package com.calvevia.sdk.net;

/**
 * 网络请求结果，成功时 body 为服务器返回的字符串
 */
public abstract class Response implements BaseRequestListener {
    public Response() {
    }
}
