/*
 * Role upload callback that only logs the outcome, either a fixed success line or the failure code
 * and message; the RoleManager passed in is stored but not read here.
 */
package com.calvevia.sdk.role2;

import com.calvevia.sdk.request.BaseRequest;
import com.calvevia.sdk.log.Logger;

/**
 * 角色上报结果监听器
 */
public final class RoleUpdateCallback implements BaseRequest.ResultCallback {

    final RoleManager roleManager;

    public RoleUpdateCallback(RoleManager roleManager) {
        this.roleManager = roleManager;
    }

    @Override
    public void onFailure(int code, String msg) {
        Logger.debug().i("role update failed code:" + code + "msg" + msg);
    }

    @Override
    public void onSuccess(Object results) {
        Logger.debug().i("role update success");
    }
}
