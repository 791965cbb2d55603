/*
 * Sends a signal to EventRepo.uploadChannel, suspending until the channel accepts it.
 */
package com.netease.gpdd.fcount.repo

import kotlinx.coroutines.CoroutineScope

internal class EventRepoReportToServerEnabledClosure : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        EventRepo.uploadChannel.send(Unit)
    }
}
