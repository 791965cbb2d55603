/*
 * Creates at most one IPluginActivity per Context, keyed by the context's toString(), and holds
 * them in a lazily created shared manager.
 */
package com.calvevia.sdk.wrapper;

import android.content.Context;

import com.calvevia.sdk.plugin.IPluginActivity;

import java.util.HashMap;

/**
 * IPluginActivity 管理类.
 */
public final class PluginActivityManager {

    private static PluginActivityManager sInstance;

    /**
     * key: Context 的 toString
     */
    public HashMap<String, IPluginActivity> map;

    public PluginActivityManager() {
        map = new HashMap<>();
    }

    synchronized public static PluginActivityManager getInstance() {
        if (sInstance == null) {
            sInstance = new PluginActivityManager();
        }
        return sInstance;
    }

    public synchronized void ensurePluginActivity(Context context) {
        if (context == null) {
            return;
        }

        String key = context.toString();
        // Only the first call for a key builds the plugin activity and calls onCreate. Later calls
        // for the same context do nothing, and a null context is ignored above.
        if (!map.containsKey(key)) {
            IPluginActivity pluginActivity = IPluginActivity.createIPluginActivity(context);
            pluginActivity.onCreate();
            map.put(context.toString(), pluginActivity);
        }
    }
}
