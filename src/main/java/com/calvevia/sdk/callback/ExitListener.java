package com.calvevia.sdk.callback;

/**
 * 退出游戏回调
 */
public interface ExitListener {
    void onConfirm();

    void onCancel();
}
