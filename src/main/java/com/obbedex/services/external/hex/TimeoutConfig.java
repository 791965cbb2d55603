/*
 * Runs one HTTP request for an ApiEndpoint on the calling thread and hands the outcome to a
 * ResultCallback2. It opens the connection, sets device and client headers, and uses SignUtil to
 * sign the method, base path, a sorted set of headers and the POST body. It then writes that same
 * body and reads the reply. Success codes have their text parsed by JsonUtils2 into the endpoint's
 * target class and passed to onFinish; other codes and I/O failures go to onException. The reader
 * and connection are released in finally whatever the outcome.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TimeoutConfig implements ResultCallback {
    /**
     * Both are in milliseconds, as passed to setReadTimeout and setConnectTimeout, where zero
     * means no limit; the no-argument constructor sets each to 5000, five seconds.
     */
    private int readTimeout;
    private int connectTimeout;
    
    public TimeoutConfig() {
        this.readTimeout = 5000;
        this.connectTimeout = 5000;
    }

    public TimeoutConfig(int readTimeout, int connectTimeout) {
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
    }

    @Override
    public void process(ApiEndpoint endpoint, ResultCallback2 callback) {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        
        try {
            Logger2.debugObjects("request url: " + endpoint.getUrl());
            URL url = new URL(endpoint.getUrl());
            urlConnection = (HttpURLConnection) url.openConnection();

            // 收集请求头用于签名
            AbstractMap<String, String> sign_headers = new LinkedHashMap<>();

            // 添加设备参数头
            if (!endpoint.isSilent()) {
                // Silent endpoints skip these device params entirely, so they are neither sent nor
                // signed.
                Map<String, String> extraParams = DeviceInfo3.getHeaderParams();
                if (extraParams != null && !extraParams.isEmpty()) {
                    for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                        urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                    // Copying them into sign_headers makes these values part of X-Client-Sign.
                    sign_headers.putAll(extraParams);
                }
            }

            // 添加设备ID
            String deviceId = DeviceIdClient.INSTANCE.getHostDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                // The device id is sent but never put into sign_headers, so it does not affect the
                // signature; a null or empty id sends no header at all.
                urlConnection.setRequestProperty("X-Param-device-id", deviceId);
            }

            // 添加 X-Client-Nonce
            String clientNonce = SignUtil.generateRandomId(8);
            // A new nonce is generated on every call and signed together with the timestamp.
            urlConnection.setRequestProperty("X-Client-Nonce", clientNonce);
            sign_headers.put("X-Client-Nonce", clientNonce);

            // 添加 X-Client-Ts（秒级时间戳）
            String clientTs = String.valueOf(System.currentTimeMillis() / 1000L);
            // Integer division truncates to whole seconds, e.g. 12345678 ms becomes "12345".
            urlConnection.setRequestProperty("X-Client-Ts", clientTs);
            sign_headers.put("X-Client-Ts", clientTs);

            // 计算 X-Client-Sign
            String path_qs = endpoint.getBasePath();
            Logger2.debug("UrlConnectionClient", "execute: path_qs = " + path_qs);

            // Device params, nonce and timestamp are joined into one string here; a header added
            // after this line would not be signed.
            String sign_headers_str = SignUtil.buildSortedQuery(sign_headers);
            Logger2.debug("UrlConnectionClient", "execute: sign_headers_str = " + sign_headers_str);

            // body_str: 仅POST+非空body时参与签名
            String body_str = "";
            // getDescription supplies the body text and getName the HTTP method, as used
            // throughout below.
            String originBody = endpoint.getDescription();
            // Any non-POST method, and a POST with an empty body, signs an empty body string.
            if ("POST".equals(endpoint.getName()) && !TextUtils.isEmpty(originBody)) {
                body_str = originBody;
            }
            Logger2.debug("UrlConnectionClient", "execute: body_str = " + body_str);

            // The method is upper-cased only for signing; setRequestMethod receives getName
            // unchanged, and the POST checks compare it case-sensitively.
            String sign_str = SignUtil.signWithDefaultKey(
                    endpoint.getName().toUpperCase(), path_qs, sign_headers_str, body_str);
            urlConnection.setRequestProperty("X-Client-Sign", sign_str);
            Logger2.debug("UrlConnectionClient", "execute: sign_str = " + sign_str);

            urlConnection.setRequestMethod(endpoint.getName());

            // 设置超时时间（须在建立连接前设置）
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setConnectTimeout(connectTimeout);

            if ("POST".equals(endpoint.getName())) {
                urlConnection.setDoOutput(true);
                //JSON对象提交
                if (endpoint.isRequiresLogin()) {
                    // The content type follows isRequiresLogin, not the shape of the body; the
                    // bytes written are the same either way.
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                } else {
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
                
                // Getting the output stream opens the connection, so every header and both
                // timeouts must already be set; the bytes written are exactly the signed body_str.
                DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                out.write(body_str.getBytes("UTF-8"));
                out.close();
            }
            
            // 连接并获取响应
            int code = urlConnection.getResponseCode();
            Logger2.debugObjects("response code: " + code);
            
            // 检查响应码
            if (code == HttpURLConnection.HTTP_OK || 
                code == HttpURLConnection.HTTP_ACCEPTED ||
                code == HttpURLConnection.HTTP_CREATED ||
                code == HttpURLConnection.HTTP_NO_CONTENT ||
                code == HttpURLConnection.HTTP_RESET ||
                code == HttpURLConnection.HTTP_PARTIAL) {
                
                // 读取响应内容
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                // Only 200, 201, 202, 204, 205 and 206 reach here; lines are joined without
                // separators, so line breaks in the body are dropped.
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }

                String response_string = response.toString();
                Logger2.debugObjects("response content: " + response_string);

                // With a null callback the response is still read and logged, then discarded.
                if (callback != null) {
                    callback.onFinish(JsonUtils2.fromJson(response_string, endpoint.getTargetClass()));
                }
            } else {
                // Every other status ends in onException carrying the server's reason phrase.
                Logger2.errorObjects("response code not valid, response message: " + urlConnection.getResponseMessage());
                if (callback != null) {
                    callback.onException(new Exception(urlConnection.getResponseMessage()));
                }
            }
            
        } catch (MalformedURLException e) {
            // Both specific exceptions are subclasses of IOException, so they must be caught
            // before it; each path logs the failure and reports it to the callback.
            Logger2.logException(e);
            if (callback != null) {
                callback.onException(e);
            }
        } catch (ProtocolException e) {
            Logger2.logException(e);
            if (callback != null) {
                callback.onException(e);
            }
        } catch (IOException e) {
            Logger2.logException(e);
            if (callback != null) {
                callback.onException(e);
            }
        } finally {
            // 关闭连接
            if (reader != null) {
                try {
                    // A failure while closing is only logged, so disconnect below still runs.
                    reader.close();
                } catch (IOException e) {
                    Logger2.logException(e);
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
