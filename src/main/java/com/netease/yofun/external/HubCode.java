package com.netease.yofun.external;

/**
 * Result codes passed to callbacks, where 0 means success. General errors are 9000–9007, init
 * failures 9100–9102, logout reasons 9150–9155 and login sources 9160–9163.
 */
public final class HubCode {

    /**
     * Success
     */
    public static final int OK = 0;

    /**
     * Unknown error
     */
    public static final int EC_UNKONW = 9000;

    /**
     * Permission denied
     */
    public static final int EC_FAIL_PERMISSION = 9001;

    /**
     * User canceled
     */
    public static final int EC_USER_CANCEL = 9002;

    /**
     * No network
     */
    public static final int EC_NO_NETWORK = 9003;

    /**
     * Argument exception
     */
    public static final int EC_FAIL_ARGUMENT = 9004;

    /**
     * Service data error
     */
    public static final int EC_SERVICE_DATA = 9005;

    /**
     * Channel closed
     */
    public static final int EC_CHANNEL_CLOSE = 9006;

    /**
     * Business signature error
     */
    public static final int EC_SIGNATURE = 9007;

    // logout reasons

    /**
     * By SDK Api
     */
    public static final int EC_LOGOUT_SDK_API_CALLED = 9151;

    /**
     * When user switch account via SDK ui
     */
    public static final int EC_LOGOUT_USER_SWITCH_ACCOUNT_VIA_SDK_UI = 9153;

    /**
     * When user logout via SDK ui
     */
    public static final int EC_LOGOUT_USER_LOGOUT_VIA_SDK_UI = 9154;

    /**
     * When token is invalid
     */
    public static final int EC_LOGOUT_TOKEN_INVALID = 9155;

    /**
     * 未知
     */
    public static final int EC_LOGOUT_UNKNOWN = 9150;

    /**
     * 防沉迷
     */
    public static final int EC_LOGOUT_CHILD_DEFEND = 9152;

    // login source codes

    public static final int SOURCE_LOGIN_CODE_UNKNOWN = 9160;

    /**
     * Login source codes tell where a login came from. They are not errors.
     */
    public static final int SOURCE_LOGIN_CODE_SDK_UI = 9161;

    public static final int SOURCE_LOGIN_CODE_TOKEN = 9162;

    public static final int SOURCE_LOGIN_CODE_SWITCH_ACCOUNT = 9163;


    ///////////////////////// Init Error Code /////////////////////////////

    public static final class Init {
        /**
         * Equal to the top-level OK, so either constant can be checked.
         */
        public static final int OK = 0;

        /**
         * 初始化失败
         */
        public static final int EC_INIT_FAIL = 9100;

        /**
         * 渠道初始化失败
         */
        public static final int EC_INIT_FAIL_CHANNEL = 9101;

        /**
         * 隐私未同意，无法初始化sdk
         */
        public static final int EC_INIT_FAIL_PRIVACY = 9102;
    }


    ///////////////////////// Login Error Code /////////////////////////////

    public static final class Login {
        public static final int OK = 0;

        /**
         * Aliases of the top-level values: EC_FAIL equals EC_UNKONW (9000) and EC_FAIL_NET equals
         * EC_NO_NETWORK (9003). Either name matches the same callback code.
         */
        public static final int EC_FAIL = 9000;
        public static final int EC_USER_CANCEL = 9002;
        public static final int EC_FAIL_NET = 9003;

        /**
         * 渠道被关闭
         */
        public static final int EC_CHANNEL_CLOSE = 9006;

        /**
         * 签名失败
         */
        public static final int EC_SIGNATURE = 9007;
    }

    //////////////////////// Pay Error Code ///////////////////////////////

    public static final class Pay {
        public static final int OK = 0;

        /**
         * Like Login, these share their numbers with the top-level codes of the same meaning.
         */
        public static final int EC_FAIL = 9000;
        public static final int EC_USER_CANCEL = 9002;
        public static final int EC_FAIL_NET = 9003;
        public static final int EC_FAIL_ARGUMENT = 9004;
        public static final int EC_CHANNEL_CLOSE = 9006;
    }

}
