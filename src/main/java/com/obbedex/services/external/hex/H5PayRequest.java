/*
 * Turns a URI's query string into a payment request. The constructor reads sixteen named query
 * parameters into public String fields and copies three of them into a Bundle. Values stay as
 * strings, so price, coin counts and balances are neither parsed nor checked here. A parameter
 * missing from the URI leaves its field null.
 */
package com.obbedex.services.external.hex;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class H5PayRequest {

    public String appOrderId;

    /**
     * 游戏内商品 id
     */
    public String productId;

    public String productName;

    /**
     * 商品价格
     */
    public String price;

    /**
     * 回调地址
     */
    public String callbackUrl;

    /**
     * 游戏定制字段
     */
    public String customData;

    public String roleId;

    public String serverId;

    /**
     * 跳转第三方支付的类型 可选
     */
    public String payType;

    /**
     * 游戏币在第三方支付时，游戏币的数量
     */
    public String payCoin;

    /**
     * 赠送的平台币个数 可选
     */
    public String freeCoin;

    /**
     * 游戏内余额 可选
     */
    public String coinBalance;

    /**
     * 自定义充值金额 可选
     */
    public String customRechargeAmount;

    public String payResultTitle;

    public String payResultContent;

    public String goodsType;

    /**
     * Holds only the pay_result_title, pay_result_content and goods_type entries, under the same
     * keys as the query parameters. It is never null once the constructor has finished.
     */
    public Bundle extras;

    /**
     * uri must be non-null, because the first step calls getQueryParameter on it.
     */
    public H5PayRequest(Uri uri) {
        appOrderId = uri.getQueryParameter("app_order_id");
        productId = uri.getQueryParameter("product_id");
        productName = uri.getQueryParameter("product_name");
        price = uri.getQueryParameter("price");
        callbackUrl = uri.getQueryParameter("callback_url");
        customData = uri.getQueryParameter("custom_data");
        serverId = uri.getQueryParameter("server_id");
        roleId = uri.getQueryParameter("role_id");
        payType = uri.getQueryParameter("pay_type");
        payCoin = uri.getQueryParameter("pay_coin");
        freeCoin = uri.getQueryParameter("free_coin");
        coinBalance = uri.getQueryParameter("coin_balance");
        customRechargeAmount = uri.getQueryParameter("custom_recharge_amount");
        payResultTitle = uri.getQueryParameter("pay_result_title");
        payResultContent = uri.getQueryParameter("pay_result_content");
        goodsType = uri.getQueryParameter("goods_type");
        // Goes through Logger2.debugObjects, so it prints only when detail logging is on. format
        // joins the two arguments as "H5PayRequest >> onJsPrompt: ... >> ".
        Logger2.debugObjects("H5PayRequest", "onJsPrompt: coinBalance = " + coinBalance + "   customRechargeAmount = " + customRechargeAmount);
        //带入Bundle 对象
        extras = new Bundle();
        // TextUtils.isEmpty is true for both null and "". A URI with "pay_result_title=" therefore
        // sets payResultTitle to "" but adds no Bundle entry.
        if (!TextUtils.isEmpty(payResultTitle)) {
            extras.putString("pay_result_title", payResultTitle);
        }
        if (!TextUtils.isEmpty(payResultContent)) {
            extras.putString("pay_result_content", payResultContent);
        }
        if (!TextUtils.isEmpty(goodsType)) {
            extras.putString("goods_type", goodsType);
        }
    }
}
