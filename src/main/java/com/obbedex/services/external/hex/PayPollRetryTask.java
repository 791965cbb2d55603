/*
 * Runs on the UI thread and starts the next status round with the same order, callback and
 * condition.
 */
package com.obbedex.services.external.hex;

class PayPollRetryTask implements Runnable {
    final PayPollCallback poll;

    PayPollRetryTask(PayPollCallback ext) {
        poll = ext;
    }

    @Override
    public void run() {
        final PayPollTask task = poll.task;
        task.outer.startStatusPolling(task.context, task.order, task.callback, task.condition);
    }
}
