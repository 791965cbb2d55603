/*
 * Receives one pay result code per call: 0 success, 1 canceled, 2 paying, 3 permission error, or 4
 * redirect to charge.
 */
package com.obbedex.services.external;

public interface MuMuPayCallback {
    /**
     * 支付取消
     */
    int CODE_CANCELED = 1;
    /**
     * 支付中
     */
    int CODE_PAYING = 2;
    /**
     * 用户登录等权限错误
     */
    int CODE_PERMISSION_ERR = 3;
    /**
     * 支付成功
     */
    int CODE_SUCCESS = 0;
    /**
     * 跳转充值
     */
    int CODE_TO_CHARGE = 4;

    void onFinished(int resultCode);
}
