/*
 * A suspend lambda that logs a failed event upload at error level and appends the captured
 * IOException to the message.
 */
package com.netease.gpdd.fcount.repo

import android.util.Log
import com.netease.gpdd.fcount.util.Logger
import java.io.IOException
import kotlinx.coroutines.CoroutineScope

class EventRepoSendEventsInlinedErrorClosure(
    private val stack: Array<StackTraceElement>,
    private val throwable: IOException
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The pair's first value is the log tag and its second is the message prefix, both taken
        // from the captured stack.
        val tagAndPrefix = Logger.generateTagAndPrefix(stack)
        Log.e(tagAndPrefix.first, "${tagAndPrefix.second}: response error $throwable")
    }
}
