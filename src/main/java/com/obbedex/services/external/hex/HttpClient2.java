package com.obbedex.services.external.hex;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 支付模块的 http 客户端：按名字取客户端，请求在后台线程执行，结果（响应体，失败为 null）交给请求的 listener
 */
public class HttpClient2 {

    private static final Map<String, HttpClient2> CLIENTS = new HashMap<>();

    private ExecutorService executor;

    private StringMatcher defaultListener;

    public static synchronized HttpClient2 getClient(String name) {
        HttpClient2 client = CLIENTS.get(name);
        if (client == null) {
            client = new HttpClient2();
            CLIENTS.put(name, client);
        }
        return client;
    }

    public static RequestBuilder newRequest() {
        return new RequestBuilder();
    }

    /**
     * @param listener 请求未设置 listener 时使用
     */
    public synchronized void init(Context context, StringMatcher listener) {
        this.defaultListener = listener;
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void execute(final RequestBuilder request) {
        if (Boolean.FALSE.equals(request.enabled)) {
            return;
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                for (int i = 0; i <= request.retryCount && body == null; i++) {
                    body = send(request);
                }
                StringMatcher listener = request.listener != null ? request.listener : defaultListener;
                if (listener != null) {
                    listener.matches(body, request.tag);
                }
            }
        });
    }

    public synchronized void close() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    private static String send(RequestBuilder request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.body != null) {
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(request.body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return null;
            }
            byte[] data = HttpUtils.readAll(in);
            in.close();
            return data == null ? null : new String(data, "UTF-8");
        } catch (Exception e) {
            SdkLog.logInfo(request.tag + " request fail:" + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static class RequestBuilder {
        public String method = "GET";
        public String url;
        public Boolean enabled;
        public int retryCount;
        public String tag;
        public StringMatcher listener;
        private String body;
        private Map<String, String> headers = new HashMap<>();

        public void setBody(String body) {
            this.body = body;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers != null ? headers : new HashMap<String, String>();
        }
    }
}
