package com.obbedex.services.external.hex;

/**
 * 在线程池中执行一次请求
 */
public class RequestTask implements Runnable {
    private final ResultCallback httpClient;
    private final ApiEndpoint request;
    private final ResultCallback2 callback;

    public RequestTask(ResultCallback httpClient, ApiEndpoint request, ResultCallback2 callback) {
        this.httpClient = httpClient;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        httpClient.process(request, callback);
    }
}
