/*
 * Copies seven flags from a server ClientFeatureResponse into the Api singleton, one
 * setClientFeature call per feature key, and does nothing but log when given null.
 */
package com.netease.yofun.utils;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.network.data.ClientFeatureResponse;

public class ClientFeatureSync {
    public static void syncClientFeatures(ClientFeatureResponse clientFeatureResponse) {
        // A null response runs no setter, so every feature value set earlier stays as it was.
        if (null == clientFeatureResponse) {
            Lgs.d("empty ClientFeatureResponse,skipping...sync");
            return;
        }
        // Keys are literal strings, so changing one changes which feature entry Api receives; each
        // value is passed on from its getter unchanged.
        Api.getInstance().setClientFeature("enable_shared_library",clientFeatureResponse.getEnableSharedLibrary());
        Api.getInstance().setClientFeature("disable_lifecycle_view",clientFeatureResponse.getDisableLifecycleView());
        Api.getInstance().setClientFeature("disable_login_close",clientFeatureResponse.getDisableLoginClose());
        Api.getInstance().setClientFeature("disable_switch_account",clientFeatureResponse.getDisableSwitchAccount());
        Api.getInstance().setClientFeature("disable_id_registration",clientFeatureResponse.getDisableIdRegistration());
        Api.getInstance().setClientFeature("disable_webview_preload_v2",clientFeatureResponse.getDisableWebviewPreloadV2());
        Api.getInstance().setClientFeature("disable_game_webview_reuse",clientFeatureResponse.getDisableGameWebviewReuse());
    }
}
