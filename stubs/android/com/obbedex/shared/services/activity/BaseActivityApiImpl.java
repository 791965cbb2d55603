// Stand-in for the MuMu shared-SDK app (com.obbedex.shared.sdk, outside code, not installed here):
// the shared SDK's activity handler; never used while the shared path is off, so every call does nothing.
package com.obbedex.shared.services.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaseActivityApiImpl {

    public BaseActivityApiImpl(Activity activity) {
    }

    public boolean finish(Activity activity) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
    }

    public boolean onBackPressed(Activity activity) {
        return false;
    }

    public void onCreate(Bundle savedInstanceState, Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onLowMemory(Activity activity) {
    }

    public void onNewIntent(Intent intent, Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onSaveInstanceState(Bundle outState, Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }
}
