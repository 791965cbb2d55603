/*
 * Defines an analytics tracking API in which the core operations are abstract and the rest do
 * nothing by default. Convenience methods route to a typed variant: the two-argument track,
 * trackWithoutProperties, setUserProperties and trackDynamic pass SensorMode.V3_BOTH, while the
 * one-argument track passes SensorMode.V1_SENSOR_ONLY.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * 数据统计的API
 *
 */
public abstract class TrackApi {

    public void bindWebView(Context context, WebView webView, boolean useX5BridgeInterface) {

    }

    public abstract void enable(boolean enable);

    public void flush() {
    }

    public abstract void ignoreEvent(String sensorEventName);

    public void ignoreEventWithProperties(String eventId, JSONObject properties) {
    }

    public abstract void ignoreProperties(JSONObject properties);

    public void initialize(Context context) {
    }

    public abstract void login(String sensorUserId);

    public void reset() {
    }

    public abstract void setOnceProperties(JSONObject properties);

    public void setPlatform(String platform) {
    }

    public void setPropertiesWithType(JSONObject properties, SensorMode mode) {
    }

    public abstract void setProperties(JSONObject properties);

    public abstract void setSuperProperties(JSONObject properties);

    public void setTrackName(String name) {
    }

    public void setUserProperties(JSONObject properties) {
        // Does nothing by default, because setPropertiesWithType is empty here. A subclass must
        // override that method for user properties to take effect.
        setPropertiesWithType(properties, SensorMode.V3_BOTH);
    }

    public abstract void setup(Context context);

    public abstract void trackWithPropertiesAndType(String eventName, JSONObject properties, SensorMode mode);

    public void trackDynamicWithType(DynamicSuperPropertiesProvider propertiesProvider, SensorMode mode) {
    }

    public void trackDynamic(DynamicSuperPropertiesProvider propertiesProvider) {
        trackDynamicWithType(propertiesProvider, SensorMode.V3_BOTH);
    }

    public void trackEventWithType(String eventName, SensorMode mode) {
    }

    public void trackWithoutProperties(String eventName) {
        // Passes null properties, so implementations of trackWithPropertiesAndType must accept
        // null.
        trackWithPropertiesAndType(eventName, null, SensorMode.V3_BOTH);
    }

    public void track(String eventName, JSONObject properties) {
        trackWithPropertiesAndType(eventName, properties, SensorMode.V3_BOTH);
    }

    public void track(String eventName) {
        // Routes to trackEventWithType, which is empty here, so this overload records nothing
        // unless a subclass overrides that method.
        trackEventWithType(eventName, SensorMode.V1_SENSOR_ONLY);
    }

    public interface DynamicSuperPropertiesProvider {
        JSONObject getDynamicSuperProperties();
    }
}
