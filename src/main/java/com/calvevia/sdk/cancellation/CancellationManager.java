/*
 * Launches CancellationActivity with a message extra and keeps the static list that each
 * cancellation activity adds itself to.
 */
package com.calvevia.sdk.cancellation;

import android.app.Activity;
import android.content.Intent;

import java.util.LinkedList;
import java.util.List;

public final class CancellationManager {

    private static CancellationManager instance;

    public static List<Activity> activities = new LinkedList<>();

    /**
     * Lazily creates the singleton, synchronized so that concurrent first calls build only one;
     * start and activities are static and need no instance.
     */
    public synchronized static CancellationManager getInstance() {
        if (instance == null) {
            instance = new CancellationManager();
        }
        return instance;
    }

    public static void start(Activity activity, String cancellationMsg) {
        Intent intent = new Intent(activity, CancellationActivity.class);
        // This key must match the one CancellationActivity reads.
        intent.putExtra("cancellation_msg", cancellationMsg);
        activity.startActivity(intent);
    }
}
