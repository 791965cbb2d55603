/*
 * Supplies LaunchActivityApiImpl as the shared implementation for the base activity proxy, which
 * does all lifecycle routing.
 */
package com.obbedex.services.bridge;

import android.app.Activity;
import android.util.Log;

import com.obbedex.services.external.hex.ActivityDelegate;
import com.obbedex.shared.services.activity.BaseActivityApiImpl;
import com.obbedex.shared.services.activity.LaunchActivityApiImpl;

public class LaunchActivityApiProxy extends BaseActivityApiProxy {

    private final String TAG = "LaunchActivityApiProxy";

    public LaunchActivityApiProxy(Activity activity, ActivityDelegate activityApi) {
        super(activity, activityApi);
    }

    @Override
    public BaseActivityApiImpl createBaseActivityApiImpl(Activity activity) {
        // Only reached after the base constructor confirmed core API init.
        BaseActivityApiImpl shareBaseActivityApi = null;
        try {
            // Any Throwable while constructing is logged and yields null, which the base proxy
            // treats as shared support being unavailable.
            shareBaseActivityApi = new LaunchActivityApiImpl(activity);
            Log.w(TAG, "SharedLaunchActivityApi: get shared LaunchActivityApiImpl == " + shareBaseActivityApi);
        } catch (Throwable e) {
            Log.w(TAG, "SharedLaunchActivityApi: get shared LaunchActivityApiImpl == null");
        }
        return shareBaseActivityApi;
    }


}
