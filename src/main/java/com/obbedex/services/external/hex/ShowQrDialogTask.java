/*
 * Runs on the UI thread to build and show the QR dialog with QrDialogCancelListener attached, and
 * then starts the QR polling loop.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

class ShowQrDialogTask implements Runnable {
    final BasePayment outer;
    final Activity activity;
    final Bitmap bitmap;
    final Context context;
    final PayCallback callback;
    final PayOrder order;

    ShowQrDialogTask(BasePayment outer, Activity activity, Bitmap bitmap, Context context,
                     PayCallback callback, PayOrder order) {
        this.outer = outer;
        this.activity = activity;
        this.bitmap = bitmap;
        this.context = context;
        this.callback = callback;
        this.order = order;
    }

    @Override
    public void run() {
        SdkLog.logDebug("showQrDialog...");

        final QrCodeDialog dialog = new QrCodeDialog(activity, bitmap, new QrDialogCancelListener(this));
        // show must come first, because startQrPolling starts a round only while the dialog is
        // showing.
        dialog.show();

        outer.startQrPolling(dialog, context, order, callback);
    }
}
