// Stand-in for the MuMu shared-SDK app (com.obbedex.shared.sdk, outside code, not installed here):
// the shared SDK's handler for this activity; does nothing (see BaseActivityApiImpl).
package com.obbedex.shared.services.activity;

import android.app.Activity;

public class LaunchActivityApiImpl extends BaseActivityApiImpl {

    public LaunchActivityApiImpl(Activity activity) {
        super(activity);
    }
}
