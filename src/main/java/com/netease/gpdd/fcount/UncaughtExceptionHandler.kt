package com.netease.gpdd.fcount

/**
 * Single-method hook; implementations get the Throwable itself, not a message.
 */
interface UncaughtExceptionHandler {
    /**
     * Called when there is an uncaught crash
     */
    fun handle(e: Throwable)
}
