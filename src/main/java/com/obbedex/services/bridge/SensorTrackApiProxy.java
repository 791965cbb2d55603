/*
 * Connects the shared library's sensor-tracking hooks to a local JsBridgeHandler. The constructor
 * obtains the shared SensorTrackApiImpl singleton once. setSensorTrackInterceptor installs an
 * adapter on it only while the MuMuSharedClient gates are open, and the adapter turns each shared
 * tracking call into a call on the handler.
 */
package com.obbedex.services.bridge;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.obbedex.services.external.hex.JsBridgeHandler;
import com.obbedex.services.external.hex.MarkerInterface;
import com.obbedex.shared.services.sensor.SensorDynamicCallback;
import com.obbedex.shared.services.sensor.SensorTrackApiImpl;
import com.obbedex.shared.services.sensor.SensorTrackInterface;

import org.json.JSONObject;

public class SensorTrackApiProxy implements MuMuSharedProxy {
    private final static String TAG = "SensorTrackApiProxy";

    private final SensorTrackApiImpl mShareSensorTrackApi;

    /**
     * A throw while obtaining the singleton leaves the field null, which keeps enableSharedLibrary
     * false for this proxy.
     */
    public SensorTrackApiProxy() {
        SensorTrackApiImpl sensorTrackApiImpl;
        try {
            sensorTrackApiImpl = SensorTrackApiImpl.getInstance();
            Log.w(TAG, "SensorTrackApiProxy: get shared SensorTrackApiImpl == " + sensorTrackApiImpl);
        } catch (Throwable t) {
            sensorTrackApiImpl = null;
            Log.w(TAG, "SensorTrackApiProxy: get shared SensorTrackApiImpl == null");
        }
      mShareSensorTrackApi = sensorTrackApiImpl;
    }

    @Override
    public boolean enableSharedLibrary() {
        return (MuMuSharedClient.isEnableSharedLibrary() && mShareSensorTrackApi != null);
    }

    /**
     * The gate is read once, when this is called. If it is closed, nothing is installed and
     * nothing retries later, so this takes effect only once the gate is open; the inner gate is
     * set in MuMuApiProxy.init. A failure while installing is logged, not rethrown.
     */
    public void setSensorTrackInterceptor(final JsBridgeHandler sensorTrackInterceptor) {
        if (enableSharedLibrary()) {
            try {
                // Each shared method maps to one handler method, with arguments passed unchanged.
                // The handler is captured, so a null handler fails only when the shared library
                // first calls the adapter.
                mShareSensorTrackApi.setSensorTrackInterceptor(new SensorTrackInterface() {
                    @Override
                    public void login(String accountId) {
                        sensorTrackInterceptor.sendMessage(accountId);
                    }

                    @Override
                    public void registerDynamicSuperProperties(final SensorDynamicCallback dynamicCallback) {
                        // The shared dynamic-properties callback is wrapped as a MarkerInterface
                        // whose getDynamicSuperProperties delegates to it on every call. The
                        // values are therefore read from the shared side each time, not copied
                        // once.
                        sensorTrackInterceptor.dispatchMessage(new MarkerInterface() {
                            @Override
                            public JSONObject getDynamicSuperProperties() {
                                return dynamicCallback.getDynamicSuperProperties();
                            }
                        });
                    }

                    @Override
                    public void registerSuperProperties(JSONObject superProperties) {
                        sensorTrackInterceptor.sendData(superProperties);
                    }

                    @Override
                    public void showUpWebView(Context applicationContext, WebView webView, boolean enableVerify) {
                        sensorTrackInterceptor.attachWebView(applicationContext, webView, enableVerify);
                    }

                    @Override
                    public void startWithConfigOptions(Context applicationContext, String serverUrl) {
                        sensorTrackInterceptor.loadPage(applicationContext, serverUrl);
                    }

                    @Override
                    public void track(String eventName) {
                        sensorTrackInterceptor.invokeCallback(eventName);
                    }

                    @Override
                    public void track(String eventName, JSONObject properties) {
                        sensorTrackInterceptor.sendMessageWithData(eventName, properties);
                    }

                    @Override
                    public void trackFragmentAppViewScreen(Context applicationContext) {
                        sensorTrackInterceptor.init(applicationContext);
                    }

                    // Timer end without properties goes to registerEvent; the form with properties
                    // goes to invokeCallbackWithData.
                    @Override
                    public void trackTimerEnd(String eventName) {
                        sensorTrackInterceptor.registerEvent(eventName);
                    }

                    @Override
                    public void trackTimerEnd(String eventName, JSONObject properties) {
                        sensorTrackInterceptor.invokeCallbackWithData(eventName, properties);
                    }

                    @Override
                    public void trackTimerStart(String eventName) {
                        sensorTrackInterceptor.unregisterEvent(eventName);
                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
