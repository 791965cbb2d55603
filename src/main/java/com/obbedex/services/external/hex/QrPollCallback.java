/*
 * Turns one status query into a result for the QR polling loop. The record matching both ids of
 * the order decides. Statuses 4, 3, 2 and -1 close the dialog and report success, failure, timeout
 * or unknown. Any other status leaves the dialog open and posts QrPollRetryTask to the UI thread.
 * With no matching record, the dialog is closed and the result is unknown (code 2).
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;

import java.util.List;

class QrPollCallback implements ItemsCallback {
    final QrPollTask task;

    QrPollCallback(QrPollTask outer) {
        task = outer;
    }

    @Override
    public void onItems(List<ExtendedState> list) {
        final List<ExtendedState> orderResEntityList = list;
        SdkLog.logDebug("orderResEntityList size :" + orderResEntityList.size());

        boolean conditionI = false;

        if (!orderResEntityList.isEmpty()) {
            for (ExtendedState i : orderResEntityList) {
                // Both ids must match; the first match decides, and the loop stops there.
                if (task.order.orderId.equals(i.orderId) && task.order.appOrderId.equals(i.appOrderId)) {
                    conditionI = true;
                    int status = i.value;
                    if (4 == status) {
                        // Dismissing before delivery also ends polling, since startQrPolling runs
                        // only while the dialog is showing.
                        task.dialog.dismiss();
                        task.outer.deliverPayResult(task.context, 1, "支付成功", "", task.callback);
                    } else if (3 == status) {
                        task.dialog.dismiss();
                        task.outer.deliverPayResult(task.context, 0, "支付失败", "", task.callback);
                    } else if (2 == status) {
                        task.dialog.dismiss();
                        task.outer.deliverPayResult(task.context, 0, "支付超时", "", task.callback);
                    } else if (-1 == status) {
                        task.dialog.dismiss();
                        task.outer.deliverPayResult(task.context, 2, "支付结果未知", "", task.callback);
                    } else {
                        ((Activity) task.context).runOnUiThread(new QrPollRetryTask(this));
                    }
                    break;
                }
            }
        }

        if (!conditionI) {
            task.dialog.dismiss();
            task.outer.deliverPayResult(task.context, 2, "支付结果未知", "", task.callback);
        }
    }
}
