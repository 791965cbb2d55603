/*
 * A suspend lambda that drains EventRepo.saveEventQueue forever and saves the events one by one.
 */
package com.netease.gpdd.fcount.repo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class EventRepoStartEventQueueClosure : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // 逐个取出待保存的事件并保存, 保存失败只打印异常
        while (true) {
            // take blocks until an event arrives, so it runs on eventSyncDispatcher rather than on
            // the caller's thread.
            val event = withContext(EventRepo.eventSyncDispatcher) { EventRepo.saveEventQueue.take() }
            try {
                EventRepo.handleSaveEvent(event)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
