// Stand-in for the MuMu shared-SDK app (com.obbedex.shared.sdk, outside code, not installed here):
// the shared SDK's work-service handler; does nothing (see BaseServiceApiImpl).
package com.obbedex.shared.services.activity;

import android.app.Service;

public class WorkServiceApiImpl extends BaseServiceApiImpl {

    public WorkServiceApiImpl(Service service) {
        super(service);
    }
}
