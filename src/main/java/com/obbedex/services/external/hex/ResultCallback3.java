/*
 * Declares two callbacks: onRequest receives a channel, an amount, text fields and callbacks, and
 * onResult2 receives a ChannelListCallback.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

public interface ResultCallback3 {
    void onRequest(Context context, PayChannel channel, String value, double amount, String label, String detail, String extra, PurchaseParams purchaseParams, PayCallback payCallback, Condition condition);

    void onResult2(Context context, ChannelListCallback callback);
}
