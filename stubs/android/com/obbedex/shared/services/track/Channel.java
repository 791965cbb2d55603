// Stand-in for the MuMu shared-SDK app (com.obbedex.shared.sdk, outside code, not installed here):
// the shared SDK's report channel; its order matches the local hex.SensorMode (sensor only, FCount only, both).
package com.obbedex.shared.services.track;

public enum Channel {
    SENSOR_ONLY,
    FCOUNT_ONLY,
    BOTH
}
