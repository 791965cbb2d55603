package com.obbedex.services.activity;

import com.obbedex.services.bridge.LaunchActivityApiProxy;
import com.obbedex.services.external.hex.ActivityDelegate;
import com.obbedex.services.external.hex.DelegatingActivity;
import com.obbedex.services.external.hex.LaunchManager;

public class LaunchActivity extends DelegatingActivity {
    @Override
    public ActivityDelegate createDelegate() {
        return new LaunchActivityApiProxy(this, new LaunchManager(this));
    }
}
