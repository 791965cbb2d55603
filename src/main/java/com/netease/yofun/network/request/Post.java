/*
 * Request fixed to POST, so a non-empty JSON body is written out.
 */
package com.netease.yofun.network.request;

import com.netease.yofun.network.data.Response;

public class Post<T extends Response> extends Request<T> {
    protected Post(String url) {
        super(url, POST);
    }

}
