// Stand-in for the MuMu shared-SDK app (com.obbedex.shared.sdk, outside code, not installed here):
// the shared SDK's sensor tracking; it keeps the interceptor it is given and tracks nothing itself.
package com.obbedex.shared.services.sensor;

public class SensorTrackApiImpl {
    private static final SensorTrackApiImpl INSTANCE = new SensorTrackApiImpl();
    private SensorTrackInterface interceptor;

    public static SensorTrackApiImpl getInstance() {
        return INSTANCE;
    }

    public void setSensorTrackInterceptor(SensorTrackInterface interceptor) {
        this.interceptor = interceptor;
    }
}
