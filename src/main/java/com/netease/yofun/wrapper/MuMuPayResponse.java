/*
 * Holds the order returned by the create-order request in PackInApiImpl.pay. The @Expose and
 * @SerializedName annotations let the network layer map the snake_case JSON keys onto these
 * fields, and the getters supply the arguments of MuMuApi.pay.
 */
package com.netease.yofun.wrapper;

import com.netease.yofun.network.annotation.Expose;
import com.netease.yofun.network.annotation.SerializedName;
import com.netease.yofun.network.data.PayResponse;

public class MuMuPayResponse extends PayResponse {
    /**
     * Prices are integers in fen, hundredths of the currency unit. pay divides actualPrice by
     * 100.0 before passing it on, so 1990 becomes the string "19.9".
     */
    @Expose
    @SerializedName("order_price")
    private int orderPrice;  // 订单价格，单位:分
    @Expose
    @SerializedName("actual_price")
    private int actualPrice; // 实际要支付的价格，单位:分
    /**
     * Passed to MuMuApi.pay as the order identifier.
     */
    @Expose
    @SerializedName("app_order_id")
    private String appOrderId;
    @Expose
    @SerializedName("product_id")
    private String productId;
    @Expose
    @SerializedName("product_name")
    private String productName;
    @Expose
    @SerializedName("product_price")
    private int productPrice; // 商品价格
    /**
     * Passed through unchanged as the callback URL argument of MuMuApi.pay.
     */
    @Expose
    @SerializedName("callback_url")
    private String callbackUrl;

    public int getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(int orderPrice) {
        this.orderPrice = orderPrice;
    }

    public int getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(int actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getAppOrderId() {
        return appOrderId;
    }

    public void setAppOrderId(String appOrderId) {
        this.appOrderId = appOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
