/*
 * Implements JsBridgeHandler as a single shared instance. Each override checks delegate, passes
 * its arguments on unchanged when delegate is present, and otherwise writes one
 * Logger2.debug(String) line. delegate starts null, so until it is set every call takes the
 * logging branch. That log line is gated by Logger2's text switch, so with the default settings
 * these calls produce no output and have no effect.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Forwards every call to an optional delegate; when no delegate is set,
 * the call only writes a debug log and does nothing else.
 */
public class SharedInitResult extends JsBridgeHandler {

    /**
     * Each method reads this field afresh with a single null check; no lock guards it.
     */
    private JsBridgeHandler delegate = null;

    /**
     * Private, so the holder's instance is the only way callers obtain one.
     */
    private SharedInitResult() {
    }

    public static SharedInitResult getInstance() {
        return SharedInitResult.SingletonHolder.instance;
    }

    @Override
    public void init(Context context) {
        if (null != delegate) {
            delegate.init(context);
        } else {
            Logger2.debug("[SensorTrackApiImpl] trackFragmentAppViewScreen: sensors retired, no-op");
        }
    }

    /**
     * In the fallback branch the WebView is left untouched, so nothing is attached to it.
     */
    @Override
    public void attachWebView(Context context, WebView webView, boolean jsBridged) {
        if (null != delegate) {
            delegate.attachWebView(context, webView, jsBridged);
        } else {
            Logger2.debug("[SensorTrackApiImpl] showUpWebView: sensors retired, no-op");
        }
    }

    @Override
    public void loadPage(Context context, String url) {
        if (null != delegate) {
            delegate.loadPage(context, url);
        } else {
            Logger2.debug("[SensorTrackApiImpl] startWithConfigOptions: sensors retired, no-op");
        }
    }

    @Override
    public void dispatchMessage(MarkerInterface data) {
        if (null != delegate) {
            delegate.dispatchMessage(data);
        } else {
            Logger2.debug("[SensorTrackApiImpl] registerDynamicSuperProperties: sensors retired, no-op");
        }
    }

    @Override
    public void sendMessage(String eventName) {
        if (null != delegate) {
            delegate.sendMessage(eventName);
        } else {
            Logger2.debug("[SensorTrackApiImpl] login: sensors retired, no-op");
        }
    }

    /**
     * Only sendMessageWithData and invokeCallback append eventName to their fallback message. The
     * other overrides log a fixed string and drop their arguments.
     */
    @Override
    public void sendMessageWithData(String eventName, JSONObject params) {
        if (null != delegate) {
            delegate.sendMessageWithData(eventName, params);
        } else {
            Logger2.debug("[SensorTrackApiImpl] track: sensors retired, no-op: " + eventName);
        }
    }

    @Override
    public void sendData(JSONObject params) {
        if (null != delegate) {
            delegate.sendData(params);
        } else {
            Logger2.debug("[SensorTrackApiImpl] registerSuperProperties: sensors retired, no-op");
        }
    }

    @Override
    public void invokeCallback(String eventName) {
        if (null != delegate) {
            delegate.invokeCallback(eventName);
        } else {
            Logger2.debug("[SensorTrackApiImpl] track: sensors retired, no-op: " + eventName);
        }
    }

    @Override
    public void invokeCallbackWithData(String eventName, JSONObject properties) {
        if (null != delegate) {
            delegate.invokeCallbackWithData(eventName, properties);
        } else {
            Logger2.debug("[SensorTrackApiImpl] trackTimerEnd: sensors retired, no-op");
        }
    }

    @Override
    public void registerEvent(String eventName) {
        if (null != delegate) {
            delegate.registerEvent(eventName);
        } else {
            Logger2.debug("[SensorTrackApiImpl] trackTimerEnd: sensors retired, no-op");
        }
    }

    @Override
    public void unregisterEvent(String eventName) {
        if (null != delegate) {
            delegate.unregisterEvent(eventName);
        } else {
            Logger2.debug("[SensorTrackApiImpl] trackTimerStart: sensors retired, no-op");
        }
    }

    /**
     * The instance is created when this holder class is first initialized, which happens on the
     * first getInstance call.
     */
    public static class SingletonHolder {
        public static SharedInitResult instance = new SharedInitResult();
    }
}
