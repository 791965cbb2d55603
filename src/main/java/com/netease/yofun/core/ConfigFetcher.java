/*
 * Runs after device init. On success it issues the config GET, whose success and failure handlers
 * read this object's state, callback and clearOnFail; on failure it reports the init error
 * directly with the preloaded state.
 */
package com.netease.yofun.core;

import com.netease.yofun.network.ServerUrl;

/**
 * Fetches the config from the server once device init has succeeded
 */
class ConfigFetcher implements UserRegistrar.ResultCallback {
    final ConfigManager.ConfigState state;
    final ConfigManager.ConfigCallback callback;
    /**
     * True only when the load was forced; the failure handler then clears the stored config.
     */
    final boolean clearOnFail;

    ConfigFetcher(ConfigManager.ConfigState state, ConfigManager.ConfigCallback callback, boolean clearOnFail) {
        this.state = state;
        this.callback = callback;
        this.clearOnFail = clearOnFail;
    }

    @Override
    public void onResult(int errorCode, String desc) {
        if (errorCode == 0) {
            ConfigGetRequest getRequest = new ConfigGetRequest(this, ServerUrl.getBase() + "api/v1/game/config");
            getRequest.send();

        } else {
            if (callback != null) {
                callback.onConfigResult(errorCode, desc, state);
            }
        }
    }
}
