/*
 * Base for objects that run a Service's lifecycle for it: subclasses handle create, start and
 * destroy, while by default binding returns a null binder and unbind returns false.
 */
package com.obbedex.services.external.hex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class ServiceDelegate {
    private final int baseServiceHashCode;

    public ServiceDelegate(Service service) {
        // Only the hash code is kept, so a delegate can be matched to its host Service.
        this.baseServiceHashCode = service.hashCode();
    }

    public int getBaseServiceHashCode() {
        return baseServiceHashCode;
    }

    public abstract void onCreate(Service service);

    public abstract int onStartCommand(Intent intent, int flags, int startId, Service service);

    public abstract void onDestroy(Service service);

    public IBinder onBind(Intent intent, Service service) {
        return null;
    }

    public boolean onUnbind(Intent intent, Service service) {
        return false;
    }
}
