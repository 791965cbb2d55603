/*
 * GET request for the config whose success and failure handlers reach the shared fetcher through
 * the outer field.
 */
package com.netease.yofun.core;

import com.netease.yofun.network.data.ConfigResponse;
import com.netease.yofun.network.request.Get;

class ConfigGetRequest extends Get<ConfigResponse> {
    final ConfigFetcher outer;

    ConfigGetRequest(ConfigFetcher outer, String url) {
        super(url);
        this.outer = outer;
        this.mSuccess = new ConfigSuccess(this);
        this.mFail = new ConfigFail(this);
    }
}
