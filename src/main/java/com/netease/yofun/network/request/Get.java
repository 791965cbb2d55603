/*
 * Request fixed to GET, so entries in mContent become URL query parameters.
 */
package com.netease.yofun.network.request;

import com.netease.yofun.network.data.Response;

public class Get<T extends Response> extends Request<T> {
    protected Get(String url) {
        super(url, GET);
    }

}
