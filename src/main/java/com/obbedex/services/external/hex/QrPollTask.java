/*
 * One QR polling round on a worker thread: it waits five seconds, queries the order and passes the
 * reply to QrPollCallback.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

class QrPollTask implements Runnable {
    final BasePayment outer;
    final PayOrder order;
    final QrCodeDialog dialog;
    final Context context;
    final PayCallback callback;

    QrPollTask(BasePayment outer, PayOrder order,
               QrCodeDialog dialog, Context context, PayCallback callback) {
        this.outer = outer;
        this.order = order;
        this.dialog = dialog;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // An interrupt only shortens the wait; the query still runs.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            Logger2.logException(e);
        }

        outer.queryMatrixOrder(order, new QrPollCallback(this));
    }
}
