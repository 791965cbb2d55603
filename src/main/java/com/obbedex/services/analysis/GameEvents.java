/*
 * Collects game analytics events and hands them to EventCache for encrypted storage and later
 * upload. A single EventTrackerImpl runs all map changes and disk writes on its own HandlerThread,
 * so the shared baseParams map is touched only on that thread. init must come first, because it
 * creates the handler and the config; until then tracking calls return early, and queued work such
 * as putParam is dropped. Each tracking call merges baseParams into the event, adds the type and a
 * logtime in seconds, queues the save, and then asks WorkServiceHandler for an upload of
 * config.cacheDir.
 */
package com.obbedex.services.analysis;

import android.os.Handler;
import android.os.HandlerThread;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.DeviceInfo3;
import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.external.hex.WorkServiceHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class GameEvents {

    @SuppressWarnings("WeakerAccess")
    public static final class GameEventConfig {
        public String sdkVersion;
        public String sdkChannel;

        /**
         * Directory where events are written and later read back by the upload.
         */
        public String cacheDir;
        public String project;
        public String appId;
        public String udid;

        /**
         * When true, applyConfig leaves out app version, OS, device model and DeviceInfo3's common
         * parameters from baseParams.
         */
        public boolean skipDeviceInfo;
        public boolean debug;

        public String key;
    }

    public interface GameEventTracker {
        void init(GameEventConfig config);
        void trackEvent(String eventId);
        void putParam(String key, String value);
        void trackEventWithParams(String eventId, HashMap<String, Object> params);
        void trackData(HashMap<String, Object> data);
        void setDebug(boolean debug);
        void destroy();
    }

    /**
     * Shared tracker returned by getInstance; its state survives destroy, so init can start it
     * again.
     */
    private static final GameEventTracker instance = new EventTrackerImpl();
    /**
     * Static switch read by trackEventWithParams and trackData to decide on logMessage output; it
     * is separate from the per-tracker debug field.
     */
    private static volatile boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static GameEventTracker getInstance() {
        return instance;
    }

    public static class EventTrackerImpl implements GameEventTracker {
        private HandlerThread thread;
        private Handler handler;
        private GameEventConfig config;
        private volatile boolean debug = false;
        private volatile boolean started = false;
        /**
         * Fields added to every event; it is read and written only inside runnables posted to
         * handler.
         */
        private HashMap<String, Object> baseParams = new HashMap<>(11);

        /**
         * Drops the runnable when handler is null, which happens before init and after destroy.
         */
        private void post(Runnable runnable) {
            Handler handler = this.handler;
            if (handler != null) {
                handler.post(runnable);
            }
        }

        @Override
        public void init(GameEventConfig config) {
            // A repeated init only swaps in the new config on the existing thread; after destroy,
            // started is false, so a fresh thread is built.
            if (started && thread != null) {
                applyConfig(config);
                return;
            }
            thread = new HandlerThread("mumu_sdk_game_event");
            thread.start();
            started = true;
            handler = new Handler(thread.getLooper());
            applyConfig(config);
        }

        @Override
        public void trackEvent(final String eventId) {
            if (config == null) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    // baseParams is copied into a new map, then type and logtime are set, so they
                    // always override base fields of the same name.
                    final HashMap<String, Object> params = new HashMap<>(baseParams);
                    params.put("type", eventId);
                    // Logtime is in whole seconds, e.g. 1234567 ms becomes 1234.
                    params.put("logtime", System.currentTimeMillis() / 1000);
                    if (debug) {
                        Logger2.log("game event:" + eventId + ">>"
                                + new JSONObject(params).toString());
                    }
                    new EventCache().fromData(params).save(config.cacheDir);
                }
            });
            // The upload is requested right after posting, so the save may still be queued;
            // EventCache's five-second age rule skips files that are too new.
            WorkServiceHandler.requestGameEventUpload(MuMuApiImpl.getApplication(), config.cacheDir);
        }

        @Override
        public void putParam(final String key, final String value) {
            post(new Runnable() {
                @Override
                public void run() {
                    baseParams.put(key, value);
                }
            });
        }

        @Override
        public void trackEventWithParams(final String eventId, final HashMap<String, Object> params) {
            if (config == null) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    // The caller's map is changed in place, and base fields replace any caller
                    // keys with the same name, e.g. a caller "udid" is overwritten.
                    params.putAll(baseParams);
                    params.put("type", eventId);
                    params.put("logtime", System.currentTimeMillis() / 1000);
                    if (!debugMode) {
                        Logger2.logMessage("game-event:" + eventId + ">>"
                                + new JSONObject(params));
                    }
                    new EventCache().fromData(params).save(config.cacheDir);
                }
            });
            WorkServiceHandler.requestGameEventUpload(MuMuApiImpl.getApplication(), config.cacheDir);
        }

        @Override
        public void trackData(final HashMap<String, Object> data) {
            if (config == null) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    // As in trackEventWithParams, the caller's map is changed in place and base
                    // fields win over its keys; no "type" is added.
                    data.putAll(baseParams);
                    data.put("logtime", System.currentTimeMillis() / 1000);
                    if (!debugMode) {
                        Logger2.logMessage("game-event:" + new JSONObject(data));
                    }
                    new EventCache().fromData(data).save(config.cacheDir);
                }
            });
            WorkServiceHandler.requestGameEventUpload(MuMuApiImpl.getApplication(), config.cacheDir);
        }

        @Override
        public void setDebug(final boolean debug) {
            // If called before init, the posted update is dropped, and applyConfig later replaces
            // this value with config.debug.
            this.debug = debug;
            post(new Runnable() {
                @Override
                public void run() {
                    if (!started) {
                        return;
                    }
                    baseParams.put("source", EventTrackerImpl.this.debug ? "debug" : "release");
                }
            });
        }

        /**
         * Sets config and debug right away, but fills baseParams on the handler thread, so before
         * init only the fields change.
         */
        public void applyConfig(final GameEventConfig config) {
            this.config = config;
            this.debug = config.debug;
            post(new Runnable() {
                @Override
                public void run() {
                    // Fields are read when the runnable runs, so if applyConfig is called twice
                    // before it runs, the latest config's values are used.
                    if (EventTrackerImpl.this.config == null) {
                        return;
                    }
                    baseParams.put("project", EventTrackerImpl.this.config.project);
                    baseParams.put("app_id", EventTrackerImpl.this.config.appId);
                    baseParams.put("source", EventTrackerImpl.this.debug ? "debug" : "release");
                    baseParams.put("udid", EventTrackerImpl.this.config.udid);
                    baseParams.put("sdk_channel", EventTrackerImpl.this.config.sdkChannel);
                    baseParams.put("sdk_ver", EventTrackerImpl.this.config.sdkVersion);
                    // add device info
                    if (!config.skipDeviceInfo) {
                        baseParams.put("app_ver", DeviceInfo3.getAppVersion());
                        baseParams.put("os_name", DeviceInfo3.getPlatform());
                        baseParams.put("os_ver", DeviceInfo3.getOsVersion());
                        baseParams.put("device_model", DeviceInfo3.getModel());
                        HashMap<String, Object> dParams = DeviceInfo3.getCommonParams();
                        if (dParams != null && dParams.size() > 0) {
                            baseParams.putAll(dParams);
                        }
                    }
                }
            });
        }

        @Override
        public void destroy() {
            // Quitting the looper discards runnables still queued, so events posted but not yet
            // saved are lost; config stays set, so later tracking calls still request uploads.
            started = false;
            if (thread != null) {
                thread.quit();
                thread = null;
            }
            if (handler != null) {
                handler = null;
            }
        }
    }
}
