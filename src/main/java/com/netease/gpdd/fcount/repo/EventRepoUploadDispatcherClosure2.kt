/*
 * Builds a coroutine dispatcher backed by a one-thread pool, so the work sent to it runs one task
 * at a time.
 */
package com.netease.gpdd.fcount.repo

import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

internal object EventRepoUploadDispatcherClosure2 : () -> ExecutorCoroutineDispatcher {
    override fun invoke(): ExecutorCoroutineDispatcher {
        return Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    }
}
