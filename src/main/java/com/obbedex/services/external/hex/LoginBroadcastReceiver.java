/*
 * Receives broadcasts and routes them by the param_from_action extra to the
 * LoginClientReceiverHandler singleton, after checking that param_from_package equals a fixed
 * package string. Both handled actions read the host_device_id extra and pass it, possibly null,
 * to that handler. Broadcasts that fail a check, and unknown actions, are dropped without any log
 * line.
 */
package com.obbedex.services.external.hex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LoginBroadcastReceiver extends BroadcastReceiver {

    private void handleQueryHostDeviceId(Intent intent) {
        Log.w("LoginClientReceiver", "onReceive: on_query_host_device_id");
        String deviceId = intent.getStringExtra("host_device_id");
        LoginClientReceiverHandler receiverHandler = LoginClientReceiverHandler.getInstance();
        // The device id goes to dispatchToCallback; the member-status action instead calls
        // onReceivedAction with the same extra.
        receiverHandler.dispatchToCallback(deviceId);
    }

    private void handleQueryMemberStatus(Intent intent) {
        Log.w("LoginClientReceiver", "onReceive: on_query_member_status");
        String hostDeviceId = intent.getStringExtra("host_device_id");
        LoginClientReceiverHandler receiverHandler = LoginClientReceiverHandler.getInstance();
        receiverHandler.onReceivedAction(hostDeviceId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (!"com.obbedex.store".equals(intent.getStringExtra("param_from_package"))) {
            // 非法地址的来源
            return;
        }
        // A missing action returns early, so the equals calls below never run on null. An
        // unrecognized action falls through both branches and does nothing.
        String from = intent.getStringExtra("param_from_action");
        if (from == null) {
            return;
        }
        if (from.equals("on_query_member_status")) {
            handleQueryMemberStatus(intent);
        } else if (from.equals("on_query_host_device_id")) {
            handleQueryHostDeviceId(intent);
        }
    }
}
