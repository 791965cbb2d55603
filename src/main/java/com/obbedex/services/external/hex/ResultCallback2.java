package com.obbedex.services.external.hex;

/**
 * 网络请求结果回调
 */
public interface ResultCallback2<T> {
    void onFinish(T result);

    void onException(Exception e);
}
