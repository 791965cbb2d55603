package com.obbedex.services.external.hex;

/**
 * 支付回调接口
 */
public interface PayCallback {
  /**
   * 支付结果回调接口
   * @param retCode 状态码
   * @param message 状态信息
   * @param orderNo 支付订单号
   */
  public void onResult(int retCode, String message, String orderNo);
}
