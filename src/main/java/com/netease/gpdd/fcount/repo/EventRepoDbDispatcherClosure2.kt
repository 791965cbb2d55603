/*
 * Creates a coroutine dispatcher backed by a single-thread pool, so tasks sent to it run one at a
 * time.
 */
package com.netease.gpdd.fcount.repo

import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

internal object EventRepoDbDispatcherClosure2 : () -> ExecutorCoroutineDispatcher {
    override fun invoke(): ExecutorCoroutineDispatcher =
        Executors.newFixedThreadPool(1).asCoroutineDispatcher()
}
