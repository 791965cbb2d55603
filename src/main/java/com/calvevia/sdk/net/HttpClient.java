package com.calvevia.sdk.net;

import com.calvevia.sdk.account.TrackReporter;
import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.utils.CharUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpURLConnection 请求：GET 参数拼在地址后，POST 参数放在请求体。
 * 成功 = 2xx 且返回的 JSON 没有非 0 的 status（日志服务返回的不是 JSON）。
 */
public class HttpClient {
    public static final String CLIENT_INFO_HEADER = "X-Client-Info";

    public void execute(RequestBase<?> request, BaseRequestListener listener) {
        int code;
        String body;
        HttpURLConnection conn = null;
        try {
            boolean isGet = "GET".equalsIgnoreCase(request.getMethod());
            String params = request.getParams() == null ? "" : request.getParams();
            String url = request.getUrlString();
            if (isGet && params.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + escapeQuery(params);
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(isGet ? "GET" : "POST");
            conn.setConnectTimeout(request.getTimeOut());
            conn.setReadTimeout(request.getTimeOut());
            if (request.getDataType() != null) {
                conn.setRequestProperty("Content-Type", request.getDataType());
            }
            if (request.getClientInfo() != null) {
                conn.setRequestProperty(CLIENT_INFO_HEADER, request.getClientInfo());
            }
            if (!isGet) {
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(params.getBytes("UTF-8"));
                os.close();
            }
            code = conn.getResponseCode();
            InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            body = is == null ? "" : CharUtils.inputStream2String(is);
        } catch (IOException e) {
            Logger.dev().e("http error " + request.getUrlString() + " " + e);
            fail(request, listener, -1, String.valueOf(e.getMessage()));
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (code < 200 || code >= 300) {
            fail(request, listener, code, body);
            return;
        }
        int status = 0;
        String msg = "";
        try {
            JSONObject json = new JSONObject(body);
            status = json.optInt("status", 0);
            msg = json.optString("msg");
        } catch (JSONException e) {
            // 日志服务返回的不是JSON，按成功处理
        }
        if (status != 0) {
            fail(request, listener, status, msg);
            return;
        }
        listener.onSuccess(code, msg, body);
    }

    private static void fail(RequestBase<?> request, BaseRequestListener listener, int code, String msg) {
        if (request.isReportFailed()) {
            TrackReporter.track(request.getUrlString(), code, msg);
        }
        listener.onFailure(code, msg);
    }

    // 与 Android 的 HttpURLConnection 一样，只转义查询串里不合法的字符，保留 & = % 等
    private static String escapeQuery(String s) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            i += ch.length();
            boolean plain = cp > 0x20 && cp < 0x7f && "\"'<>#".indexOf(cp) < 0;
            sb.append(plain ? ch : URLEncoder.encode(ch, "UTF-8").replace("+", "%20"));
        }
        return sb.toString();
    }
}
