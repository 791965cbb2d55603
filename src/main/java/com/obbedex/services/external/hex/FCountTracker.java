/*
 * Adapts the TrackApi interface to an FCount analytics instance held by a lazily created
 * singleton. setup builds that instance once from the application context. Until then, and after
 * flush clears it, the tracking and profile methods return without effect. Events go through
 * trackWithPropertiesAndType, which layers stored preset properties, a dynamic provider's
 * properties and the call's own properties into one JSONObject before logging. Profile methods
 * convert JSON input into the map shape each UserProfile operation takes and send failures to the
 * log instead of throwing.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obbedex.services.analysis.GameEvents;
import com.netease.gpdd.fcount.FCount;
import com.netease.gpdd.fcount.repo.AppConfigRepo;
import com.netease.gpdd.fcount.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FCountTracker extends TrackApi {

    private static final String LOG_TAG = "FCountTrackImpl";

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * tracker.
     */
    private static volatile FCountTracker instance;

    private FCount fCount;

    private volatile boolean initialized;
    /**
     * Survives flush and may be set before setup; trackWithPropertiesAndType drops events while it
     * is false.
     */
    private volatile boolean reportingEnabled;

    /**
     * Preset properties from setUserProperties, copied into every event by mergeProperties.
     * setUserProperties writes them and flush clears them, both under the tracker's monitor.
     */
    private final Map<String, Object> presetProperties = new LinkedHashMap<>();

    private volatile DynamicSuperPropertiesProvider dynamicProperties;

    private FCountTracker() {
        this.initialized = false;
        this.reportingEnabled = true;
    }

    private interface ProfileUpdater {
        void apply(UserProfile profile, Map<String, Object> props);
    }

    /**
     * Shared guard and error handling for profile writes. Nothing happens if setup has not
     * succeeded, if props is null, or if conversion leaves no entries. Any exception from the
     * updater is logged with opName.
     */
    private void updateUserProfile(String opName, JSONObject props, ProfileUpdater updater) {
        if (fCount == null || props == null) {
            return;
        }
        Map<String, Object> map = toStringMap(props);
        if (map.isEmpty()) {
            return;
        }
        try {
            updater.apply(fCount.getUserProfile(), map);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "UserProfile." + opName + " failed: " + t.getMessage());
        }
    }

    /**
     * A later put replaces an existing key, which is how mergeProperties lets later layers win. An
     * exception while copying stops at that key but keeps the keys already copied.
     */
    private static void copyProperties(JSONObject src, JSONObject dst) {
        if (src == null) {
            return;
        }
        try {
            Iterator<String> it = src.keys();
            while (it.hasNext()) {
                String key = it.next();
                dst.put(key, src.get(key));
            }
        } catch (Throwable ignored) {
        }
    }

    public static FCountTracker getInstance() {
        if (instance == null) {
            synchronized (FCountTracker.class) {
                if (instance == null) {
                    instance = new FCountTracker();
                }
            }
        }
        return instance;
    }

    private void installExceptionHandler() {
        try {
            FCount.Companion.setUncaughtExceptionHandler(e ->
                    Log.e(LOG_TAG, "FCount uncaught exception: " + e.getMessage(), e));
        } catch (Throwable t) {
            Log.e(LOG_TAG, "installUncaughtExceptionHandler failed: " + t.getMessage(), t);
        }
    }

    /**
     * Chooses between two fixed keys depending on whether UserSessionManager reports the debug
     * service. If that check throws, the non-debug key is returned.
     */
    private static String resolveAppKey() {
        String safeKey = "AIYlSjUtdEAxutFwE294ZkY=";
        try {
            return UserSessionManager.isDebugService()
                    ? "AOsAUd1G5U+wlDMzsPPeCiU="
                    : safeKey;
        } catch (Throwable t) {
            Log.w(LOG_TAG, "resolveAppKey: fallback to BuildConfig.DEBUG due to " + t);
            return safeKey;
        }
    }

    /**
     * Values keep their JSON types. A key whose value cannot be read is skipped, and null input
     * gives an empty map.
     */
    private static Map<String, Object> toStringMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json == null) return map;
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String k = it.next();
            try {
                map.put(k, json.get(k));
            } catch (Throwable ignored) {
            }
        }
        return map;
    }

    /**
     * Every value becomes a list: an array is expanded and anything else is wrapped. Example:
     * {"tags":["a","b"],"lvl":3} gives tags → [a, b] and lvl → [3].
     */
    private static Map<String, List<Object>> toListMap(JSONObject json) {
        Map<String, List<Object>> map = new HashMap<>();
        if (json == null) return map;
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String k = it.next();
            try {
                Object v = json.get(k);
                List<Object> list = new ArrayList<>();
                if (v instanceof JSONArray) {
                    JSONArray arr = (JSONArray) v;
                    for (int i = 0; i < arr.length(); i++) list.add(arr.get(i));
                } else {
                    list.add(v);
                }
                map.put(k, list);
            } catch (Throwable ignored) {
            }
        }
        return map;
    }

    /**
     * Only Number values survive, so {"gold":5,"name":"x"} gives {gold=5}. A numeric string such
     * as "5" is also dropped, with a warning.
     */
    private static Map<String, Number> toNumberMap(JSONObject json) {
        Map<String, Number> map = new HashMap<>();
        if (json == null) return map;
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String k = it.next();
            try {
                Object value = json.get(k);
                if (value instanceof Number) {
                    map.put(k, (Number) value);
                } else {
                    Log.w(LOG_TAG, "increaseUserProperty: drop non-number key=" + k + " value=" + value);
                }
            } catch (Throwable ignored) {
            }
        }
        return map;
    }

    /**
     * Builds a fresh object in three layers, each overwriting the one before on shared keys:
     * preset, then dynamic, then call-site. Example: preset {a:1}, dynamic {a:2,b:3} and call
     * {b:4} yield {a:2,b:4}. On failure the error is logged and whatever was merged so far is
     * returned.
     */
    private JSONObject mergeProperties(JSONObject properties) {
        JSONObject merged = new JSONObject();
        try {

            for (Map.Entry<String, Object> entry : presetProperties.entrySet()) {
                merged.put(entry.getKey(), entry.getValue());
            }

            // Read once into a local so a concurrent trackDynamic(null) cannot clear it between
            // the null check and the call.
            DynamicSuperPropertiesProvider provider = dynamicProperties;
            if (provider != null) {
                JSONObject dynamic = provider.getDynamicSuperProperties();
                copyProperties(dynamic, merged);
            }
            copyProperties(properties, merged);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "mergeProps failed: " + t.getMessage());
        }
        return merged;
    }

    @Override
    public void flush() {
        initialized = false;
        synchronized (FCountTracker.this) {
            // Clearing fCount lets a later setup create a fresh instance, since setup skips while
            // fCount is non-null.
            fCount = null;
            presetProperties.clear();
            dynamicProperties = null;
        }
        Log.i(LOG_TAG, "destroy: state cleared");
    }

    @Override
    public void setup(Context context) {
        if (context == null) {
            Log.e(LOG_TAG, "init: context is null, skip");
            return;
        }
        if (fCount != null) {
            Log.w(LOG_TAG, "init: already initialized, skip");
            return;
        }
        // Uses the application context so the FCount instance is not tied to whichever activity or
        // service passed context.
        Context app = context.getApplicationContext();
        try {
            // 清单 FCOUNT_API_URL 设置时，统计的配置与上报改到该地址
            Bundle meta = app.getPackageManager().getApplicationInfo(
                    app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing FCOUNT_API_URL entry, or no meta-data at all, passes null.
            AppConfigRepo.INSTANCE.overrideAppKeyApi(resolveAppKey(), meta == null ? null : meta.getString("FCOUNT_API_URL"));
            fCount = FCount.Companion.newInstance(app, resolveAppKey(), AndroidIdProvider.instance, "Android", 0L, true);
            // Reached only when creation succeeded. On any exception fCount stays null, so the
            // tracker stays inert and setup can be retried.
            initialized = true;
            Log.i(LOG_TAG, "init: FCount instance created");
            GameEvents.setDebugMode(false);
            installExceptionHandler();
        } catch (Throwable t) {
            Log.e(LOG_TAG, "init: FCount.newInstance failed: " + t.getMessage());
            GameEvents.setDebugMode(true);
        }
    }

    @Override
    public void trackDynamic(DynamicSuperPropertiesProvider provider) {
        dynamicProperties = provider;
    }

    @Override
    public void trackWithPropertiesAndType(String event, JSONObject properties, SensorMode mode) {
        if (TextUtils.isEmpty(event)) {
            Log.w(LOG_TAG, "track: empty eventName, skip");
            return;
        }
        if (!reportingEnabled) {
            return;
        }
        if (fCount == null) {
            Log.w(LOG_TAG, "track: not initialized, skip event=" + event);
            return;
        }
        // Merging runs only after all three guards pass, so a dropped event never calls the
        // dynamic provider.
        JSONObject props = mergeProperties(properties);
        try {
            Log.w(LOG_TAG," track: event = "+event);
            fCount.logEvent(event, props);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "track failed: event=" + event + ", reason=" + t.getMessage());
        }
    }

    @Override
    public void setProperties(JSONObject properties) {
        if (fCount == null || properties == null) {
            return;
        }
        Map<String, List<Object>> map = toListMap(properties);
        if (map.isEmpty()) {
            return;
        }
        try {
            fCount.getUserProfile().append(map);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "appendUserProperty failed: " + t.getMessage());
        }
    }

    @Override
    public void enable(boolean enable) {
        // The flag is recorded even without an FCount instance so that it governs later tracking.
        // When an instance exists, setStarted receives the same value.
        this.reportingEnabled = enable;
        FCount fc = fCount;
        if (fc == null) {
            Log.w(LOG_TAG, "setReportingEnabled(" + enable + "): fcount not initialized, only flag set");
            return;
        }
        try {
            fc.setStarted(enable);
            Logger2.debug(LOG_TAG + " setReportingEnabled(" + enable + ")");
        } catch (Throwable t) {
            Log.e(LOG_TAG, "setReportingEnabled failed: " + t.getMessage());
        }
    }

    @Override
    public void reset() {
        // Clears the uid on the FCount instance; preset properties and the dynamic provider
        // remain.
        FCount fc = fCount;
        if (fc == null) {
            return;
        }
        try {
            fc.setUid(null);
            Logger2.debug(LOG_TAG + " logout: uid cleared");
        } catch (Throwable t) {
            Log.e(LOG_TAG, "logout failed: " + t.getMessage());
        }
    }

    @Override
    public void ignoreEvent(String uid) {
        FCount fc = fCount;
        if (fc == null) {
            return;
        }
        try {
            fc.setChannel(uid);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "setChannel failed: " + t.getMessage());
        }
    }

    @Override
    public void ignoreProperties(JSONObject properties) {
        if (fCount == null || properties == null) {
            return;
        }
        // Non-numeric entries are dropped before increase, and if none remain nothing is sent.
        Map<String, Number> map = toNumberMap(properties);
        if (map.isEmpty()) {
            return;
        }
        try {
            fCount.getUserProfile().increase(map);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "increaseUserProperty failed: " + t.getMessage());
        }
    }

    @Override
    public void login(String deviceId) {
        FCount fc = fCount;
        if (fc == null) {
            return;
        }
        try {
            fc.setOaid(deviceId);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "setOaid failed: " + t.getMessage());
        }
    }

    @Override
    public void setUserProperties(JSONObject properties) {
        if (properties == null) {
            return;
        }
        // Uses the same monitor as flush so a concurrent clear cannot interleave with these puts.
        // A later call overwrites earlier values key by key, and only flush removes entries.
        synchronized (FCountTracker.this) {
            Iterator<String> it = properties.keys();
            while (it.hasNext()) {
                String k = it.next();
                try {
                    presetProperties.put(k, properties.get(k));
                } catch (Throwable ignored) {
                }
            }
        }
    }

    @Override
    public void setOnceProperties(JSONObject properties) {
        // Overwrites profile values through UserProfile.set.
        updateUserProfile("set", properties, (profile, p) -> profile.set(p));
    }

    @Override
    public void setSuperProperties(JSONObject properties) {
        // Writes through UserProfile.setOnce.
        updateUserProfile("setOnce", properties, (profile, p) -> profile.setOnce(p));
    }

    /**
     * False before setup succeeds and again after flush.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public void setUserId(String userId) {
        FCount fc = fCount;
        if (fc == null) {
            Log.w(LOG_TAG, "setUserId: not initialized");
            return;
        }
        // A null id is ignored instead of clearing the uid; reset is the method that clears it.
        if (userId == null) {
            return;
        }
        try {
            fc.setUid(userId);
            Logger2.debug(LOG_TAG + " setUserId: uid=" + userId);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "setUserId failed: " + t.getMessage());
        }
    }
}
