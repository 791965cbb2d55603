/*
 * Tells the game whether the user confirmed or canceled quitting.
 */
package com.obbedex.services.external;

public interface MuMuQuitCallback {
    /**
     * 取消退出
     */
    void onCancel();

    /**
     * 确认退出
     */
    void onConfirm();
}
