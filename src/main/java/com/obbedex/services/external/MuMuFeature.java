/*
 * String keys for the client feature map, plus the two operation values used with them.
 * setClientFeature gives special meaning only to F_ENABLE_SHARED_LIBRARY, checking its operation
 * against the literal "1", which equals OP_ON. Other keys are stored as given.
 */
package com.obbedex.services.external;

public class MuMuFeature {
    public static final String F_DISABLE_SWITCH_ACCOUNT = "disable_switch_account";
    public static final String F_DISABLE_ID_REGISTRATION = "disable_id_registration";
    public static final String F_DISABLE_LOGIN_CLOSE = "disable_login_close";
    public static final String F_DISABLE_LIFECYCLE_VIEW = "disable_lifecycle_view";

    public static final String F_DISABLE_WEBVIEW_PRELOAD_V2 = "disable_webview_preload_v2";

    public static final String F_DISABLE_GAMEACTIVITY_WEBVIEW_REUSE = "disable_game_webview_reuse";

    /**
     * MuMuApi.getInstance().setClientFeature
     * 参数值为=1时ON
     */
    public static final String F_ENABLE_SHARED_LIBRARY = "enable_shared_library";
    /**
     * Values stored under the feature keys; only "1" enables the shared library.
     */
    public static final String OP_OFF = "0";
    public static final String OP_ON = "1";
}
