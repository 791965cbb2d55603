/*
 * Connects the shared library's analytics interface to a local TrackApi. The constructor obtains
 * the shared TrackApiImpl singleton once. When the MuMuSharedClient gates are open,
 * setTrackInterceptor installs an adapter that forwards each shared call to one TrackApi method.
 * The adapter converts the shared Channel report mode to the local SensorMode by position, with
 * null meaning V3_BOTH. When the gate is closed or the singleton is unavailable,
 * setTrackInterceptor does nothing.
 */
package com.obbedex.services.bridge;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.obbedex.services.external.hex.SensorMode;
import com.obbedex.services.external.hex.TrackApi;
import com.obbedex.shared.services.track.Channel;
import com.obbedex.shared.services.track.TrackApiImpl;
import com.obbedex.shared.services.track.TrackApiInterface;

import org.json.JSONObject;

public class TrackApiProxy implements MuMuSharedProxy {
    private final static String TAG = "TrackApiProxy";

    private final TrackApiImpl mShareTrackApi;

    public TrackApiProxy() {
        // Starts as null, so a throw from getInstance leaves the field null without a separate
        // assignment in the catch.
        TrackApiImpl trackApiImpl = null;
        try {
            trackApiImpl = TrackApiImpl.getInstance();
            Log.w(TAG, "TrackApiProxy: get shared TrackApiImpl == " + trackApiImpl);
        } catch (Throwable t) {
            Log.w(TAG, "TrackApiProxy: get shared TrackApiImpl == null (sdkVersion < 387)");
        }
        mShareTrackApi = trackApiImpl;
    }

    @Override
    public boolean enableSharedLibrary() {
        // Needs the static gates and a shared singleton. With a null singleton the proxy does
        // nothing for its whole life, because the field is final.
        return (MuMuSharedClient.isEnableSharedLibrary() && mShareTrackApi != null);
    }

    public void setTrackInterceptor(final TrackApi callback) {
        // The gate is checked once, when the interceptor is set, so a call made before the gate
        // opens installs nothing and is not retried.
        if (!enableSharedLibrary()) return;
        try {
            // The two interfaces use different method names, and the pairs are fixed here by hand
            // rather than by matching names. For example, shared login goes to
            // TrackApi.track(userId), and setOaid goes to TrackApi.login, so changing either
            // interface means checking each pair.
            mShareTrackApi.setInterceptor(new TrackApiInterface() {
                @Override
                public void appendUserProperty(JSONObject properties) {
                    callback.setProperties(properties);
                }

                @Override
                public void destroy() {
                    callback.flush();
                }

                @Override
                public void increaseUserProperty(JSONObject properties) {
                    callback.ignoreProperties(properties);
                }

                @Override
                public void init(Context applicationContext) {
                    callback.setup(applicationContext);
                }

                @Override
                public void login(String userId) {
                    callback.track(userId);
                }

                @Override
                public void logout() {
                    callback.reset();
                }

                @Override
                public void registerDynamicSuperProperties(final TrackApiInterface.DynamicPropertiesCallback dynamicPropertiesCallback) {
                    // Wraps the shared callback in a local provider that delegates on every call,
                    // so properties are pulled from the shared side each time they are read.
                    callback.trackDynamic(new TrackApi.DynamicSuperPropertiesProvider() {
                        @Override
                        public JSONObject getDynamicSuperProperties() {
                            return dynamicPropertiesCallback.getDynamicSuperProperties();
                        }
                    });
                }

                @Override
                public void registerDynamicSuperProperties(final TrackApiInterface.DynamicPropertiesCallback dynamicPropertiesCallback, Channel reportMode) {
                    // Same wrapping as above, with the report mode translated by toLocalChannel.
                    callback.trackDynamicWithType(new TrackApi.DynamicSuperPropertiesProvider() {
                        @Override
                        public JSONObject getDynamicSuperProperties() {
                            return dynamicPropertiesCallback.getDynamicSuperProperties();
                        }
                    }, toLocalChannel(reportMode));
                }

                @Override
                public void registerStaticSuperProperties(JSONObject superProperties) {
                    callback.setUserProperties(superProperties);
                }

                @Override
                public void registerStaticSuperProperties(JSONObject superProperties, Channel reportMode) {
                    callback.setPropertiesWithType(superProperties, toLocalChannel(reportMode));
                }

                @Override
                public void setChannel(String eventName) {
                    callback.ignoreEvent(eventName);
                }

                @Override
                public void setOaid(String accountId) {
                    callback.login(accountId);
                }

                @Override
                public void setReportingEnabled(boolean enabled) {
                    callback.enable(enabled);
                }

                @Override
                public void setUserId(String accountId, Channel reportMode) {
                    callback.trackEventWithType(accountId, toLocalChannel(reportMode));
                }

                @Override
                public void setUserProperty(JSONObject properties) {
                    callback.setOnceProperties(properties);
                }

                @Override
                public void setUserPropertyOnce(JSONObject properties) {
                    callback.setSuperProperties(properties);
                }

                @Override
                public void showUpWebView(Context applicationContext, WebView webView, boolean enableVerify) {
                    callback.bindWebView(applicationContext, webView, enableVerify);
                }

                @Override
                public void track(String eventName) {
                    callback.trackWithoutProperties(eventName);
                }

                @Override
                public void track(String eventName, JSONObject properties) {
                    callback.track(eventName, properties);
                }

                @Override
                public void track(String eventName, JSONObject properties, Channel reportMode) {
                    callback.trackWithPropertiesAndType(eventName, properties, toLocalChannel(reportMode));
                }

                @Override
                public void trackFragmentAppViewScreen(Context applicationContext) {
                    callback.initialize(applicationContext);
                }

                @Override
                public void trackTimerEnd(String eventName) {
                    callback.setPlatform(eventName);
                }

                @Override
                public void trackTimerEnd(String eventName, JSONObject properties) {
                    callback.ignoreEventWithProperties(eventName, properties);
                }

                @Override
                public void trackTimerStart(String eventName) {
                    callback.setTrackName(eventName);
                }
            });
        } catch (Throwable t) {
            // Only a throw during installation is logged here. Exceptions raised later inside the
            // adapter methods are not caught by this block.
            t.printStackTrace();
        }
    }

    /**
     * Translates by ordinal, so Channel and SensorMode must declare their constants in the same
     * order, and SensorMode needs at least as many constants. For example, a Channel at ordinal 2
     * becomes SensorMode.values()[2], the third local constant, while an ordinal past SensorMode's
     * length throws ArrayIndexOutOfBoundsException. Null maps to V3_BOTH.
     */
    private static SensorMode toLocalChannel(Channel shared) {
        return shared == null ? SensorMode.V3_BOTH : SensorMode.values()[shared.ordinal()];
    }
}
