/*
 * Supplies H5LaunchActivityApiImpl as the shared implementation for the base activity proxy, which
 * owns all lifecycle routing.
 */
package com.obbedex.services.bridge;

import android.app.Activity;
import android.util.Log;

import com.obbedex.services.external.hex.ActivityDelegate;
import com.obbedex.shared.services.activity.BaseActivityApiImpl;
import com.obbedex.shared.services.activity.H5LaunchActivityApiImpl;

public class H5LaunchActivityApiProxy extends BaseActivityApiProxy {

    private final String TAG = "H5LaunchActivityApiPro_";

    public H5LaunchActivityApiProxy(Activity activity, ActivityDelegate activityApi) {
        super(activity, activityApi);
    }

    @Override
    public BaseActivityApiImpl createBaseActivityApiImpl(Activity activity) {
        BaseActivityApiImpl shareBaseActivityApi = null;
        try {
            // Construction failures of any kind, including class-loading errors, are caught and
            // logged, and the method returns null so the base proxy uses its base delegate.
            shareBaseActivityApi = new H5LaunchActivityApiImpl(activity);
            Log.w(TAG, "SharedH5LaunchActivityApi: get shared H5LaunchActivityApiImpl == " + shareBaseActivityApi);
        } catch (Throwable e) {
            Log.w(TAG, "SharedH5LaunchActivityApi: get shared H5LaunchActivityApiImpl == null");
        }
        return shareBaseActivityApi;
    }

}
