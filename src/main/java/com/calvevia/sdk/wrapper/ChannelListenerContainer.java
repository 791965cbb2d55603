/*
 * Keeps one ChannelSdkListener per Context, keyed by the context's toString(), and broadcasts each
 * SDK result to every registered listener through ChannelSdkContext.runOnMainThread. getInstance
 * lazily creates one shared container. The add, remove and onResult methods all lock that
 * instance, and the posted callback copies the map under the same lock before it loops.
 */
package com.calvevia.sdk.wrapper;

import android.content.Context;

import com.calvevia.sdk.ChannelSdkContext;
import com.calvevia.sdk.ChannelSdkListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 监听器容器.
 */
public class ChannelListenerContainer {
    private static ChannelListenerContainer sChannelListenerContainer;

    private HashMap<String, ChannelSdkListener> map;

    public ChannelListenerContainer() {
        map = new HashMap<>();
    }

    synchronized public static ChannelListenerContainer getInstance() {
        if (sChannelListenerContainer == null) {
            sChannelListenerContainer = new ChannelListenerContainer();
        }
        return sChannelListenerContainer;
    }

    public synchronized void addListener(Context context, ChannelSdkListener channelListener) {
        if (context == null || channelListener == null) {
            return;
        }
        // A second listener for the same context replaces the first one, and a null context or
        // listener is ignored above.
        map.put(context.toString(), channelListener);
    }

    public synchronized void removeListener(Context context) {
        if (context == null) {
            return;
        }
        map.remove(context.toString());
    }

    public synchronized void onResult(int code, String msg, HashMap<String, Object> data) {
        ChannelSdkContext.runOnMainThread(() -> {
            final Iterator<Map.Entry<String, ChannelSdkListener>> iterator;
            synchronized (ChannelListenerContainer.this) {
                // Looping over a copy lets a listener add or remove listeners during its own
                // callback without a ConcurrentModificationException.
                iterator = new HashMap<>(map).entrySet().iterator();
            }
            while (iterator.hasNext()) {
                ChannelSdkListener listener = iterator.next().getValue();
                listener.onResult(code, msg, data);
            }
        });
    }
}
