/*
 * A global coroutine scope with no Job or dispatcher. Its only context element forwards uncaught
 * coroutine exceptions to FCount.uncaughtExceptionHandler.
 */
package com.netease.gpdd.fcount.repo

import com.netease.gpdd.fcount.FCount
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope

object FCountScope : CoroutineScope {


    /**
     * With no Job, coroutines launched here are not cancelled together, and a failure in one does
     * not cancel the others. They run on Dispatchers.Default unless a dispatcher is given.
     */
    override val coroutineContext: CoroutineContext
        get() = EmptyCoroutineContext + uncaughtExceptionHandler

    private val uncaughtExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            FCount.uncaughtExceptionHandler.handle(exception)
        }
    }


}
