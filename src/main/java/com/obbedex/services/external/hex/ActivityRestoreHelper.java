/*
 * Detects when a tracked activity is recreated from saved state and then passes the new instance
 * to a listener after a short delay. startTracking records the activity's hash code and registers
 * application-wide lifecycle callbacks. When that same instance saves its state, a flag keyed by
 * the helper's name is written to the bundle. When any activity is later created from a bundle
 * carrying the flag, a 600 ms timer fires the listener.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.CountDownTimer;

/**
 * 负责Activity被杀死后的恢复处理
 *
 */
public class ActivityRestoreHelper {

    public interface RestoreListener {
        void onRestore(Activity restoredActivity);
    }

    /**
     * Hash code of the tracked instance. The callbacks see every activity in the application, so
     * only the one whose hash matches writes the restore flag.
     */
    private int activityHash = 0;

    private RestoreListener listener;

    private final String restoreKey;

    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            restoreOnCreate(activity, savedInstanceState);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            saveRestoreFlag(activity, outState);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }
    };

    public ActivityRestoreHelper(String name) {
        // Prefixing the caller's name keeps flags from helpers with different names apart within
        // one bundle.
        restoreKey = "NEED_RESTORE_" + name;
    }

    private void restoreOnCreate(final Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getBoolean(restoreKey, false)) {
            // Only onFinish acts, so the timer works as a 600 ms delay. The listener and the
            // finishing state are read when it fires, not when it is scheduled.
            new CountDownTimer(600, 200) {
                @Override
                public void onFinish() {
                    if (!activity.isFinishing() && listener != null) {
                        listener.onRestore(activity);
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            }.start();
        }
    }

    private void saveRestoreFlag(Activity activity, Bundle onSaveInstanceStateBundle) {
        if (activityHash == activity.hashCode()) {
            onSaveInstanceStateBundle.putBoolean(restoreKey, true);
        }
    }

    public void stopTracking(Activity activity) {
        if (activity == null) {
            return;
        }
        activityHash = activity.hashCode();
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void startTracking(final Activity activity, RestoreListener listener) {
        this.listener = listener;

        if (activity == null) {
            return;
        }

        activityHash = activity.hashCode();
        Application application = activity.getApplication();
        // Unregistering first keeps repeated startTracking calls from registering the same
        // callbacks twice.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

}
