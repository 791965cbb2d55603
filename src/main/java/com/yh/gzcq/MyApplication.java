/*
 * Application setup: the base SDK application runs first, then the channel SDK is initialized.
 */
package com.yh.gzcq;

import com.privevia.SHSdkApplication;
import com.calvevia.sdk.ChannelSdk;

public class MyApplication extends SHSdkApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        ChannelSdk.getInstance().init(this);
    }
}
