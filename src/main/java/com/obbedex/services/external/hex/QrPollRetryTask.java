/*
 * Runs on the UI thread and starts the next QR round, which does nothing once the dialog is
 * closed.
 */
package com.obbedex.services.external.hex;

class QrPollRetryTask implements Runnable {
    final QrPollCallback poll;

    QrPollRetryTask(QrPollCallback outer) {
        poll = outer;
    }

    @Override
    public void run() {
        final QrPollTask task1 = poll.task;
        task1.outer.startQrPolling(task1.dialog, task1.context, task1.order, task1.callback);
    }
}
