package com.obbedex.services.activity;

import com.obbedex.services.bridge.H5LaunchActivityApiProxy;
import com.obbedex.services.external.hex.ActivityDelegate;
import com.obbedex.services.external.hex.DelegatingActivity;
import com.obbedex.services.external.hex.H5LaunchHandler;

public class H5LaunchActivity extends DelegatingActivity {
    @Override
    public ActivityDelegate createDelegate() {
        return new H5LaunchActivityApiProxy(this, new H5LaunchHandler(this));
    }
}
