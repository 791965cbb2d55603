/*
 * Success handler for the config GET: it syncs client features, saves the config into the shared
 * state and reports the result code.
 */
package com.netease.yofun.core;

import android.text.TextUtils;

import com.netease.yofun.external.Lgs;
import com.netease.yofun.network.data.ConfigResponse;
import com.netease.yofun.network.data.ForbiddenResponse;
import com.netease.yofun.network.request.Success;
import com.netease.yofun.utils.ClientFeatureSync;

class ConfigSuccess implements Success<ConfigResponse> {
    final ConfigGetRequest request;

    ConfigSuccess(ConfigGetRequest request) {
        this.request = request;
    }

    @Override
    public void onSuccess(ConfigResponse config) {
        ClientFeatureSync.syncClientFeatures(config.getClientFeature());

        int resCode = 0;
        String desc = "";

        ForbiddenResponse forbidden = config.getForbidden();
        // Without a forbidden block nothing is saved and the state keeps its loaded values, yet 0
        // is still reported. With one, the config is saved even when the app id check below fails.
        if (forbidden != null) {
            request.outer.state.saveResponse(config);

            if (TextUtils.isEmpty(config.getAppId())) {
                resCode = 9100;
                desc = "";
                Lgs.e("Please check your AppId!");
            }
        }

        if (request.outer.callback != null) {
            request.outer.callback.onConfigResult(resCode, desc, request.outer.state);
        }
    }

}
