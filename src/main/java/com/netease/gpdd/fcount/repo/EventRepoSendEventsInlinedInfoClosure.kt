/*
 * A suspend lambda that logs a server response at info level, with its status code and body,
 * tagged from the captured stack.
 */
package com.netease.gpdd.fcount.repo

import android.util.Log
import com.netease.gpdd.fcount.network.Response
import com.netease.gpdd.fcount.util.Logger
import kotlinx.coroutines.CoroutineScope

class EventRepoSendEventsInlinedInfoClosure(
    private val stack: Array<StackTraceElement>,
    private val response: Response
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val tagAndPrefix = Logger.generateTagAndPrefix(stack)
        Log.i(
            tagAndPrefix.first, "${tagAndPrefix.second}: " +
                    "response = $response, code = ${response.statusCode}, body = ${response.data.decodeToString()}"
        )
    }
}
