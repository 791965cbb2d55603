package com.obbedex.services.external.hex;

/**
 * Matrix 订单的公共字段（创建订单与查询订单共用）
 */
public class BaseOrder {
    public int code;
    public String msg;
    // matrix 订单号
    public String orderId;
    // 游戏（应用）订单号
    public String appOrderId;
    public int createTime;
    public int expiredTime;
    public double orderPrice;
    public String orderCurrency;
}
