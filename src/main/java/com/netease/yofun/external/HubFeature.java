/*
 * Feature-switch names with the values OP_ON "1" and OP_OFF "0", forming name/value pairs for
 * HubApi.setClientFeature.
 */
package com.netease.yofun.external;

/**
 * 用于SDK中各个功能的开关
 *
 */
public class HubFeature {
    public static final String DISABLE_ID_REGISTRATION = "disable_id_registration";

    public static final String DISABLE_LOGIN_CLOSE = "disable_login_close";

    public static final String DISABLE_SWITCH_ACCOUNT = "disable_switch_account";

    public static final String ENABLE_SHARED_LIBRARY = "enable_shared_library";

    public static final String DISABLE_WEBVIEW_PRELOAD_V2 = "disable_webview_preload_v2";

    /**
     * The string value is what takes effect, and it reads disable_game_webview_reuse, not the
     * constant's name.
     */
    public static final String DISABLE_GAMEACTIVITY_WEBVIEW_REUSE = "disable_game_webview_reuse";

    public static final String DISABLE_LIFECYCLE_VIEW = "disable_lifecycle_view";

    // 开关取值
    public static final String OP_ON = "1";
    /**
     * Values are strings, not booleans, to match the String map from clientFeature.
     */
    public static final String OP_OFF = "0";

}
