// Stand-in for the MuMu shared-SDK app (com.obbedex.shared.sdk, outside code, not installed here):
// the shared SDK's tracking; it keeps the interceptor it is given and tracks nothing itself.
package com.obbedex.shared.services.track;

public class TrackApiImpl {
    private static final TrackApiImpl INSTANCE = new TrackApiImpl();
    private TrackApiInterface interceptor;

    public static TrackApiImpl getInstance() {
        return INSTANCE;
    }

    public void setInterceptor(TrackApiInterface interceptor) {
        this.interceptor = interceptor;
    }
}
