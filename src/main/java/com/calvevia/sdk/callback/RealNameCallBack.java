package com.calvevia.sdk.callback;

/**
 * 实名认证回调
 */
public interface RealNameCallBack {
    void onResult(int code, String msg);
}
