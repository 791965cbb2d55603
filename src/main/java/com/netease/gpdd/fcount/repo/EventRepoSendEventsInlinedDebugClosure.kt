/*
 * Coroutine body that debug-logs which log hub API is being called, with tag and prefix derived
 * from a stack trace the caller captured.
 */
package com.netease.gpdd.fcount.repo

import android.util.Log
import com.netease.gpdd.fcount.util.Logger
import kotlinx.coroutines.CoroutineScope

class EventRepoSendEventsInlinedDebugClosure(
    private val stack: Array<StackTraceElement>,
    private val logHubApi: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val (tag, prefix) = Logger.generateTagAndPrefix(stack)
        Log.d(tag, "${prefix}: ${"Calling $logHubApi"}")
    }
}
