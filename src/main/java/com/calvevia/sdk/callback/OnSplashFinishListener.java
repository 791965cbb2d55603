package com.calvevia.sdk.callback;

/**
 * 闪屏结束回调
 */
public interface OnSplashFinishListener {
    void onAction();
}
