/*
 * Forwards each Service lifecycle callback to a ServiceDelegate built by the subclass, passing
 * this service along. Binding, starting and unbinding return whatever the delegate returns.
 */
package com.obbedex.services.external.hex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class BaseDelegatingService extends Service {

    /**
     * createDelegate is called from this initializer while the object is being constructed, before
     * any subclass field initializers have run, so an implementation must not rely on its own
     * fields.
     */
    protected final ServiceDelegate delegate = createDelegate();

    public abstract ServiceDelegate createDelegate();

    @Override
    public IBinder onBind(Intent intent) {
        return delegate.onBind(intent, this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        delegate.onCreate(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate.onDestroy(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return delegate.onStartCommand(intent, flags, startId, this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return delegate.onUnbind(intent, this);
    }

}
