/*
 * Suspending function that writes an info log saying page view logging is off because the
 * application was not recognized.
 */
package com.netease.gpdd.fcount

import android.util.Log

import com.netease.gpdd.fcount.util.Logger

import kotlinx.coroutines.CoroutineScope

class FCountSpecialInlinedInfoClosure(
    private val stack: Array<StackTraceElement>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The tag and prefix come from the stack passed in at construction.
        val pair = Logger.generateTagAndPrefix(stack)
        Log.i(pair.first, pair.second + ": page view logging is disabled since the application cannot be recognized")
    }

}
