package com.privevia;

import android.app.Activity;
import android.os.Bundle;

import com.calvevia.sdk.manager.ChannelSdkManager;

/**
 * 渠道闪屏：通知插件后即结束（MuMu 插件的闪屏为空，不等待其回调）
 */
public abstract class JHSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelSdkManager.getPlugin().splashAction(this);
        onJHSplashFinish();
    }

    public abstract void onJHSplashFinish();
}
