/*
 * One status-polling round on a worker thread: it waits five seconds, then queries the order and
 * passes the reply to PayPollCallback.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

class PayPollTask implements Runnable {
    final BasePayment outer;
    final PayOrder order;
    final Context context;
    final PayCallback callback;
    final Condition condition;

    PayPollTask(BasePayment outer, PayOrder order,
                Context context, PayCallback callback, Condition condition) {
        this.outer = outer;
        this.order = order;
        this.context = context;
        this.callback = callback;
        this.condition = condition;
    }

    @Override
    public void run() {
        try {
            // An interrupt only cuts the wait short; the query still runs.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            Logger2.logException(e);
        }

        outer.queryMatrixOrder(order, new PayPollCallback(this));
    }
}
