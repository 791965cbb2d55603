/*
 * Creates an event queue bounded at 1024 entries; once full, offer returns false and put blocks
 * until space frees.
 */
package com.netease.gpdd.fcount.repo

import com.netease.gpdd.fcount.model.FCountEvent
import java.util.concurrent.LinkedBlockingQueue

internal object EventRepoSaveEventQueueClosure2 : () -> LinkedBlockingQueue<FCountEvent> {
    override fun invoke(): LinkedBlockingQueue<FCountEvent> {
        return LinkedBlockingQueue<FCountEvent>(1024)
    }
}
