package com.privevia;

import android.app.Application;
import android.content.Context;

import com.netease.yofun.external.Api;

/**
 * 渠道 Application：接入聚合 SDK
 */
public class SHSdkApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Api.getInstance().applicationAttach(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Api.getInstance().applicationCreate(this);
    }
}
