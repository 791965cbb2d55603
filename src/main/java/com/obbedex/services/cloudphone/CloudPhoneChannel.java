/*
 * Holds one process-wide binding to a remote service and moves raw byte arrays both ways over it.
 * init binds with an explicit component. When the connection arrives, onServiceConnected builds
 * mChannel from the binder, registers mAidlListener with it, and reports success to the service
 * listener. Incoming bytes reach mAidlListener, which logs a preview and hands the same array
 * first to the service listener and then to the raw-response callback. send works only once the
 * connection exists, so init must come first; destroy unbinds and clears the binding state so init
 * can run again.
 */
package com.obbedex.services.cloudphone;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.obbedex.services.external.hex.Logger2;

import java.util.Arrays;

/**
 * 云手机通信通道
 *
 * 通过 AIDL 与云手机内的 com.baidu.cloud.service 服务通信：
 * - 绑定 CloudGaming 服务，注册监听（setOnCloudAppRecvDataListener）接收响应数据
 * - 通过 AIDL 接口发送数据给云手机服务
 */
public class CloudPhoneChannel {

    private static final String TAG = "CloudPhoneChannel";

    private static final String SERVICE_PACKAGE = "com.baidu.cloud.service";
    private static final String SERVICE_CLASS = "com.baidu.cloud.service.CloudGaming";
    private static final String INTENT_ACTION = "baidu.cloud.gaming";

    /** 服务连接结果回调 */
    public interface CloudPhoneServiceListener {
        void onBindResult(boolean success, String message);
        void onMessageReceived(byte[] selfDefineData);
    }

    /** 云手机原始响应回调：收到 com.baidu.cloud.service 返回的原始字节数据 */
    public interface CloudPhoneRawRespCallback {
        void onRespBytesReceived(byte[] bytes);
    }

    /**
     * Caps log previews: bytesPreview prints at most this many values and reports the rest only as
     * a count.
     */
    private static final int LOG_BYTES_MAX = 256;

    /**
     * 将 bytes 生成预览字符串，用于日志输出。
     * 超过 LOG_BYTES_MAX 时只取前 LOG_BYTES_MAX 字节。
     */
    private static String bytesPreview(byte[] data) {
        if (data == null) return "null";
        // Copies at most LOG_BYTES_MAX bytes; a 300-byte array yields 256 values followed by ",
        // ... (44 more)".
        byte[] preview = Arrays.copyOf(data, Math.min(data.length, LOG_BYTES_MAX));
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (int i = 0; i < preview.length; i++) {
            if (i > 0) sb.append(", ");
            // Masking with 0xFF prints each byte in the range 0..255, so a byte of -1 is logged as
            // 255.
            sb.append(preview[i] & 0xFF);
        }
        if (data.length > LOG_BYTES_MAX) {
            sb.append(", ... (").append(data.length - LOG_BYTES_MAX).append(" more)");
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * Both callbacks are volatile and are copied to a local before the null check, so a concurrent
     * setter or destroy cannot null them between the check and the call.
     */
    private volatile CloudPhoneRawRespCallback mCloudPhoneRawRespCallback;
    private volatile CloudPhoneServiceListener mCloudPhoneServiceListener;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * guarantees a single instance across threads.
     */
    private static class InstanceHolder {
        private static final CloudPhoneChannel INSTANCE = new CloudPhoneChannel();
    }

    public static CloudPhoneChannel getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private CloudPhoneChannel() {}

    /**
     * mChannel is non-null only between onServiceConnected and a disconnect or destroy; send and
     * registerListener do nothing while it is null.
     */
    private volatile com.baidu.cloud.service.a mChannel;
    /**
     * mBound turns true as soon as bindService accepts the request, before any connection exists,
     * which is why isBound also checks mChannel.
     */
    private volatile boolean mBound;
    private volatile Context mContext;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The channel must be assigned before registerListener, which returns early when
            // mChannel is null.
            mChannel = com.baidu.cloud.service.a.a_2.a(service);
            Logger2.d(TAG, "CloudPhoneChannel bind success");
            registerListener();
            CloudPhoneServiceListener l = mCloudPhoneServiceListener;
            if (l != null) {
                // Success is reported after the registration attempt, even when that attempt
                // logged a RemoteException.
                l.onBindResult(true, "bind success, service=" + name.getClassName());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger2.d(TAG, "CloudPhoneChannel service disconnected");
            mChannel = null;
            // Clearing mBound lets a later init bind again.
            mBound = false;
        }
    };

    private final com.baidu.cloud.service.b.a mAidlListener = new com.baidu.cloud.service.b.a() {
        @Override
        public void onCloudAppRecvData(byte[] selfDefineDataBytes) {
            // A null payload is dropped before either receiver sees it.
            if (selfDefineDataBytes == null) {
                Logger2.d(TAG, "onCloudAppRecvData: null data");
                return;
            }
            String preview = bytesPreview(selfDefineDataBytes);
            Logger2.d(TAG, "onCloudAppRecvData: " + selfDefineDataBytes.length + " bytes, content=" + preview);

            // Both receivers get the same array instance, in this order, so changes made by the
            // first are visible to the second.
            CloudPhoneServiceListener l = mCloudPhoneServiceListener;
            if (l != null) {
                l.onMessageReceived(selfDefineDataBytes);
            }
            CloudPhoneRawRespCallback cb = mCloudPhoneRawRespCallback;
            if (cb != null) {
                cb.onRespBytesReceived(selfDefineDataBytes);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

    };

    /**
     * 绑定云手机中 com.baidu.cloud.service 的 CloudGaming 服务。
     * 绑定成功后通过 onServiceConnected 回调，然后注册监听接收数据。
     */
    public void init(Context context) {
        if (context == null) {
            Log.e(TAG, "init failed: context is null");
            return;
        }
        // A second init while a bind is pending or live is ignored, so mConnection is never bound
        // twice.
        if (mBound) {
            Logger2.d(TAG, "init skipped: already bound");
            return;
        }
        // The stored context is the one destroy later uses for unbindService.
        mContext = context.getApplicationContext();
        Intent intent = new Intent(INTENT_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        // setClassName names the exact component, making the intent explicit.
        intent.setClassName(SERVICE_PACKAGE, SERVICE_CLASS);
        try {
            boolean bound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            if (bound) {
                mBound = true;
                Logger2.d(TAG, "bindService request sent, waiting for onServiceConnected...");
            } else {
                // On a false return mBound stays false, no onServiceConnected will follow, and
                // only the service listener hears of the failure.
                Logger2.d(TAG, "CloudPhoneChannel bind failed, not cloud phone environment");
                CloudPhoneServiceListener l = mCloudPhoneServiceListener;
                if (l != null) {
                    l.onBindResult(false, "bindService returned false, not cloud phone environment");
                }
            }
        } catch (SecurityException e) {
            // Exceptions are logged and swallowed; mBound stays false, so init may be called
            // again.
            Log.e(TAG, "bindService SecurityException: " + e.getMessage(), e);
        } catch (Throwable t) {
            Log.e(TAG, "bindService unexpected error: " + t.getMessage(), t);
        }
    }

    public void destroy() {
        Logger2.d(TAG, "destroy");
        // Unbinding is attempted only after an accepted bind; an IllegalArgumentException from
        // unbindService is just logged.
        if (mBound && mContext != null) {
            try {
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "unbindService failed: " + e.getMessage(), e);
            }
        }
        // State is reset even if unbinding failed; the listener set through
        // setCloudPhoneServiceListener is left in place.
        mBound = false;
        mChannel = null;
        mContext = null;
        mCloudPhoneRawRespCallback = null;
    }

    /**
     * 发送数据到云手机中的 com.baidu.cloud.service（调用 AIDL 接口发送）
     */
    public void send(byte[] data) {
        if (mChannel == null) {
            Logger2.d(TAG, "channel not ready, skip send");
            return;
        }
        if (data == null) {
            return;
        }
        try {
            // A positive return is logged as the byte count; zero or below is logged as a failure,
            // and send returns normally in either case, as it does after a RemoteException.
            int dataSize = mChannel.a(data);
            String preview = bytesPreview(data);
            if (dataSize > 0) {
                Logger2.d(TAG, "send success, bytes=" + dataSize + ", content=" + preview);
            } else {
                Logger2.d(TAG, "send returned 0 (failed), content=" + preview);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "send RemoteException: " + e.getMessage(), e);
        }
    }

    public boolean isBound() {
        // False in the window between an accepted bindService and onServiceConnected.
        return mBound && mChannel != null;
    }

    public void setCloudPhoneServiceListener(CloudPhoneServiceListener listener) {
        this.mCloudPhoneServiceListener = listener;
    }

    public void removeCloudPhoneServiceListener() {
        this.mCloudPhoneServiceListener = null;
    }

    /**
     * CloudPhoneManager 注册此回调，接收 com.baidu.cloud.service 的原始字节响应。
     */
    public void setCloudPhoneRawRespCallback(CloudPhoneRawRespCallback callback) {
        this.mCloudPhoneRawRespCallback = callback;
    }

    private void registerListener() {
        if (mChannel == null) {
            return;
        }
        try {
            // Hands over mAidlListener so inbound data reaches onCloudAppRecvData; a
            // RemoteException is logged and the registration is not retried.
            mChannel.a(mAidlListener);
            Logger2.d(TAG, "setOnCloudAppRecvDataListener success");
        } catch (RemoteException e) {
            Log.e(TAG, "setOnCloudAppRecvDataListener RemoteException: " + e.getMessage(), e);
        }
    }
}
