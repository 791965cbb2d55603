/*
 * A runnable posted to the UI thread that turns the bridge's result code into the handler's result
 * type and reports it through notifyPayResult.
 */
package com.obbedex.services.external.hex;

class PayResultDispatcher implements Runnable {
    final AliPayResultCallback callback;
    final int code;
    final String message;

    PayResultDispatcher(AliPayResultCallback callback, int code, String message) {
        this.callback = callback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        int resultType;
        // Bridge codes map as follows: 0 gives 1, 10 gives 2, 12 gives 3, and every other code
        // gives 0. The bridge's message passes through unchanged.
        if (code == 0) {
            resultType = 1;
        } else if (code == 10) {
            resultType = 2;
        } else if (code == 12) {
            resultType = 3;
        } else {
            resultType = 0;
        }
        AliPayResultCallback outer = this.callback;
        outer.handler.notifyPayResult(outer.context, resultType, message, outer.payCallback);
    }
}
