/*
 * Each call writes the given string into FCount's session ID.
 */
package com.netease.gpdd.fcount

internal class FCountActivityLifecycleCallbackClosure2x2(
    private val fCount: FCount
) : (String) -> Unit {

    override fun invoke(sid: String) {
        fCount.sessionId = sid
    }

}
