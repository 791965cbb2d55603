package com.calvevia.sdk.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在工作线程上执行网络请求，回调也在工作线程
 */
public final class RequestManager {
    private static RequestManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void excute(final HttpClient client, final RequestBase request, final BaseRequestListener listener) {
        executor.execute(() -> client.execute(request, listener));
    }
}
