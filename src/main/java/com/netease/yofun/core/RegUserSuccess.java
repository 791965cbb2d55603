/*
 * On registration success the server uid is written both into the global ApiInfo as hub uid and
 * into the same UserInfo object, which is then reported with code 0.
 */
package com.netease.yofun.core;

import com.netease.yofun.external.Api;
import com.netease.yofun.network.data.UserResponse;
import com.netease.yofun.network.request.Success;

class RegUserSuccess implements Success<UserResponse> {
    final RegUserPost outer;

    RegUserSuccess(RegUserPost outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess(UserResponse userResp) {
        String uid = userResp.getUid();
        int errorCode = 0;

        Api.getInstance().getInfo().setHubUid(uid);

        // 设置hubUid
        outer.info.setUid(uid);

        if (outer.callback != null) {
            // 回调更新userInfo
            outer.callback.onUserResult(errorCode, "", outer.info);
        }
    }

}
