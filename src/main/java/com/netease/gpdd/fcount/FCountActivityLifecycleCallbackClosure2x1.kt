/*
 * Supplies FCount's session ID as a no-argument function, giving an empty string instead of null
 * when no session ID is set.
 */
package com.netease.gpdd.fcount

internal class FCountActivityLifecycleCallbackClosure2x1(
    private val fCount: FCount
) : () -> String {

    override fun invoke(): String {
        return fCount.sessionId ?: ""
    }

}
