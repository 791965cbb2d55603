/*
 * Suspending function that writes a debug log for a logEvent call marked as disabled, showing the
 * event name and its map params.
 */
package com.netease.gpdd.fcount

import android.util.Log

import com.netease.gpdd.fcount.util.Logger

import kotlinx.coroutines.CoroutineScope

class FCountLogEventImplInlinedDebugClosure(
    private val stack: Array<StackTraceElement>,
    private val name: String,
    private val params: Map<String, Any?>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Both the log tag and the message prefix are derived from the stack captured at
        // construction.
        val pair = Logger.generateTagAndPrefix(stack)
        Log.d(pair.first, pair.second + ": logEvent[Disabled](name = $name, params = $params)")
    }

}
