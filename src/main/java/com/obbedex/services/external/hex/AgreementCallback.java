package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Handler;

/**
 * 登录页宿主（LaunchManager）：协议勾选状态、关闭登录页、线程与返回栈
 */
public interface AgreementCallback {

    Handler getIoHandler();

    Handler getMainHandler();

    void setResultCode(int resultCode);

    int getResultCode();

    /** 关闭登录页（取消登录） */
    void onCancel(Activity activity);

    /** 协议是否已勾选 */
    boolean isFinished();

    void setFinished(boolean finished);

    /** 登录页返回栈中的页面数 */
    int getBackStackCount();

    /** 同步已保存账号数量 */
    void updateAccountCount(int count);

    default Handler getHandler() {
        return getIoHandler();
    }

    default Handler getUiHandler() {
        return getMainHandler();
    }

    default void close(Activity activity) {
        onCancel(activity);
    }

    default void closePage(Activity activity) {
        onCancel(activity);
    }

    default void onCloseClick(Activity activity) {
        onCancel(activity);
    }

    default void onCloseClicked(Activity activity) {
        onCancel(activity);
    }

    default boolean isAgreed() {
        return isFinished();
    }

    default boolean isAccepted() {
        return isFinished();
    }

    default boolean isProtocolChecked() {
        return isFinished();
    }

    default boolean isAgreementChecked() {
        return isFinished();
    }

    default void setAgreementChecked(boolean checked) {
        setFinished(checked);
    }

    default void setProtocolChecked(boolean checked) {
        setFinished(checked);
    }

    default void onAgreed(boolean checked) {
        setFinished(checked);
    }
}
