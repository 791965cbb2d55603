package com.calvevia.sdk.request;

import java.util.Map;

/**
 * 请求接口：设置地址后发送参数，结果由 ResultCallback 返回
 */
public interface BaseRequest<T> {

    void setUrl(String url);

    void send(Map<String, Object> params, ResultCallback<T> callback);

    interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailure(int code, String msg);
    }
}
