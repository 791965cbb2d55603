/*
 * Callback for a role update request that only writes the outcome to the debug log: the failure
 * code and message on failure, a fixed line on success, and nothing else.
 */
package com.calvevia.sdk.account;

import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.request.BaseRequest;

public final class DClosure implements BaseRequest.ResultCallback {
    final RoleUpdateHolder roleUpdateHolder;

    public DClosure(RoleUpdateHolder roleUpdateHolder) {
        this.roleUpdateHolder = roleUpdateHolder;
    }

    @Override
    public final void onFailure(int code, String msg) {
        Logger.debug().i("role update failed code:" + code + "msg" + msg);
    }

    @Override
    public final void onSuccess(Object object) {
        Logger.debug().i("role update success");
    }
}
