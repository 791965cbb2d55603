/*
 * Sends one HTTP call over HttpURLConnection and reports the outcome through the Success or Fail
 * callbacks. A caller sets mContent, mSign and the callbacks, then calls send, which runs run on
 * the executor's background thread. run builds the URL and JSON body, may sign it, sends it, and
 * turns the reply into either a parsed response or a numeric error code, each delivered through
 * postToMain.
 */
package com.netease.yofun.network.request;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.yofun.core.DeviceInit;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.network.NetworkExecutor;
import com.netease.yofun.network.data.Response;
import com.netease.yofun.utils.HmacUtil;
import com.netease.yofun.utils.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request<T extends Response> {

    /**
     * Written by cancel and read by run on another thread, hence volatile; setting it does not
     * abort a connection that is already open.
     */
    private volatile boolean mStop = false;

    private static final String TAG = "HttpRequest";
    public static final String GET = "GET";
    public static final String POST = "POST";

    private static final int DEFAULT_CONNECT_TIMEOUT = 5000;
    private static final int DEFAULT_READ_TIMEOUT = 5000;


    private final String mUrl;
    private final String mMethod;
    private final long mCreateTimeMs = System.currentTimeMillis();

    private Class<T> mResponseClass;

    protected boolean mSign = false;
    /**
     * A copy of the executor's shared headers taken at construction, so anything added here,
     * including the signature, stays on this request.
     */
    protected final Map<String, String> mHeader = new HashMap<>(NetworkExecutor.getInstance().getHeaders());
    /**
     * Each value must be a Number, CharSequence, Map, List, JSONObject or JSONArray; anything
     * else, including a Boolean or a null value, makes run fail with code 9003.
     */
    protected Map<String, Object> mContent = null;
    protected Success<T> mSuccess;
    protected Fail mFail;

    public Request(String url, String method) {
        mUrl = url;
        mMethod = method;
        // Reads T from the first type argument of the runtime class's direct superclass, e.g. an
        // anonymous new Get<ConfigResponse>(url) {} yields ConfigResponse; a plain new
        // Request<>(url, method) has none, so it parses as Response.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            this.mResponseClass = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
        } else {
            mResponseClass = (Class<T>) (Class) Response.class;
        }
    }

    private void fail(final int code, final String msg) {
        Lgs.v(TAG, mUrl, "fail", code, msg);
        NetworkExecutor.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                // Without a Fail callback a short toast shows the message followed by the code,
                // e.g. msg "timeout" with code 9003 shows as timeout[错误#9003].
                if (mFail != null) {
                    mFail.onFail(code, msg);
                } else {
                    //default fail
                    Toast.makeText(Api.getInstance().getApplication(),
                            String.format(Locale.getDefault(), "%s[错误#%s]", msg, code), Toast.LENGTH_SHORT)
                            .show();
                }
                Lgs.e(TAG, "__end->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms",
                        mUrl, code, msg);
            }
        });

    }

    /**
     * With no Success callback the parsed response is dropped and only the elapsed time, counted
     * from construction, is logged.
     */
    private void success(final T resp) {
        NetworkExecutor.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                //handle the response data
                if (mSuccess != null) {
                    mSuccess.onSuccess(resp);
                }
                Lgs.v(TAG, "__end->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms",
                        mUrl);
            }
        });
    }

    public void cancel() {
        this.mStop = true;
    }

    public void run() {

        // A request cancelled before it runs never opens a connection and reports 9002 with an
        // empty message.
        if (mStop) {
            fail(9002, "");
            return;
        }

        HttpURLConnection urlConnection = null;
        BufferedReader in = null;
        try {
            String checkedURL = mUrl;
            //build the param for GET
            if (GET.equals(mMethod) && null != mContent && !mContent.isEmpty()) {
                // For GET each entry becomes a query parameter through String.valueOf, e.g. {id=7}
                // turns /user into /user?id=7; the JSON body below is still built, so signing
                // covers the same content.
                Uri.Builder builder = Uri.parse(mUrl).buildUpon();
                for (String key : mContent.keySet()) {
                    builder.appendQueryParameter(key, String.valueOf(mContent.get(key)));
                }
                checkedURL = builder.build().toString();
            }

            final URL url = new URL(checkedURL);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(mMethod);
            urlConnection.setReadTimeout(DEFAULT_READ_TIMEOUT);
            urlConnection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);

            JSONObject jRequest = new JSONObject();

            if (null != mContent) {
                for (String key : mContent.keySet()) {
                    Object obj = mContent.get(key);
                    if (obj instanceof Number || obj instanceof CharSequence) {
                        jRequest.put(key, obj);
                    } else if (obj instanceof Map) {
                        jRequest.put(key, new JSONObject((Map<?, ?>) obj));
                    } else if (obj instanceof List) {
                        jRequest.put(key, new JSONArray((List<?>) obj));
                    } else if (obj instanceof JSONObject || obj instanceof JSONArray) {
                        jRequest.put(key, obj);
                    } else {
                        throw new IllegalArgumentException("illegal request content");
                    }
                }
            }

            // A null map gives an empty body and an empty map gives "{}", which decides both the
            // signature input and whether POST writes a body.
            final String content = null == mContent ? "" : jRequest.toString();

            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");

            if (mSign) {
                // The signature comes from HmacUtil.hmacSha256Hex over the executor host and the
                // exact body string, so it has to be computed after content is final and before
                // the headers are copied onto the connection.
                mHeader.put("X-Param-sign", HmacUtil.hmacSha256Hex(NetworkExecutor.getInstance().getHost(), content));
            }

            // These are applied after Content-Type and Accept, so an mHeader entry with either of
            // those names replaces the default.
            for (String key : mHeader.keySet()) {
                urlConnection.setRequestProperty(key, mHeader.get(key));
            }

            if (POST.equals(mMethod)) {
                if (!TextUtils.isEmpty(content)) {
                    urlConnection.setDoOutput(true);
                    OutputStream outputStream = urlConnection.getOutputStream();
                    outputStream.write(content.getBytes("UTF-8"));
                    outputStream.flush();
                    outputStream.close();
                }
            }

            Lgs.v(TAG, "__req->" + mUrl, mHeader, content);

            final int code = urlConnection.getResponseCode();
            if (code >= 200 && code < 400) {
                in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            } else {
                in = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
            }

            final StringBuilder sb = new StringBuilder();
            String result;
            while ((result = in.readLine()) != null) {
                sb.append(result);
            }

            if (code < 200 || code >= 400) {
                Lgs.v(TAG, "__http->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms," + mUrl, code, sb);
                JSONObject object = new JSONObject(sb.toString());

                // A body without code falls back to 400 and so to 9003, and without msg the HTTP
                // reason phrase is used; a body that is not JSON throws above and also ends as
                // 9003.
                int responseCode = object.optInt("code", 400);
                String msg = object.optString("msg", urlConnection.getResponseMessage());
                int errorCode;
                // Server codes become client codes: 5001 and 5006 give 9000, 4002 to 4004 give
                // 9006, 1008 gives 9000 after calling DeviceInit.clearDeviceInfo, and anything
                // else gives 9003.
                switch (responseCode) {
                    case 5001:
                    case 5006:
                        errorCode = 9000;
                        break;

                    case 4002:
                    case 4003:
                    case 4004:
                        errorCode = 9006;
                        break;
                    case 1008:
                        DeviceInit.clearDeviceInfo();
                        errorCode = 9000;
                        break;
                    default:
                        errorCode = 9003;
                        break;
                }
                fail(errorCode, msg);
            } else {
                String responseStr = sb.toString();
                Lgs.v(TAG, "__http->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms," + mUrl, code, responseStr);
                // Checked again so a cancel during the call still reports 9002 instead of success;
                // error replies above are reported whether or not the request was cancelled.
                if (mStop) {
                    fail(9002, "");
                } else {
                    Response response = JsonParser.fromJson(responseStr, mResponseClass);
                    if (response != null) {
                        success((T) response);
                    } else {
                        Lgs.e(TAG, mUrl, "INVALID RESPONSE");
                        fail(9000, "");
                    }
                }
            }

        } catch (JSONException e) {
            Lgs.e(TAG, e);
            fail(9003, "");
        } catch (Exception e) {
            // Unsupported content, I/O errors and timeouts all land here and report 9003 with the
            // exception's message.
            Lgs.e(TAG, e);
            fail(9003, e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    /**
     * Returns at once after queuing run on the executor's background thread; keeping the returned
     * request allows a later cancel.
     */
    public Request send() {
        NetworkExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                Request.this.run();
            }
        });
        return this;
    }

    public T test(){
        return null;
    }
}
