/*
 * Obtains a host device id through LoginClientReceiverHandler, keeps it in memory and in SdkPrefs,
 * and lets callers wait until it arrives. init starts the request once and seeds the value from
 * the saved copy. The handler then reports values through onUrl, which stores a new value,
 * unregisters the receiver and wakes every pending awaitReady caller. Each waiter sits in a
 * copy-on-write list and has a timeout posted on the main looper, so its callback runs once, on
 * arrival or on timeout.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.obbedex.services.core.MuMuApiImpl;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 客户端侧的 store_device_id 采集入口。
 */
public final class DeviceIdClient implements UrlCallback {

    private static final String TAG = "StoreDeviceIdClient";
    public static final DeviceIdClient INSTANCE = new DeviceIdClient();
    private volatile boolean initialized = false;
    private volatile boolean started = false;
    /**
     * Starts empty; init writes it from the cache and onUrl writes replies, and other threads read
     * it, hence volatile.
     */
    private volatile String hostDeviceId = "";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DeviceIdClient() {

    }

    public String getHostDeviceId() {
        return hostDeviceId;
    }


    /**
     * The first releaseRegistration call flips it, so the receiver is unregistered at most once.
     */
    private final AtomicBoolean registered = new AtomicBoolean(false);
    private final CopyOnWriteArrayList<PendingWait> waiters = new CopyOnWriteArrayList<>();

    private static final class PendingWait {
        final ReadyCallback callback;
        final long timeoutMillis;
        /**
         * Kept so that removeWaiter can cancel the pending timeout when the id arrives first.
         */
        Runnable timeoutTask; // 持有引用以便移除

        PendingWait(ReadyCallback cb, long timeoutMillis) {
            this.callback = cb;
            this.timeoutMillis = timeoutMillis;
        }
    }

    public interface ReadyCallback {
        void onReady(); // 就绪或超时都会回调
    }

    /**
     * 等待 StoreDeviceId 就绪（首次成功回调 hostDeviceId），或者超时。
     * 就绪或超时均会回调一次 onReady()。若已就绪则立即回调。
     */
    public void awaitReady(long timeoutMillis, ReadyCallback callback) {
        if (callback == null) {
            return;
        }
        // 已经拿到 hostDeviceId，立即回调；若未初始化过也直接回调（不阻塞）
        if (!initialized || hasHostDeviceId() || timeoutMillis <= 0) {
            try {
                callback.onReady();
            } catch (Throwable t) {
                Log.e(TAG, "awaitReady callback error", t);
            }
            return;
        }
        // 保证回调只触发一次
        final AtomicBoolean fired = new AtomicBoolean(false);
        // Timeout and arrival can both reach removeWaiter for the same waiter; this flag lets only
        // the first one call the user callback.
        final ReadyCallback safeCb = () -> {
            if (!fired.compareAndSet(false, true)) {
                return;
            }
            try {
                callback.onReady();
            } catch (Throwable t) {
                Log.e(TAG, "awaitReady callback error", t);
            }
        };

        final PendingWait pw = new PendingWait(safeCb, timeoutMillis);
        // 超时兜底
        pw.timeoutTask = new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "awaitReady timeout after " + pw.timeoutMillis + "ms, hostDeviceId still empty");
                removeWaiter(pw);
            }
        };
        waiters.add(pw);
        // postDelayed returns false when the main looper is quitting; running the timeout task
        // inline then still releases the caller.
        boolean scheduled = mainHandler.postDelayed(pw.timeoutTask, timeoutMillis);
        if (!scheduled) {
            // handler 拒收（looper 在退出），直接触发 ready 兜底，避免永久挂起
            Log.w(TAG, "awaitReady: postDelayed rejected (looper quitting), fire immediately");
            pw.timeoutTask.run();
        }
    }

    /**
     * 从等待队列中移除并回调（就绪或超时时调用）
     */
    private void removeWaiter(PendingWait pw) {
        // Cancels the timeout before calling back, so a waiter released by arrival does not time
        // out later.
        mainHandler.removeCallbacks(pw.timeoutTask);
        waiters.remove(pw);
        pw.callback.onReady();
    }

    private void releaseRegistration(Context context) {
        if (context == null) {
            return;
        }
        if (!registered.compareAndSet(false, true)) {
            return;
        }
        LoginClientReceiverHandler.getInstance().unregister(context);
        Log.w(TAG, "releaseRegistration: receiver unregistered");
    }

    /**
     * 初始化并请求一次 store_device_id。
     */
    public void init(Context context) {
        if (context == null) {
            return;
        }

        final Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return;
        }
        String uuid = com.obbedex.services.external.hex.DeviceInfo3.getUuid();
        // An empty uuid makes init return before started is set, so a later call may still start
        // collection.
        if (TextUtils.isEmpty(uuid)) {
            Log.w(TAG, "init: not emulator environment, skip store device id collection");
            return;
        }

        // 已经启动：根据状态补偿触发拉起
        if (started) {
            // A repeated init only sends the request again when the first init completed and no id
            // has come back; the receiver is not registered a second time.
            if (initialized && TextUtils.isEmpty(hostDeviceId)) {
                LoginClientReceiverHandler.getInstance().requestHostDeviceId(appContext);
            }
            return; // 避免重复注册 receiver 和重复回调
        }
        started = true;

        // 使用本地缓存中的 hostDeviceId（若存在）——只负责“先取缓存，后续仍需从商店确认”
        final String cached = SdkPrefs.getHostDeviceId();
        if (!TextUtils.isEmpty(cached)) {
            hostDeviceId = cached;
            Log.w(TAG, "init: use cached hostDeviceId, still verify with store");
        }

        initialized = true;
        LoginClientReceiverHandler receiverHandler = LoginClientReceiverHandler.getInstance();
        // The handler is given this client as its callback before the request goes out, so that
        // the reply reaches onUrl.
        receiverHandler.init(appContext, appContext.getPackageName(), this);
        receiverHandler.requestHostDeviceId(appContext);
    }

    /**
     * UrlCallback 回调，期望为基于 StoreDeviceId 的 hostDeviceId 字符串。
     */
    @Override
    public void onUrl(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            Log.w(TAG, "onQueryHostDeviceId: empty value ignored, keep listening");
            return; // 不解绑、不取消重试；等待下一次回调
        }
        boolean changed = !deviceId.equals(hostDeviceId);               // —— 就绪判定：仅当有效值变化（含首次）才算 ready；相同值也“就绪”，但不重复回调
        // Any non-empty reply unregisters the receiver, even one equal to the current value.
        releaseRegistration(MuMuApiImpl.getApplication());
        if (changed) {
            hostDeviceId = deviceId;                                    // 拿到新的合法值，更新
            try {
                SdkPrefs.setHostDeviceId(deviceId);
            } catch (Throwable t) {
                Log.e(TAG, "persist hostDeviceId failed", t);
            }
        }

        Log.w(TAG, "onQueryHostDeviceId: value received" + (changed ? "" : " (unchanged)"));

        // 仅当就绪状态推进（即值发生变化）才回调队列中的等待者
        if (changed) {
            notifyWaiters();
        }
    }

    private void notifyWaiters() {
        // The loop walks a snapshot of the copy-on-write list, so removing waiters inside it is
        // allowed.
        for (PendingWait pw : waiters) {
            removeWaiter(pw);
        }
    }

    public boolean hasHostDeviceId() {
        return !TextUtils.isEmpty(hostDeviceId);
    }
}
