/*
 * Reports a cancelled payment (code 3) when the QR dialog is cancelled. It then dismisses the
 * dialog, so the next startQrPolling check ends the loop.
 */
package com.obbedex.services.external.hex;

import android.content.DialogInterface;

class QrDialogCancelListener implements QrCodeDialog.CancelListener {
    final ShowQrDialogTask task;

    QrDialogCancelListener(ShowQrDialogTask outer) {
        task = outer;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        SdkLog.logDebug("dialog cancel");
        task.outer.deliverPayResult(task.context, 3, "取消支付", "", task.callback);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
