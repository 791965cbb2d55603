/*
 * Callback for a real-name update request that only writes the outcome to the debug log: the
 * failure code and message on failure, a fixed line on success, and nothing else.
 */
package com.calvevia.sdk.account;

import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.request.BaseRequest;

public final class BClosure implements BaseRequest.ResultCallback {
    final RealNameHolder realNameHolder;

    public BClosure(RealNameHolder realNameHolder) {
        this.realNameHolder = realNameHolder;
    }

    @Override
    public final void onFailure(int code, String msg) {
        Logger.debug().i("real name update failed code:" + code + "msg" + msg);
    }

    @Override
    public final void onSuccess(Object object) {
        Logger.debug().i("real name update success");
    }
}
