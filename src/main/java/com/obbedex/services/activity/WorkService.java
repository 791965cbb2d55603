package com.obbedex.services.activity;

import com.obbedex.services.bridge.WorkServiceApiProxy;
import com.obbedex.services.external.hex.BaseDelegatingService;
import com.obbedex.services.external.hex.ServiceDelegate;
import com.obbedex.services.external.hex.WorkServiceHandler;

public class WorkService extends BaseDelegatingService {
    @Override
    public ServiceDelegate createDelegate() {
        return new WorkServiceApiProxy(this, new WorkServiceHandler(this));
    }
}
