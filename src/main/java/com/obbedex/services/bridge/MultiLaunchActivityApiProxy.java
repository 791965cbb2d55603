/*
 * Supplies the shared MultiLaunchActivityApiImpl to BaseActivityApiProxy as its implementation,
 * passing the activity and delegate to the base class.
 */
package com.obbedex.services.bridge;

import android.app.Activity;
import android.util.Log;

import com.obbedex.services.external.hex.ActivityDelegate;
import com.obbedex.shared.services.activity.BaseActivityApiImpl;
import com.obbedex.shared.services.activity.MultiLaunchActivityApiImpl;

public class MultiLaunchActivityApiProxy extends BaseActivityApiProxy {

    private final String TAG = "MultiLaunchActivityApi_";

    public MultiLaunchActivityApiProxy(Activity activity, ActivityDelegate delegate) {
        super(activity, delegate);
    }

    @Override
    public BaseActivityApiImpl createBaseActivityApiImpl(Activity activity) {
        MultiLaunchActivityApiImpl sharedMultiLaunchActivityApi;
        try {
            sharedMultiLaunchActivityApi = new MultiLaunchActivityApiImpl(activity);
            Log.w(TAG, "SharedMultiLaunchActivityApi: get shared MultiLaunchActivityApiImpl == " + sharedMultiLaunchActivityApi);
        } catch (Throwable t) {
            sharedMultiLaunchActivityApi = null;
            Log.w(TAG, "SharedMultiLaunchActivityApi: get shared MultiLaunchActivityApiImpl == null");
        }
        return sharedMultiLaunchActivityApi;
    }
}
