package com.obbedex.services.activity;

import com.obbedex.services.bridge.MultiLaunchActivityApiProxy;
import com.obbedex.services.external.hex.ActivityDelegate;
import com.obbedex.services.external.hex.DelegatingActivity;
import com.obbedex.services.external.hex.DialogPresenter;

public class MultiLaunchActivity extends DelegatingActivity {
    @Override
    public ActivityDelegate createDelegate() {
        return new MultiLaunchActivityApiProxy(this, new DialogPresenter(this));
    }
}
