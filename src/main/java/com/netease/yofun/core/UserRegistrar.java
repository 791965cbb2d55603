/*
 * Holds the callback types used by config and registration. registerUser stores the channel uid
 * and token in the global ApiInfo before posting them to the reg_user endpoint.
 */
package com.netease.yofun.core;

import com.netease.yofun.network.ServerUrl;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.UserInfo;

import java.util.HashMap;

/**
 * UserRegistrar registers the channel uid with the server
 */
public final class UserRegistrar {

    public interface UserCallback {
        void onUserResult(int errorCode, String desc, UserInfo userInfo);
    }

    public interface ResultCallback {
        void onResult(int errorCode, String desc);
    }

    static void registerUser(UserInfo userInfo, UserCallback userCallback) {
        ApiInfo apiInfo = Api.getInstance().getInfo();
        apiInfo.setChannelUid(userInfo.getUid());
        apiInfo.setChannelToken(userInfo.getToken());

        // Sized for exactly the two keys, holding the same values recorded in ApiInfo above.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("channel_uid", userInfo.getUid());
        params.put("channel_token", userInfo.getToken());

        // The result goes to userCallback through the request's own handlers.
        new RegUserPost(ServerUrl.getBase() + "api/v1/reg_user", params, userInfo, userCallback).send();
    }

}
