/*
 * Holds the string constants used to build analytics event payloads: four event-type values, plus
 * map key names in the nested Key interface. PackInApiImpl.uploadGameEventInfo picks one of the
 * event-type values and fills a map under these keys before handing it to MuMuApi.uploadGameEvent.
 */
package com.netease.yofun.wrapper;

public class MuMuAnalysis {
    /**
     * Event-type values, each written under both the type and event_type keys; ROLE_REPORT is the
     * fallback for any game event type that has no value of its own.
     */
    public static final String ROLE_REPORT = "role_report";
    public static final String ROLE_LOGIN_SUCCESS = "role_login_success";
    public static final String ROLE_CREATE_SUCCESS = "role_create_success";
    public static final String ROLE_UPGRADE = "role_upgrade";

    /**
     * Interface fields are implicitly public static final, so these are compile-time constants;
     * the interface itself is package-private, so only code in this package can name them.
     */
    interface Key {
        String APP_NAME = "app_name";
        String APP_ID = "app_id";
        String SDK_VER = "sdk_ver";
        String MUMU_UUID = "mumu_uuid";      //用户id
        String PACKAGE_NAME = "package_name";      //游戏包名
        String APP_VER = "app_ver";
        String SDK_CHANNEL = "sdk_channel"; //渠道
        String DEVICE_MODEL = "device_model"; //设备型号
        String IMEI = "imei";
        String OS_VER = "os_ver";
        String NETWORK = "network";
        String SN = "sn";
        String OS_NAME = "os_name";
        String MAC_ADDR = "mac_addr";
        String IP = "ip";
        String SERVER = "server";
        String PROJECT = "project";
        String ANDROID_ID = "android_id";
        String LOCAITION = "locaition";
        String UDID = "udid";
        String EVENT_TYPE = "event_type";
        String LOGTIME = "logtime";
        String PAYMENT_RESULT_CODE = "payment_result_code"; //支付状态码
        String PAY_ORDER_ID = "payment_order_id";
        String PRODUCT_ID = "product_id";
        String PRODUCT_NAME = "product_name";

        /**
         * Role and server keys, each filled from the matching GameEventInfo getter in
         * uploadGameEventInfo.
         */
        String ROLE_LEVEL = "role_level";
        String ROLE_ID = "role_id";
        String ROLE_NAME = "role_name";
        String SERVER_ID = "server_id";
        String SERVER_NAME = "server_name";
        String ROLE_TYPE = "role_type";
        String PARTY_NAME = "party_name";
        String POWER_NUM = "power_num";
        String GAME_MONEY = "game_money";
        String ACCOUNT_ID = "account_id";
        String GAME_VIP_LEVEL = "game_vip_level";

        String ONLINE_TIME = "online_time";

        String POPUP_ID = "popup_id";
        String POPUP_USERCENTER = "popup_usercenter";
        String POPUP_COPY = "popup_copy";
        String POPUP_URL = "popup_url";
        String BUBBLE_TYPE = "bubble_type";


        String CURRENCY = "currency";
        String CASH = "cash";
        String UPGRADE_MD5 = "upgrade_md5";     //更新MD5
        String UPGRADE_VER = "upgrade_ver";     //更新版本
        String UPGRADE_URL = "upgrade_url";    //更新地址
        String UPGRADE_SIZE = "upgrade_size"; //更新包大小

        /**
         * TYPE carries the same event-type value as EVENT_TYPE in every uploaded event.
         */
        String TYPE = "type";
        String BY_COIN_PRODUCT_ID = "by_coin_product_id";
        String BY_COIN_PRODUCT_NAME = "by_coin_product_name";
        String BY_COIN_PRODUCT_PRICE = "by_coin_product_price";
        String COIN_LEVEL_ID = "coin_level_id";
        String SOURCE = "source";

        // 事件额外数据键的前缀
        String EXTRA_DATA = "extra_";
    }

}
