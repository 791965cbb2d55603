package com.netease.yofun.network;

import android.os.Handler;
import android.os.Looper;

import com.netease.yofun.utils.DeviceInfo2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Shared request headers and signing key, main-thread handler and background executor. */
public final class NetworkExecutor {

    private static final NetworkExecutor sInstance = new NetworkExecutor();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mBackground = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "yofun-network");
            thread.setDaemon(true);
            return thread;
        }
    });
    private Map<String, String> mHeaders = null;
    private volatile String mHost = "";

    private NetworkExecutor() {
    }

    public static NetworkExecutor getInstance() {
        return sInstance;
    }

    private Map<String, String> headers() {
        if (mHeaders == null) {
            mHeaders = new HashMap<>(DeviceInfo2.buildHeaders());
        }
        return mHeaders;
    }

    public synchronized Map<String, String> getHeaders() {
        return new HashMap<>(headers());
    }

    public synchronized void putHeader(String key, String value) {
        headers().put(key, value);
    }

    public String getHost() {
        return mHost;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public void postToMain(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    public void postToMainDelayed(Runnable runnable, long delayMillis) {
        mMainHandler.postDelayed(runnable, delayMillis);
    }

    public void runInBackground(Runnable runnable) {
        mBackground.execute(runnable);
    }
}
