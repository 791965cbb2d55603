/*
 * A suspend lambda that uploads events after each signal on uploadChannel. It first waits
 * COMPACT_TIME_MILLIS so that a burst of signals produces few uploads.
 */
package com.netease.gpdd.fcount.repo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class EventRepoStartUploaderClosure : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // 等待上传信号, 再延迟一段时间合并后续信号
        EventRepo.uploadChannel.receive()
        delay(EventRepo.COMPACT_TIME_MILLIS)

        while (true) {
            // A signal skipped here is still consumed, and nothing retries until the next signal
            // arrives.
            if (!EventRepo.fatalError && EventRepo.reportToServerEnabled) EventRepo.handleRequestEvent()
            EventRepo.uploadChannel.receive()
            delay(EventRepo.COMPACT_TIME_MILLIS)
        }
    }
}
