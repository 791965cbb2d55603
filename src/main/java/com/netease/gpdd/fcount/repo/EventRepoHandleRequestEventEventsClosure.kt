/*
 * Coroutine body returning one page of stored events from EventTable.getPage(), nullable exactly
 * as that call is.
 */
package com.netease.gpdd.fcount.repo

import com.netease.gpdd.fcount.db.EventTable
import com.netease.gpdd.fcount.model.FCountEvent
import kotlinx.coroutines.CoroutineScope

internal class EventRepoHandleRequestEventEventsClosure : suspend (CoroutineScope) -> List<FCountEvent>? {
    override suspend fun invoke(scope: CoroutineScope): List<FCountEvent>? =
        EventTable.getPage()
}
