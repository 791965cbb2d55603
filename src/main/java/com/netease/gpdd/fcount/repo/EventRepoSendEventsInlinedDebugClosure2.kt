/*
 * Coroutine body that debug-logs a request's headers map through its toString, tagged from a stack
 * trace the caller captured beforehand.
 */
package com.netease.gpdd.fcount.repo

import android.util.Log
import com.netease.gpdd.fcount.util.Logger
import kotlinx.coroutines.CoroutineScope

class EventRepoSendEventsInlinedDebugClosure2(
    private val stack: Array<StackTraceElement>,
    private val headers: Map<*, *>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val (tag, prefix) = Logger.generateTagAndPrefix(stack)
        Log.d(tag, "${prefix}: ${"Headers: $headers"}")
    }
}
