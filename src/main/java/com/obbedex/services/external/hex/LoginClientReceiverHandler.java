/*
 * A process-wide singleton that links this app to a fixed host package through broadcasts. init
 * registers a receiver for action_intent_login_client and announces itself, and URLs or actions
 * that come back are passed to the stored UrlCallback. Outgoing broadcasts use the action
 * action_intent_login_server and carry the requested action and this app's package as extras.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public final class LoginClientReceiverHandler {
    private static final LoginClientReceiverHandler INSTANCE = new LoginClientReceiverHandler();
    private String packageName;
    private volatile UrlCallback callback;
    private volatile boolean registered = false;

    private final LoginBroadcastReceiver receiver = new LoginBroadcastReceiver();

    private LoginClientReceiverHandler() {
    }

    public static LoginClientReceiverHandler getInstance() {
        return INSTANCE;
    }

    /**
     * A null context or empty package leaves the state unchanged. The package and callback are
     * stored before registration, and the register broadcast goes out only if the receiver is
     * registered.
     */
    public void init(Context context, String pkg, UrlCallback callback) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(pkg)) {
            return;
        }

        this.packageName = pkg;
        this.callback = callback;

        if (!registerReceiver(context)) {
            return;
        }

        sendRegisterAction(context);
    }

    void dispatchToCallback(String url) {
        // Reads the volatile field once, so the null check and the call use the same callback even
        // if unregister clears it in between.
        UrlCallback cb = callback;
        if (cb == null) {
            return;
        }
        cb.onUrl(url);
    }

    void onReceivedAction(String action) {
        dispatchToCallback(action);
    }

    private boolean registerReceiver(Context context) {
        // The registered flag makes repeat init calls reuse the existing receiver instead of
        // registering it twice.
        if (registered) {
            return true;
        }

        IntentFilter filter = new IntentFilter("action_intent_login_client");
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                // 2 = Context.RECEIVER_EXPORTED
                context.registerReceiver(receiver, filter, 2);
            } else {
                context.registerReceiver(receiver, filter);
            }
            registered = true;
            Log.w("LoginClientHandler", "register: success, sdkInt=" + Build.VERSION.SDK_INT);
            return true;
        } catch (Throwable e) {
            Log.e("LoginClientHandler", "register failed", e);
            return false;
        }
    }

    public void requestHostDeviceId(Context context) {
        queryHostDeviceId(context);
    }

    public void unregister(Context context) {
        if (context == null) return;
        if (!registered) return;

        // The flag and callback are cleared before unregistering, so even a failed
        // unregisterReceiver leaves the handler inactive, and dispatchToCallback drops later
        // deliveries.
        registered = false;
        callback = null;

        try {
            context.unregisterReceiver(receiver);
        } catch (Throwable e) {
            Log.e("LoginClientHandler", "unregisterReceiver failed", e);
        }
    }

    private void sendRegisterAction(Context context) {
        sendBroadcastAction(context, "action_register_login_client");
    }

    private void queryHostDeviceId(Context context) {
        sendBroadcastAction(context, "query_host_device_id");
    }

    private void sendBroadcastAction(Context context, String action) {
        try {
            Intent intent = new Intent();
            fillLoginIntent(intent, action);
            context.sendBroadcast(intent);
        } catch (Throwable e) {
            Log.e("LoginClientHandler", "sendBroadcast failed: " + action, e);
        }
    }

    private void fillLoginIntent(Intent intent, String action) {
        // Every outgoing broadcast is addressed to this single package. param_from_package is the
        // value stored by init, and is null if init has not stored one.
        intent.setPackage("com.obbedex.store");
        intent.setAction("action_intent_login_server");
        intent.putExtra("param_from_action", action);
        intent.putExtra("param_from_package", packageName);
    }
}
