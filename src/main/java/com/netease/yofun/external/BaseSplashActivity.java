/*
 * Base entry activity: loads a layout looked up by name, registers a HubAction listener, then asks
 * Api to start the splash. When the splash ends it calls onSplashEnd and finishes; quit events
 * reach onQuit only when SDK UI was shown.
 */
package com.netease.yofun.external;

import android.app.Activity;
import android.os.Bundle;

import com.netease.yofun.utils.HubActionAdapter;

public abstract class BaseSplashActivity extends Activity {

    private HubAction mAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIdentifier returns 0 when no layout of that name is packaged, so the app must supply
        // it.
        int layout = getResources().getIdentifier("netease_yofun_splash_activity_layout", "layout", getPackageName());
        setContentView(layout);

        mAction = new HubActionAdapter() {
            @Override
            public void onSplash() {
                // Subclass hook runs before finish().
                BaseSplashActivity.this.onSplashEnd();
                finish();
            }

            @Override
            public void onQuit(boolean sdkUiShown) {
                if (sdkUiShown) {
                    BaseSplashActivity.this.onQuit();
                }
            }
        };
        // Registered before splashCreate so callbacks raised by the splash reach this listener.
        Api.getInstance().register(mAction);
        Api.getInstance().splashCreate(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAction != null) {
            // Unregisters so the listener holds no reference to this activity once destroyed.
            Api.getInstance().unregister(mAction);
        }
    }

    /**
     * 启动页播放结束实现（即onSplash)
     */
    public abstract void onSplashEnd();

    /**
     * 退出回调
     */
    public abstract void onQuit();
}
