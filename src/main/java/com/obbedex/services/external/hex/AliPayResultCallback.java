/*
 * Receives the bridge's app-payment result and posts its code and message, via a
 * PayResultDispatcher, onto the UI thread of the context, which must be an Activity. It holds the
 * handler, context and pay callback for the dispatcher to use.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;

import com.obbedex.services.core.MPayBridgeImpl;

class AliPayResultCallback implements MPayBridgeImpl.OnResult {
    final AliPayHandler handler;
    final Context context;
    final PayCallback payCallback;

    AliPayResultCallback(AliPayHandler handler, Context context, PayCallback payCallback) {
        this.handler = handler;
        this.context = context;
        this.payCallback = payCallback;
    }

    @Override
    public void onResult(int code, String message) {
        ((Activity) context).runOnUiThread(new PayResultDispatcher(this, code, message));
    }
}
