/*
 * Keeps one plugin executor for the PAY action and routes support checks and pay requests to it.
 * The static isSupport and execute go through the implementation held by MPayBridge's singleton.
 * Any exception thrown by the plugin is printed and turned into a false return.
 */
package com.obbedex.services.core;

import com.obbedex.services.external.MPayBridge;
import com.netease.mpay.plugin.Action;
import com.netease.mpay.plugin.MPayPluginExecutor;

public final class MPayBridgeImpl {

    private MPayPluginExecutor mPayExecutor = null;

    public final boolean innerIsSupport() {
        if (mPayExecutor == null) {
            return false;
        }

        try {
            return mPayExecutor.isSupport();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return false;
    }

    public final boolean innerExecute(String param, final OnResult result) {
        // Uses the static check, so support is judged by the implementation held by MPayBridge,
        // not necessarily by this object.
        if (!isSupport()) {
            return false;
        }

        // load the plugin callback class; a failure here is only logged
        try {
            Class.forName("com.netease.mpay.plugin.Callback");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }


        try {
            mPayExecutor.execute(param, new MPayBridge.NCallback(result));
            // True only means execute returned without throwing, not that the payment succeeded.
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return false;
    }

    public final void registerExecutor(MPayPluginExecutor e) {
        if (e == null) {
            return;
        }

        // Null and non-PAY executors are ignored; a later PAY executor replaces the earlier one.
        if (e.getAction() == Action.PAY) {
            mPayExecutor = e;
        }
    }

    public interface OnResult {
        public void onResult(int resultCode, String resultDetail);
    }

    public static boolean isSupport() {
        return MPayBridge.getInstance().getImpl().innerIsSupport();
    }

    public static boolean execute(String param, OnResult result) {
        return MPayBridge.getInstance().getImpl().innerExecute(param, result);
    }

}
