package com.calvevia.sdk.net;

/**
 * 网络请求结果监听器
 */
public interface BaseRequestListener {
    void onSuccess(int code, String msg, Object body);

    void onFailure(int code, String msg);
}
