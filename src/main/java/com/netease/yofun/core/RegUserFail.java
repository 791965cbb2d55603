/*
 * Failure handler for user registration: it hands the server code and message back with the
 * unchanged channel user info.
 */
package com.netease.yofun.core;

import com.netease.yofun.network.request.Fail;

class RegUserFail implements Fail {
    final RegUserPost outer;

    RegUserFail(RegUserPost outer) {
        this.outer = outer;
    }

    @Override
    public void onFail(int code, String message) {
        if (outer.callback != null) {
            // 回调更新userInfo
            outer.callback.onUserResult(code, message, outer.info);
        }
    }
}
