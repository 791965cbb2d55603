/*
 * Converts between UTF-8 JSON bytes and a flat message object. parse reads uri and method from the
 * root and the rest from the nested params object, and toJsonBytes writes them back in the same
 * nesting. Fields are public and mutable and are not validated in either direction.
 */
package com.obbedex.services.cloudphone.protocol;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云手机文本消息实体。
 *
 * <p>JSON 结构：
 * <pre>
 * {
 *     "uri": "...",
 *     "method": "POST",
 *     "params": {
 *         "action": "...",
 *         "package_name": "...",
 *         "trace_id": "...",
 *         "code": 0,
 *         "message": "",
 *         "data": {}
 *     }
 * }
 * </pre>
 */
public class CloudPhoneMsg {
    static final String KEY_URI = "uri";
    static final String KEY_METHOD = "method";
    static final String KEY_PARAMS = "params";
    static final String KEY_ACTION = "action";
    static final String KEY_PACKAGE_NAME = "package_name";
    static final String KEY_TRACE_ID = "trace_id";
    static final String KEY_CODE = "code";
    static final String KEY_MESSAGE = "message";
    static final String KEY_DATA = "data";

    static final Charset UTF_8 = StandardCharsets.UTF_8;

    /** 接口/路由 Uri */
    public String uri;
    /** 请求方式：GET / POST */
    public String method;
    /** 消息行为 */
    public String action;
    /** 包名 */
    public String packageName;
    /** 链路追踪码 */
    public String traceId;
    /** 状态码 */
    public int code;
    /** 状态描述 */
    public String message;
    /** 请求或响应数据 */
    public JSONObject data;

    /**
     * Returns null for a null or empty payload and for any decode or JSON error, so callers cannot
     * tell these failures apart.
     */
    public static CloudPhoneMsg parse(byte[] payload) {
        if (payload == null || payload.length == 0) {
            return null;
        }
        try {
            // Malformed UTF-8 is replaced with replacement characters by the String constructor
            // rather than raising an error.
            String jsonStr = new String(payload, UTF_8);
            JSONObject root = new JSONObject(jsonStr);
            CloudPhoneMsg msg = new CloudPhoneMsg();
            msg.uri = root.optString(KEY_URI);
            msg.method = root.optString(KEY_METHOD);
            JSONObject params = root.optJSONObject(KEY_PARAMS);
            // Without a params object, action and the other string fields stay null, code stays 0
            // and data stays null. With params present, missing string keys become "".
            if (params != null) {
                msg.action = params.optString(KEY_ACTION);
                msg.packageName = params.optString(KEY_PACKAGE_NAME);
                msg.traceId = params.optString(KEY_TRACE_ID);
                // optInt yields 0 when code is absent or not numeric.
                msg.code = params.optInt(KEY_CODE);
                msg.message = params.optString(KEY_MESSAGE);
                // data is null when the key is absent or not a JSON object.
                msg.data = params.optJSONObject(KEY_DATA);
            }
            return msg;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Null strings are written as "", so every string key always appears. data is left out when
     * null, so parsing the bytes back gives null data again.
     */
    public byte[] toJsonBytes() throws JSONException {
        JSONObject root = new JSONObject();
        root.put(KEY_URI, uri == null ? "" : uri);
        root.put(KEY_METHOD, method == null ? "" : method);
        JSONObject params = new JSONObject();
        params.put(KEY_ACTION, action == null ? "" : action);
        params.put(KEY_PACKAGE_NAME, packageName == null ? "" : packageName);
        params.put(KEY_TRACE_ID, traceId == null ? "" : traceId);
        params.put(KEY_CODE, code);
        params.put(KEY_MESSAGE, message == null ? "" : message);
        if (data != null) {
            params.put(KEY_DATA, data);
        }
        root.put(KEY_PARAMS, params);
        // Encoded as UTF-8 to match parse.
        return root.toString().getBytes(UTF_8);
    }

    @Override
    public String toString() {
        // For logging. data is printed as its full JSON text.
        return "CloudPhoneMsg{" +
                "uri=" + uri +
                ", method=" + method +
                ", action=" + action +
                ", packageName=" + packageName +
                ", traceId=" + traceId +
                ", code=" + code +
                ", message=" + message +
                ", data=" + (data == null ? "null" : data.toString()) +
                '}';
    }
}
