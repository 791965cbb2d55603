package com.calvevia.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static int getInt(JSONObject json, String key) throws JSONException {
        return json.getInt(key);
    }

    public static int getInt(JSONObject json, String key, int defValue) {
        return json.optInt(key, defValue);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defValue) {
        return json.optBoolean(key, defValue);
    }

    public static String getString(JSONObject json, String key) {
        return json.optString(key);
    }
}
