package com.obbedex.services.external.hex;

import com.obbedex.services.bridge.TrackApiProxy;

/**
 * Holds a track API proxy and passes the track interceptor on to it.
 */
public class SharedStatDispatcher {

    /**
     * Created once with the singleton, so every setTrackInterceptor call reaches the same proxy.
     */
    private final TrackApiProxy proxy = new TrackApiProxy();

    private SharedStatDispatcher() {
    }

    public static SharedStatDispatcher getInstance() {
        return SharedStatDispatcher.SingletonHolder.instance;
    }

    public void setTrackInterceptor(TrackApi trackApi) {
        proxy.setTrackInterceptor(trackApi);
    }

    /**
     * Created on first use of this holder.
     */
    public static class SingletonHolder {
        public static SharedStatDispatcher instance = new SharedStatDispatcher();
    }
}
