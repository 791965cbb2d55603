// Stand-in for the MuMu shared-SDK app (com.obbedex.shared.sdk, outside code, not installed here):
// the shared SDK's service handler; never used while the shared path is off, so every call does nothing.
package com.obbedex.shared.services.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BaseServiceApiImpl {

    public BaseServiceApiImpl(Service service) {
    }

    public IBinder onBind(Intent intent, Service service) {
        return null;
    }

    public void onCreate(Service service) {
    }

    public void onDestroy(Service service) {
    }

    public int onStartCommand(Intent intent, int flags, int startId, Service service) {
        return Service.START_NOT_STICKY;
    }

    public boolean onUnbind(Intent intent, Service service) {
        return false;
    }
}
