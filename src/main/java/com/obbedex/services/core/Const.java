/*
 * Shared constants for the payment and page-launch code. They cover display labels for pay
 * methods, a local pay-channel enum with two-way mapping to the external hex PayChannel, Bundle
 * and argument key names, integer codes for launch types, pay types and page origins, and a
 * QR-code result callback. The five non-UNKNOWN local channels map one-to-one onto five external
 * values, and any other input makes either converter throw.
 */
package com.obbedex.services.core;

public class Const {
    /**
     * Label strings returned by PayChannel.getTitle and getName; PAY_METHOD_UNKNOWN is the
     * fallback for any channel without a label of its own.
     */
    public static final String PAY_METHOD_ALIPAY = "支付宝";
    public static final String PAY_METHOD_WECHAT = "微信";
    public static final String PAY_METHOD_ALIPAY_QRCODE = "支付宝扫码";
    public static final String PAY_METHOD_WECHAT_QRCODE = "微信扫码";
    public static final String PAY_METHOD_UNKNOWN = "支付";

    /**
     * Local pay channels; UNKNOWN has no external counterpart, so toSDKChannel throws on it and
     * toLocalChannel never returns it.
     */
    public enum PayChannel {
        UNKNOWN,
        ALIPAY,
        ALIPAY_QR_CODE,
        WEIXIN_QR_CODE,
        WEIXIN_H5,
        SDK_COIN;

        /**
         * The title keeps QR variants distinct: ALIPAY_QR_CODE gives PAY_METHOD_ALIPAY_QRCODE,
         * while UNKNOWN and SDK_COIN both fall to default and give PAY_METHOD_UNKNOWN.
         */
        public String getTitle() {
            switch (this) {
                case ALIPAY_QR_CODE: return PAY_METHOD_ALIPAY_QRCODE;
                case ALIPAY: return PAY_METHOD_ALIPAY;
                case WEIXIN_H5: return PAY_METHOD_WECHAT;
                case WEIXIN_QR_CODE: return PAY_METHOD_WECHAT_QRCODE;
                default: return PAY_METHOD_UNKNOWN;
            }
        }

        /**
         * The name folds each provider's variants together, e.g. ALIPAY_QR_CODE and ALIPAY both
         * give PAY_METHOD_ALIPAY; SDK_COIN again gets PAY_METHOD_UNKNOWN.
         */
        public String getName() {
            switch (this) {
                case ALIPAY_QR_CODE:
                case ALIPAY:
                    return PAY_METHOD_ALIPAY;
                case WEIXIN_QR_CODE:
                case WEIXIN_H5:
                    return PAY_METHOD_WECHAT;
                default:
                    return PAY_METHOD_UNKNOWN;
            }
        }

    }

    /**
     * Reference comparisons over five external values; any other value, including null, reaches
     * the throw below as an unchecked RuntimeException.
     */
    public static PayChannel toLocalChannel(com.obbedex.services.external.hex.PayChannel sdkChannel) {
        if (sdkChannel == com.obbedex.services.external.hex.PayChannel.ALIAPPPAY) {
            return PayChannel.ALIPAY;
        } else if (sdkChannel == com.obbedex.services.external.hex.PayChannel.ALISUPERQRPAY) {
            return PayChannel.ALIPAY_QR_CODE;
        } else if (sdkChannel == com.obbedex.services.external.hex.PayChannel.WEIXINQRPAY) {
            return PayChannel.WEIXIN_QR_CODE;
        } else if (sdkChannel == com.obbedex.services.external.hex.PayChannel.WEIXINH5PAY) {
            return PayChannel.WEIXIN_H5;
        } else if (sdkChannel == com.obbedex.services.external.hex.PayChannel.SDKCOINPAY) {
            return PayChannel.SDK_COIN;
        }
        throw new RuntimeException("not valid pay channel");
    }

    /**
     * Inverse of toLocalChannel for the same five pairs, so converting one way and back returns
     * the input; UNKNOWN or null throws.
     */
    public static com.obbedex.services.external.hex.PayChannel toSDKChannel(PayChannel channel) {
        if (channel == PayChannel.ALIPAY) {
            return com.obbedex.services.external.hex.PayChannel.ALIAPPPAY;
        } else if (channel == PayChannel.ALIPAY_QR_CODE) {
            return com.obbedex.services.external.hex.PayChannel.ALISUPERQRPAY;
        } else if (channel == PayChannel.WEIXIN_QR_CODE) {
            return com.obbedex.services.external.hex.PayChannel.WEIXINQRPAY;
        } else if (channel == PayChannel.WEIXIN_H5) {
            return com.obbedex.services.external.hex.PayChannel.WEIXINH5PAY;
        } else if (channel == PayChannel.SDK_COIN) {
            return com.obbedex.services.external.hex.PayChannel.SDKCOINPAY;
        }
        throw new RuntimeException("not valid pay channel");
    }

    /**
     * Keys into fragment argument Bundles; PARAM_CLASSNAME carries the provider class name that
     * GeneralLifecycleFragment instantiates.
     */
    public static final class Param {
        public static final String PARAM_CLASSNAME = "classname";
        public static final String PARAM_DATA = "data";
        public static final String PARAM_TYPE = "type";
        public static final String PARAM_ID = "id";
        public static final String PARAM_CANCELABLE = "cancelable";
        public static final String PARAM_URL = "url";
    }

    /**
     * Integer launch codes; INVALID is -1, so it cannot collide with the positive codes 1 to 7.
     */
    public static class LaunchType {
        public static final int INVALID = -1;
        public static final int LOGIN = 1;
        public static final int PAY = 2;
        public static final int USER_CENTER = 3;
        public static final int QUIT = 4;
        public static final int SETTING = 5;
        public static final int MESSAGE = 6;
        public static final int PRIVACY = 7;
    }

    public static class PayType {
        public static final int OLD_CONSUME = 0;
        public static final int NEW_CONSUME = 1;
        public static final int CHARGE_SDK_COIN = 2;
    }

    /**
     * String keys for payment arguments; each value is the lower-case form of its constant name
     * except PAY_GOODS_TYPE, whose key is goods_type.
     */
    public static class PayArgs {
        public static final String APP_ORDER_ID = "app_order_id";
        public static final String SERVER_ID = "server_id";
        public static final String ROLE_ID = "role_id";
        public static final String PRODUCT_ID = "product_id";
        public static final String PRODUCT_NAME = "product_name";
        public static final String CALLBACK_URL = "callback_url";
        public static final String PAY_RESULT_TITLE = "pay_result_title";
        public static final String PAY_RESULT_CONTENT = "pay_result_content";
        public static final String PAY_COIN = "pay_coin";
        public static final String FREE_COIN = "free_coin";
        public static final String COIN_BALANCE = "coin_balance";
        public static final String CUSTOM_DATA = "custom_data";
        public static final String CUSTOM_OTHER_DATA = "custom_other_data";
        public static final String CUSTOM_RECHARGE_AMOUNT = "custom_recharge_amount";
        public static final String PRICE = "price";
        public static final String PAY_GOODS_TYPE = "goods_type";
        public static final String PAY_TYPE = "pay_type";
    }

    public static class UserInfoFromPage {
        public static final int FROM_USER_CENTER_PAGE = 0;
        public static final int FROM_OTHER_PAGE = 1;
    }

    /**
     * Result callback for a QR-code request: onSuccess carries the code string and onFailed
     * carries nothing.
     */
    public interface QrCodeCallBack {
        void onSuccess(String code);

        void onFailed();
    }
}
