/*
 * Failure handler for the config GET: it reports the server code and message with the state loaded
 * before the fetch, then wipes the stored config when the fetch was forced.
 */
package com.netease.yofun.core;

import com.netease.yofun.network.request.Fail;

class ConfigFail implements Fail {
    final ConfigGetRequest request;

    ConfigFail(ConfigGetRequest request) {
        this.request = request;
    }

    @Override
    public void onFail(int code, String message) {
        if (request.outer.callback != null) {
            request.outer.callback.onConfigResult(code, message, request.outer.state);
        }

        if (request.outer.clearOnFail) {
            ConfigManager.ConfigState.clearStoredConfig();
        }
    }
}
