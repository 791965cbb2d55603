/*
 * Generates session identifiers as random UUID strings, new on every call.
 */
package com.netease.gpdd.fcount.util

import java.util.UUID

internal object Session {
    fun generateSessionId(): String {
        return UUID.randomUUID().toString()
    }
}
