/*
 * Adds a request/response layer over CloudPhoneChannel that exchanges CloudPhoneMsg objects
 * serialized to bytes. init stores the package name and a main-looper Handler, then registers
 * onCloudPhoneRawRespReceived as the channel's raw callback. Each inbound array is posted to the
 * main thread and parsed. It is routed first by traceId to a pending request, then by uri to a
 * registered handler, and is dropped otherwise. sendMessageWithCallback stores a callback and a
 * timeout task under a fresh UUID traceId, and whichever of the reply or the timer removes that
 * entry first delivers the single outcome. The two concurrent maps are shared between caller
 * threads and the main thread.
 */
package com.obbedex.services.cloudphone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.obbedex.services.cloudphone.protocol.CloudPhoneMsg;
import com.obbedex.services.cloudphone.protocol.CloudPhoneRespCallback;
import com.obbedex.services.cloudphone.protocol.CloudPhoneRespHandler;
import com.obbedex.services.external.hex.Logger2;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * CloudPhoneManager 通用消息管理器
 *
 * 提供与 CloudPhoneChannel 通信的高级抽象：
 * 1. 发给云手机后无需回调的消息 - sendMessageWithoutCallback
 * 2. 发给云手机后有回调的消息 - sendMessageWithCallback（异步独立回调）
 * 3. 云手机主动发来的消息回调 - registerRespHandler（异步独立回调）
 * 4. 响应消息重复处理过滤 - traceId 去重
 * 5. 响应消息未处理时的处理 - 默认丢弃/返回错误
 */
public class CloudPhoneManager {

    private static final String TAG = "CloudPhoneManager";

    /** 默认请求超时时间，单位 ms */
    private static final long REQUEST_TIMEOUT_MS = 30L * 1000L;

    /**
     * 日志中打印原始包体时最多的字节数。
     */
    private static final int PARSE_FAIL_PREVIEW_BYTES = 256;

    /** 待响应请求上限 */
    private static final int PENDING_CAP = 1000;

    private static class InstanceHolder {
        private static final CloudPhoneManager INSTANCE = new CloudPhoneManager();
    }

    public static CloudPhoneManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 将 bytes 生成预览字符串，用于日志输出。
     * 超过 PARSE_FAIL_PREVIEW_BYTES 时只取前 PARSE_FAIL_PREVIEW_BYTES 字节转字符串。
     */
    private static String bytesPreview(byte[] data) {
        if (data == null) return "null";
        int previewLen = Math.min(data.length, PARSE_FAIL_PREVIEW_BYTES);
        // Only the first 256 bytes are decoded as UTF-8, so a multi-byte character cut at the
        // boundary shows as a replacement character; a 300-byte body gets "... (44 more bytes)"
        // appended.
        String previewStr = new String(data, 0, previewLen, StandardCharsets.UTF_8);
        if (data.length > PARSE_FAIL_PREVIEW_BYTES) {
            previewStr = previewStr + "... (" + (data.length - PARSE_FAIL_PREVIEW_BYTES) + " more bytes)";
        }
        return previewStr;
    }

    private CloudPhoneManager() {}

    private volatile Context appContext;
    private volatile String packageName;
    /**
     * mainHandler also acts as the initialized flag: while it is null, inbound data is ignored and
     * sendMessageWithCallback fails with "not initialized".
     */
    private volatile Handler mainHandler;

    /** 待响应的消息映射：traceId -> pendingMsg */
    private final Map<String, CloudPhonePendingMsg> pendingMsgMap = new ConcurrentHashMap<>();

    /** 云手机主动消息处理器映射：uri -> handler */
    private final Map<String, CloudPhoneRespHandler> respHandlerMap = new ConcurrentHashMap<>();


    //region 待响应消息结构体
    private static class CloudPhonePendingMsg {
        final CloudPhoneRespCallback callback;
        /**
         * The exact Runnable posted as this request's timer is kept here so removeCallbacks can
         * cancel it by identity.
         */
        final Runnable timeoutTask;

        CloudPhonePendingMsg(CloudPhoneRespCallback callback, Runnable timeoutTask) {
            this.callback = callback;
            this.timeoutTask = timeoutTask;
        }
    }
    //endregion

    //region 回调调用
    /**
     * 将错误消息投递到 callback。
     * 非主线程调用时 post 到主线程执行。
     */
    private void dispatchError(CloudPhoneRespCallback callback, String errorMessage) {
        if (callback == null) {
            return;
        }
        Handler handler = mainHandler;
        // Posts only when running off the main thread with a Handler available; on the main
        // thread, or before init, the callback runs synchronously on the calling thread.
        if (handler != null && Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> handleCloudPhoneRespCallback(callback, null, false, errorMessage));
        } else {
            handleCloudPhoneRespCallback(callback, null, false, errorMessage);
        }
    }

    /**
     * 将超时通知投递到 callback。逻辑同 {@link #dispatchError}。
     */
    private void dispatchTimeout(CloudPhoneRespCallback callback) {
        if (callback == null) {
            return;
        }
        Handler handler = mainHandler;
        if (handler != null && Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> handleCloudPhoneRespCallback(callback, null, true, null));
        } else {
            handleCloudPhoneRespCallback(callback, null, true, null);
        }
    }

    /** 安全调用 CloudPhoneRespCallback，异常不外抛 */
    private void handleCloudPhoneRespCallback(
            CloudPhoneRespCallback callback,
            CloudPhoneMsg cloudPhoneMsg,
            boolean isTimeOut,
            String errorMessage) {
        if (callback == null) {
            return;
        }
        try {
            // Precedence is timeout, then error, then delivered message; isTimeOut false with a
            // null errorMessage is the success case.
            if (isTimeOut) {
                callback.onTimeout();
            } else if (errorMessage != null) {
                callback.onError(errorMessage);
            } else {
                callback.onRespMsgReceived(cloudPhoneMsg);
            }
        } catch (Throwable t) {
            // Catching Throwable keeps a throwing callback from aborting destroy's loop or the
            // main-thread message that invoked it.
            Log.e(TAG, "callback threw: " + t.getMessage(), t);
        }
    }

    /** 安全调用兜底 CloudPhoneRespHandler，异常不外抛 */
    private void invokeRespHandler(CloudPhoneRespHandler handler, CloudPhoneMsg msg) {
        try {
            // Callers check handler for null before calling; anything it throws is logged and goes
            // no further.
            handler.onRespMsgReceived(msg);
        } catch (Throwable t) {
            Log.e(TAG, "respHandler threw: " + t.getMessage(), t);
        }
    }
    //endregion


    //region 处理响应
    /**
     * 接收到云手机原始结果
     * 投递到主线程处理并回调。
     */
    private void onCloudPhoneRawRespReceived(byte[] bytes) {
        Handler handler = mainHandler;
        // Raw data that arrives before init is silently dropped.
        if (handler == null) {
            return; // 未初始化
        }
        // Posting moves parsing and dispatch onto the main thread, where the timeout tasks also
        // run, so a reply and its timer never run at the same time.
        handler.post(() -> handleCloudPhoneRawResp(bytes));
    }

    /**
     * 处理收到的云手机响应消息
     *
     * 过滤条件（满足即丢包）：
     * 1. 未按协议组包
     * 2. 消息没有被注册（既无 pending 也无 respHandler）
     * 3. 消息重复出现（traceId 已不在队列）
     */
    private void handleCloudPhoneRawResp(byte[] bytes) {
        // 过滤条件1：未按协议组包
        CloudPhoneMsg cloudPhoneMsg = CloudPhoneMsg.parse(bytes);
        // A null from parse is the only format check made here; the rejected bytes are logged as
        // text.
        if (cloudPhoneMsg == null) {
            Log.e(TAG, "parse fail: " + bytesPreview(bytes));
            return; // 丢弃非法消息
        }

        Logger2.d(TAG, "recv cloudPhoneMsg = " + cloudPhoneMsg);

        String traceId = cloudPhoneMsg.traceId;

        // 过滤条件3：消息重复出现（消息ID已被处理,丢弃）
        if (!TextUtils.isEmpty(traceId)) {
            // Using remove rather than get means a second reply with the same traceId misses here
            // and falls through to uri routing, which filters out duplicates; the timeout task
            // uses the same atomic remove, so only one of them claims the entry.
            CloudPhonePendingMsg pending = pendingMsgMap.remove(traceId);
            // 命中待响应请求：取消超时并回调
            if (pending != null) {
                Handler handler = mainHandler;
                if (handler != null) {
                    // The timer is cancelled before the callback runs, so onTimeout cannot follow
                    // a delivered reply.
                    handler.removeCallbacks(pending.timeoutTask);
                }
                handleCloudPhoneRespCallback(pending.callback, cloudPhoneMsg, false, null);
                return;
            }
        }

        // 过滤条件2：消息未注册（没有注册的uri）
        String uri = cloudPhoneMsg.uri;
        // A message whose traceId matched nothing is offered to the uri handler; an empty uri
        // skips the lookup, since ConcurrentHashMap throws on a null key.
        CloudPhoneRespHandler respHandler = TextUtils.isEmpty(uri) ? null : respHandlerMap.get(uri);
        if (respHandler != null) {
            invokeRespHandler(respHandler, cloudPhoneMsg);
            return;
        }

        // 有响应但没处理的情况，处理方式：丢弃
        Logger2.d(TAG, "no pending callback / no handler for uri: " + uri);
    }
    //endregion


    // ==================== 公开API ====================

    /**
     * 初始化 CloudPhoneManager
     */
    public void init(Context context) {
        if (context == null) {
            Log.e(TAG, "init failed: context is null");
            return;
        }
        this.appContext = context.getApplicationContext();
        this.packageName = context.getPackageName();
        this.mainHandler = new Handler(Looper.getMainLooper());

        // 注册到 CloudPhoneChannel，接收云手机的原始数据（字节流）
        // 收到后投递到主线程，解析成 CloudPhoneMsg 再进行回调
        CloudPhoneChannel.getInstance().setCloudPhoneRawRespCallback(this::onCloudPhoneRawRespReceived);

        Logger2.d(TAG, "CloudPhoneManager init success");
    }

    /**
     * 销毁管理器，清理所有资源
     */
    public void destroy() {
        Handler handler = mainHandler;

        // 通知所有未完成的 pending 请求超时
        for (Map.Entry<String, CloudPhonePendingMsg> entry : pendingMsgMap.entrySet()) {
            CloudPhonePendingMsg pending = entry.getValue();
            if (handler != null) {
                handler.removeCallbacks(pending.timeoutTask);
            }
            dispatchTimeout(pending.callback);
        }

        pendingMsgMap.clear();
        respHandlerMap.clear();

        if (handler != null) {
            // Drops every runnable still queued on this Handler, including raw responses not yet
            // parsed.
            handler.removeCallbacksAndMessages(null);
        }

        // 这里只取消注册回调，不释放 CloudPhoneChannel
        CloudPhoneChannel.getInstance().setCloudPhoneRawRespCallback(null);

        Logger2.d(TAG, "CloudPhoneManager destroyed");
    }

    /**
     * 功能3：注册消息处理器，处理云手机主动发来的消息
     *
     * @param uri     云手机消息的路由地址
     * @param handler 处理器
     */
    public void registerRespHandler(String uri, CloudPhoneRespHandler handler) {
        // An empty uri or a null handler is ignored; registering the same uri again replaces the
        // earlier handler, since only one handler per uri is kept.
        if (TextUtils.isEmpty(uri) || handler == null) {
            return;
        }
        respHandlerMap.put(uri, handler);
        Logger2.d(TAG, "registerRespHandler uri=" + uri);
    }

    /**
     * 功能2：发送消息，并在收到响应后回调 CloudPhoneRespCallback
     *
     * 回调方案：
     * - 发出时记录：traceId -> { callback, timeoutTask }
     * - 收消息时 traceId 命中 map，则取出 callback 回调并移除
     * - traceId 未命中时，若 uri 已注册独立处理器，由处理器兜底，否则丢弃消息
     * - 超时默认派发 onTimeout
     *
     * @return 本次请求的 traceId（调用方可用于提前取消），发送失败时返回 null
     */
    public String sendMessageWithCallback(String uri,
                                          String method,
                                          String action,
                                          JSONObject data,
                                          CloudPhoneRespCallback callback) {
        String errorMsg = null;
        // 先检查 pending 容量
        if (pendingMsgMap.size() >= PENDING_CAP) {
            Logger2.d(TAG, "pending overflow, reject request uri=" + uri);
            // Once 1000 entries are pending, the request is refused and the callback receives
            // onError("pending overflow") at the shared exit below.
            errorMsg = "pending overflow";
        } else {
            // 生成唯一 traceId，用于回调回传识别
            final String traceId = UUID.randomUUID().toString();

            // The random traceId is the key a reply must carry back for handleCloudPhoneRawResp to
            // find this callback.
            CloudPhoneMsg cloudPhoneMsg = new CloudPhoneMsg();
            cloudPhoneMsg.uri = uri;
            cloudPhoneMsg.method = method;
            cloudPhoneMsg.action = action;
            cloudPhoneMsg.packageName = this.packageName;
            cloudPhoneMsg.traceId = traceId;
            cloudPhoneMsg.code = 0;
            cloudPhoneMsg.message = "";
            cloudPhoneMsg.data = data;

            // 序列化为字节流
            byte[] bytes;
            try {
                bytes = cloudPhoneMsg.toJsonBytes();
            } catch (Throwable e) {
                Log.e(TAG, "sendMessageWithCallback serialize fail: " + e.getMessage(), e);
                errorMsg = "serialize fail";

                // A serialization failure reports onError and returns before any pending entry or
                // timer exists.
                dispatchError(callback, errorMsg);

                return null;
            }

            Handler handler = mainHandler;
            if (handler != null) {
                // 超时任务：默认派发 onTimeout
                final String finalTraceId = traceId;
                Runnable timeoutTask = () -> {
                    // The timer claims the entry itself, so if a reply already removed it, this
                    // returns null and nothing fires.
                    CloudPhonePendingMsg timeoutMsg = pendingMsgMap.remove(finalTraceId);
                    if (timeoutMsg != null) {
                        Logger2.d(TAG, "request timeout traceId=" + finalTraceId);
                        // 在主线程上执行超时回调
                        handleCloudPhoneRespCallback(timeoutMsg.callback, null, true, null);
                    }
                };

                // 记录待响应请求
                pendingMsgMap.put(traceId, new CloudPhonePendingMsg(callback, timeoutTask));
                // 启动超时定时器
                handler.postDelayed(timeoutTask, REQUEST_TIMEOUT_MS);

                // 发送到云手机
                try {
                    // The entry and timer exist before sending, so even a fast reply finds them;
                    // if the channel is not connected, send just logs and returns, and the request
                    // then waits out the 30 s timer.
                    CloudPhoneChannel.getInstance().send(bytes);
                    Logger2.d(TAG, "send msg = " + cloudPhoneMsg);
                    // Returns the traceId so the caller can pass it to cancelPendingMsg.
                    return traceId;
                } catch (Throwable e) {
                    Log.e(TAG, "sendMessageWithCallback send fail: " + e.getMessage(), e);
                    // 发送失败，清理 pending
                    CloudPhonePendingMsg failedMsg = pendingMsgMap.remove(traceId);
                    if (failedMsg != null) {
                        handler.removeCallbacks(failedMsg.timeoutTask);
                    }
                    errorMsg = "send fail";
                }
            } else {
                // Without a Handler no timer can be armed, so the request is refused rather than
                // left waiting with no timeout.
                errorMsg = "not initialized";
            }
        }
        // Shared exit for pending overflow, send failure and missing init: each arrives here with
        // errorMsg set and returns null.
        dispatchError(callback, errorMsg);
        return null;
    }

    /**
     * 功能1：发送消息，无回调（发后即忘）
     */
    public void sendMessageWithoutCallback(String uri,
                                           String method,
                                           String action,
                                           String traceId,
                                           int code,
                                           String message,
                                           JSONObject data) {

        CloudPhoneMsg cloudPhoneMsg = new CloudPhoneMsg();
        cloudPhoneMsg.uri = uri;
        cloudPhoneMsg.method = method;
        cloudPhoneMsg.action = action;
        cloudPhoneMsg.packageName = this.packageName;
        // The caller's traceId is sent unchanged, so a reply can echo the traceId of a message
        // that came from the remote side; nothing is added to pendingMsgMap.
        cloudPhoneMsg.traceId = traceId;
        cloudPhoneMsg.code = code;
        cloudPhoneMsg.message = message;
        cloudPhoneMsg.data = data;

        // 序列化为字节流
        byte[] bytes;
        try {
            bytes = cloudPhoneMsg.toJsonBytes();
        } catch (Throwable e) {
            Log.e(TAG, "sendMessageWithoutCallback serialize fail: " + e.getMessage(), e);
            return;
        }

        // No init check is made here: only serialization must succeed, and the channel skips the
        // send when it is not connected.
        CloudPhoneChannel.getInstance().send(bytes);
        Logger2.d(TAG, "send msg = " + cloudPhoneMsg);
    }

    /**
     * 功能1：发送消息，无回调（发后即忘）
     */
    public void sendMessageWithoutCallback(String uri,
                                           String method,
                                           String action,
                                           JSONObject data) {
        // 无需回调则生成一份临时的 traceId
        final String traceId = UUID.randomUUID().toString();
        final int code = 0;
        final String message = "";
        sendMessageWithoutCallback(uri, method, action, traceId, code, message, data);
    }

    /**
     * 取消指定 traceId 的待响应请求
     */
    public void cancelPendingMsg(String traceId) {
        if (TextUtils.isEmpty(traceId)) {
            return;
        }
        // Removal alone stops both outcomes: the callback never fires, and a later reply with this
        // traceId falls through to uri routing.
        CloudPhonePendingMsg pending = pendingMsgMap.remove(traceId);
        if (pending != null) {
            Handler handler = mainHandler;
            if (handler != null) {
                handler.removeCallbacks(pending.timeoutTask);
            }
            Logger2.d(TAG, "cancelPendingMsg traceId=" + traceId);
        }
    }

    /**
     * 反注册消息处理器
     */
    public void unregisterRespHandler(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        // After removal, messages for this uri that match no pending traceId are dropped.
        respHandlerMap.remove(uri);
        Logger2.d(TAG, "unregisterRespHandler uri=" + uri);
    }
}
