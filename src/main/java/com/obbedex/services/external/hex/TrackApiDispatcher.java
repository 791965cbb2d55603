/*
 * Lazily created singleton that routes every TrackApi call to one of two targets: the interceptor
 * when one is set, otherwise the FCountTracker fetched at construction. Each method reads the
 * volatile interceptor once into a local, so the check and the call use the same object even if
 * another thread changes it. Every forwarded call runs inside runSafely, so a throwable from
 * either target is logged under the TrackApiImpl tag and never reaches the caller. Mode-aware
 * methods treat a null SensorMode as V3_BOTH on the FCountTracker path and skip the tracker for
 * modes they do not route to it.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * 入口单例 — 持有可选拦截器和 FcountTracker 引用。
 *
 * <p>生命周期:
 * <ol>
 *   <li>{@link #fcountTracker} 在实例化时获取。</li>
 *   <li>公共 API 方法在转发给 FcountTracker 之前，检查是否有拦截器 {@link TrackApi} 可用。</li>
 * </ol>
 *
 * <p>每个公共方法都用 try&#47;catch(Throwable) 包装。
 */
public final class TrackApiDispatcher extends TrackApi {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile TrackApiDispatcher instance;

    private final FCountTracker fcountTracker;
    /**
     * While null, calls go to FCountTracker; once set, the interceptor receives each call and the
     * tracker receives none.
     */
    private volatile TrackApi interceptor;

    private TrackApiDispatcher() {
        fcountTracker = FCountTracker.getInstance();
    }

    /**
     * The op string only labels the log line; it does not change what runs.
     */
    private static void runSafely(Runnable r, String op) {
        try {
            r.run();
        } catch (Throwable t) {
            Log.e("TrackApiImpl", op + " threw: " + t.getMessage(), t);
        }
    }

    public static TrackApiDispatcher getInstance() {
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (TrackApiDispatcher.class) {
                if (instance == null) {
                    instance = new TrackApiDispatcher();
                }
            }
        }
        return instance;
    }

    @Override
    public void flush() {
        TrackApi proxy = interceptor;
        if (proxy != null) {
            runSafely(() -> proxy.flush(), "interceptor.destroy");
            return;
        }
        runSafely(fcountTracker::flush, "fcount.destroy");
    }

    @Override
    public void setup(Context context) {
        TrackApi proxy = interceptor;
        if (proxy != null) {
            runSafely(() -> proxy.setup(context), "interceptor.init");
            return;
        }
        runSafely(() -> fcountTracker.setup(context), "fcount.init");
    }

    @Override
    public void trackDynamicWithType(DynamicSuperPropertiesProvider provider, SensorMode mode) {
        TrackApi proxy = interceptor;
        // The interceptor receives mode as given, null included; the V3_BOTH default applies only
        // on the tracker path below.
        if (proxy != null) {
            SensorMode m = mode;
            runSafely(() -> proxy.trackDynamicWithType(provider, m), "interceptor.registerDynamicSuperProperties");
            return;
        }
        SensorMode effective = mode == null ? SensorMode.V3_BOTH : mode;
        // Only V2_FCOUNT_ONLY and V3_BOTH reach the tracker; any other mode makes this call do
        // nothing.
        if (effective == SensorMode.V2_FCOUNT_ONLY || effective == SensorMode.V3_BOTH) {
            runSafely(() -> fcountTracker.trackDynamic(provider), "fcount.registerDynamicSuperProperties");
        }
    }

    @Override
    public void trackEventWithType(String oaid, SensorMode mode) {
        // The default is applied before the interceptor check, so an interceptor here sees V3_BOTH
        // instead of null, unlike in trackDynamicWithType.
        SensorMode effective = mode == null ? SensorMode.V3_BOTH : mode;
        TrackApi proxy = interceptor;
        if (proxy != null) {
            SensorMode m = effective;
            runSafely(() -> proxy.trackEventWithType(oaid, m), "interceptor.setUserId");
            return;
        }
        if (effective == SensorMode.V2_FCOUNT_ONLY || effective == SensorMode.V3_BOTH) {
            // The oaid argument is passed to the tracker's setUserId.
            runSafely(() -> fcountTracker.setUserId(oaid), "fcount.setUserId");
        }
    }

    @Override
    public void trackWithPropertiesAndType(String oaid, JSONObject mode, SensorMode properties) {
        // The SensorMode is the third parameter and the JSONObject the second, and both targets
        // receive them in that order. Example: a null mode with no interceptor becomes V3_BOTH and
        // the event is sent if the tracker is initialized.
        SensorMode effective = properties == null ? SensorMode.V3_BOTH : properties;
        TrackApi proxy = interceptor;
        if (proxy != null) {
            SensorMode m = effective;
            runSafely(() -> proxy.trackWithPropertiesAndType(oaid, mode, m), "interceptor.track");
            return;
        }
        // V1 事件不再上报，仅记录日志
        if (effective == SensorMode.V1_SENSOR_ONLY) {
            Log.d("TrackApiImpl", "V1 event dropped (sensors retired): " + oaid);
            return;
        }
        // Every mode other than V1_SENSOR_ONLY is sent, with none of the V2/V3 filtering the other
        // methods apply; until the tracker reports itself initialized, events are logged and
        // dropped, not queued.
        if (fcountTracker.isInitialized()) {
            SensorMode m = effective;
            runSafely(() -> fcountTracker.trackWithPropertiesAndType(oaid, mode, m), "fcount.track");
        } else {
            Log.w("TrackApiImpl", "event dropped (fcount not ready): " + oaid);
        }
    }

    @Override
    public void setProperties(JSONObject level) {
        TrackApi proxy = interceptor;
        if (proxy != null) {
            runSafely(() -> proxy.setProperties(level), "interceptor.appendUserProperty");
            return;
        }
        runSafely(() -> fcountTracker.setProperties(level), "fcount.appendUserProperty");
    }

    @Override
    public void setPropertiesWithType(JSONObject properties, SensorMode mode) {
        TrackApi proxy = interceptor;
        if (proxy != null) {
            // As in trackDynamicWithType, a null mode passes to the interceptor unchanged.
            SensorMode m = mode;
            runSafely(() -> proxy.setPropertiesWithType(properties, m), "interceptor.registerStaticSuperProperties");
            return;
        }
        SensorMode effective = mode == null ? SensorMode.V3_BOTH : mode;
        if (effective == SensorMode.V2_FCOUNT_ONLY || effective == SensorMode.V3_BOTH) {
            // On the tracker path the properties go to setUserProperties rather than a method
            // named like this one.
            runSafely(() -> fcountTracker.setUserProperties(properties), "fcount.registerStaticSuperProperties");
        }
    }

    @Override
    public void enable(boolean z) {
        TrackApi proxy = interceptor;
        if (proxy != null) {
            runSafely(() -> proxy.enable(z), "interceptor.setReportingEnabled");
            return;
        }
        runSafely(() -> fcountTracker.enable(z), "fcount.setReportingEnabled");
    }

    @Override
    public void reset() {
        TrackApi proxy = interceptor;
        if (proxy != null) {
            runSafely(() -> proxy.reset(), "interceptor.logout");
            return;
        }
        runSafely(fcountTracker::reset, "fcount.logout");
    }

    @Override
    public void ignoreEvent(String s) {
        TrackApi proxy = interceptor;
        if (proxy != null) {
            runSafely(() -> proxy.ignoreEvent(s), "interceptor.setChannel");
            return;
        }
        runSafely(() -> fcountTracker.ignoreEvent(s), "fcount.setChannel");
    }

    @Override
    public void ignoreProperties(JSONObject jsonObject) {
        TrackApi proxy = interceptor;
        if (proxy != null) {
            runSafely(() -> proxy.ignoreProperties(jsonObject), "interceptor.increaseUserProperty");
            return;
        }
        runSafely(() -> fcountTracker.ignoreProperties(jsonObject), "fcount.increaseUserProperty");
    }

    @Override
    public void login(String s) {
        TrackApi proxy = interceptor;
        if (proxy != null) {
            runSafely(() -> proxy.login(s), "interceptor.setOaid");
            return;
        }
        runSafely(() -> fcountTracker.login(s), "fcount.setOaid");
    }

    @Override
    public void setOnceProperties(JSONObject jsonObject) {
        TrackApi proxy = interceptor;
        if (proxy != null) {
            runSafely(() -> proxy.setOnceProperties(jsonObject), "interceptor.setUserProperty");
            return;
        }
        runSafely(() -> fcountTracker.setOnceProperties(jsonObject), "fcount.setUserProperty");
    }

    @Override
    public void setSuperProperties(JSONObject jsonObject) {
        TrackApi proxy = interceptor;
        if (proxy != null) {
            runSafely(() -> proxy.setSuperProperties(jsonObject), "interceptor.setUserPropertyOnce");
            return;
        }
        runSafely(() -> fcountTracker.setSuperProperties(jsonObject), "fcount.setUserPropertyOnce");
    }
}
