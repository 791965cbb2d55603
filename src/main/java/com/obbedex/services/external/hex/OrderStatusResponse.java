/*
 * Describes a pay-status response: the offered pay methods, the account coin balance, the key of
 * the default method, and whether a recharge activity exists. PayMethodItem holds one method's
 * key, label, name, enabled flag and reason. Its constants name the key strings the client knows
 * about.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderStatusResponse extends BaseResponse {

    /**
     * 当前可选的充值方式
     */
    @JsonField
    @FieldAlias(value = "items")
    public ArrayList<PayMethodItem> items;

    /**
     * 当前的账号余额
     */
    @JsonField
    @FieldAlias(value = "coin_balance")
    public int coinBalance;

    /**
     * 本次充值最默认的方式
     */
    @JsonField
    @FieldAlias(value = "default_method_key")
    public String defaultChoice;

    /**
     * A primitive boolean, so it reads false unless something sets it.
     */
    @JsonField
    @FieldAlias(value = "has_recharge_activity")
    public boolean hasRechargeActivity;

    public static class PayMethodItem {
        /**
         * 支付宝钱包
         */
        public static final String KEY_ALIPAY_APP = "payment_alipay_app";

        /**
         * 支付宝扫码
         */
        public static final String KEY_ALIPAY_QRCODE = "payment_alipay_qrcode";

        /**
         * 微信扫码
         */
        public static final String KEY_WEIXIN_QR_CODE = "payment_weixin_qrcode";

        /**
         * 微信扫码(h5页面)
         */
        public static final String KEY_WEIXIN_H5 = "payment_weixin_h5";

        /**
         * QQ钱包
         */
        public static final String KEY_QQ_APP = "payment_qq_app";

        /**
         * QQ扫码
         */
        public static final String KEY_QQ_QR_CODE = "payment_qq_qrcoe";

        /**
         * SDK 的平台币
         */
        public static final String KEY_SDK_COIN = "payment_sdk_coin";

        /**
         * Five of the seven key constants are listed. KEY_QQ_APP and KEY_QQ_QR_CODE are defined
         * but left out, so contains returns false for them.
         */
        public static final List<String> SUPPORTED_PAY_METHOD;

        static {
            // Arrays.asList gives a fixed-size list: set works, but add or remove throws
            // UnsupportedOperationException.
            SUPPORTED_PAY_METHOD = Arrays.asList(
                    KEY_ALIPAY_APP, KEY_ALIPAY_QRCODE,
                    KEY_WEIXIN_QR_CODE, KEY_WEIXIN_H5,
                    KEY_SDK_COIN
            );
        }

        /**
         * Holds the method's key string; nothing in this class checks it against the KEY_
         * constants or SUPPORTED_PAY_METHOD.
         */
        @JsonField
        @FieldAlias(value = "key")
        public String key;

        @JsonField
        @FieldAlias(value = "label")
        public String label;

        /**
         * true : 当前方式可用
         */
        @JsonField
        @FieldAlias(value = "enabled")
        public boolean enabled;

        @JsonField
        @FieldAlias(value = "reason")
        public String reason;

        @JsonField
        @FieldAlias(value = "name")
        public String name;
    }
}
