/*
 * Supplies the shared WorkServiceApiImpl to BaseServiceApiProxy as its implementation for a
 * Service. Any Throwable during construction is logged and yields null.
 */
package com.obbedex.services.bridge;

import android.app.Service;
import android.util.Log;

import com.obbedex.services.external.hex.ServiceDelegate;
import com.obbedex.shared.services.activity.BaseServiceApiImpl;
import com.obbedex.shared.services.activity.WorkServiceApiImpl;

public class WorkServiceApiProxy extends BaseServiceApiProxy {
    private final static String TAG = "WorkServiceApiProxy";

    public WorkServiceApiProxy(Service service, ServiceDelegate delegate) {
        super(service, delegate);
    }

    @Override
    public BaseServiceApiImpl createBaseServiceApiImpl(Service service) {
        WorkServiceApiImpl sharedWorkServiceApi;
        try {
            sharedWorkServiceApi = new WorkServiceApiImpl(service);
            Log.w(TAG, "SharedWorkServiceApi: get shared WorkServiceApiImpl == " + sharedWorkServiceApi);
        } catch (Throwable t) {
            sharedWorkServiceApi = null;
            Log.w(TAG, "SharedWorkServiceApi: get shared WorkServiceApiImpl == null");
        }
        return sharedWorkServiceApi;
    }
}
