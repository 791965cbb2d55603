/*
 * Splash screen that opens MainActivity and closes itself once the base splash reports that it has
 * finished.
 */
package com.yh.gzcq;

import android.content.Intent;

import com.privevia.JHSplashActivity;

public class SplashActivity extends JHSplashActivity {

    @Override
    public void onJHSplashFinish() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
