// Stand-in for the MuMu shared-SDK app (com.obbedex.shared.sdk, outside code, not installed here):
// the shared SDK's source of dynamic super properties for its sensor tracking.
package com.obbedex.shared.services.sensor;

import org.json.JSONObject;

public interface SensorDynamicCallback {
    JSONObject getDynamicSuperProperties();
}
