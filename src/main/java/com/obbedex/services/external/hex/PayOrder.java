/*
 * BaseOrder plus the purchase extras and order info string used during payment.
 */
package com.obbedex.services.external.hex;

public class PayOrder extends BaseOrder {

    public PurchaseParams extra;
    public String orderInfo;


}
