/*
 * Agreement screen whose jumpMain hook opens SplashActivity and then finishes itself.
 */
package com.yh.gzcq;

import android.content.Intent;

import com.calvevia.xieyi.FirstActivityBase;

public class XieYiActivity extends FirstActivityBase {
    @Override
    public void jumpMain() {
        Intent mMainIntent = new Intent(XieYiActivity.this, SplashActivity.class);
        startActivity(mMainIntent);
        finish();
    }
}
