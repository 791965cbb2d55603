/*
 * Applies the same shared-or-base routing to Service callbacks. Each of onBind, onCreate,
 * onDestroy, onStartCommand and onUnbind tries the shared implementation when it is enabled, and
 * falls back to the base delegate if it is disabled, null, or throws.
 */
package com.obbedex.services.bridge;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obbedex.services.external.hex.ServiceDelegate;
import com.obbedex.shared.services.activity.BaseServiceApiImpl;

public abstract class BaseServiceApiProxy extends ServiceDelegate implements MuMuSharedProxy {

    protected final ServiceDelegate mBaseServiceApi;
    protected final BaseServiceApiImpl mShareBaseServiceApi;

    public BaseServiceApiProxy(Service service, ServiceDelegate baseServiceApi) {
        super(service);
        this.mBaseServiceApi = baseServiceApi;
        // Unlike the activity proxy, this calls the factory without checking core API init, so the
        // shared path depends only on the factory result and the global switch.
        this.mShareBaseServiceApi = createBaseServiceApiImpl(service);
    }

    @Override
    public boolean enableSharedLibrary() {
        return MuMuSharedClient.isEnableSharedLibrary() && null != mShareBaseServiceApi;
    }

    public abstract BaseServiceApiImpl createBaseServiceApiImpl(Service service);

    @Override
    public IBinder onBind(Intent intent, Service service) {
        if (enableSharedLibrary()) {
            try {
                // A null binder returned by the shared implementation is passed back as is; only a
                // thrown Throwable triggers the fallback.
                return mShareBaseServiceApi.onBind(intent, service);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mBaseServiceApi.onBind(intent, service);
    }

    @Override
    public void onCreate(Service service) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseServiceApi.onCreate(service);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mBaseServiceApi.onCreate(service);
    }

    @Override
    public void onDestroy(Service service) {
        if (enableSharedLibrary()) {
            try {
                mShareBaseServiceApi.onDestroy(service);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mBaseServiceApi.onDestroy(service);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId, Service service) {
        if (enableSharedLibrary()) {
            try {
                // The shared return value, such as the restart mode, is returned unchanged; on
                // failure the base delegate decides it instead.
                return mShareBaseServiceApi.onStartCommand(intent, flags, startId, service);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mBaseServiceApi.onStartCommand(intent, flags, startId, service);
    }

    @Override
    public boolean onUnbind(Intent intent, Service service) {
        if (enableSharedLibrary()) {
            try {
                return mShareBaseServiceApi.onUnbind(intent, service);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Also reached when the shared onUnbind threw, so the base delegate then decides whether
        // rebinding is wanted.
        return mBaseServiceApi.onUnbind(intent, service);
    }

}
