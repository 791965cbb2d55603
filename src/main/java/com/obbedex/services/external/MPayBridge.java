/*
 * Gives one shared access point to a payment bridge implementation and forwards executor
 * registration to it. It also adapts the payment plugin's Callback to the implementation's
 * OnResult listener.
 */
package com.obbedex.services.external;

import com.obbedex.services.core.MPayBridgeImpl;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.plugin.MPayPluginExecutor;

public final class MPayBridge {
    private final MPayBridgeImpl impl;

    private static MPayBridge sInstance;

    public MPayBridge() {
        impl = new MPayBridgeImpl();
    }

    /**
     * Creates the instance on the first call, locking on MPayBridgeImpl.class and checking again
     * inside the lock.
     */
    public static MPayBridge getInstance() {
        if (sInstance == null) {
            synchronized (MPayBridgeImpl.class) {
                if (sInstance == null) {
                    sInstance = new MPayBridge();
                    return sInstance;
                }
            }

        }
        return sInstance;
    }

    public final MPayBridgeImpl getImpl() {
        return impl;
    }

    public void registerExecutor(MPayPluginExecutor executor) {
        getImpl().registerExecutor(executor);
    }

    /**
     * One-shot adapter: the first invoke forwards retcode and data and then drops the listener, so
     * later invokes do nothing and the listener can be collected.
     */
    public static final class NCallback implements Callback {

        private MPayBridgeImpl.OnResult mCallback;

        public NCallback(MPayBridgeImpl.OnResult callback) {
            mCallback = callback;
        }

        @Override
        public void invoke(int retcode, String data) {
            if (mCallback != null) {
                mCallback.onResult(retcode, data);
            }
            mCallback = null;
        }
    }
}
