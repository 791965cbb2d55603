/*
 * Lazily created singleton that owns one SensorTrackApiProxy and passes an interceptor on to it.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.bridge.SensorTrackApiProxy;

public class SensorTrackManager {
    private final SensorTrackApiProxy sensorTrackProxy;

    private SensorTrackManager() {
        this.sensorTrackProxy = new SensorTrackApiProxy();
    }

    public static SensorTrackManager getInstance() {
        return Holder.instance;
    }

    public void setInterceptor(final JsBridgeHandler interceptor) {
        sensorTrackProxy.setSensorTrackInterceptor(interceptor);
    }

    /**
     * The holder class is initialised on first access, so the instance is built the first time
     * getInstance runs.
     */
    public static class Holder {
        public static SensorTrackManager instance = new SensorTrackManager();
    }

}
