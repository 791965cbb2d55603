/*
 * The POST body is the params map; the success and failure handlers hold this request to reach the
 * user info and callback.
 */
package com.netease.yofun.core;

import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.data.UserResponse;
import com.netease.yofun.network.request.Post;

import java.util.HashMap;

/**
 * RegUserPost posts the channel uid and token to the server
 */
class RegUserPost extends Post<UserResponse> {
    /**
     * Raw map of the channel uid and token as built by UserRegistrar.
     */
    final HashMap params;
    final UserInfo info;
    final UserRegistrar.UserCallback callback;

    RegUserPost(String url, HashMap params, UserInfo info, UserRegistrar.UserCallback callback) {
        super(url);
        this.params = params;
        this.info = info;
        this.callback = callback;
        this.mContent = params;
        this.mSuccess = new RegUserSuccess(this);
        this.mFail = new RegUserFail(this);
    }
}
