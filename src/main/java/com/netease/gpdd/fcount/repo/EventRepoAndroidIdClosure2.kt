/*
 * Returns the Android ID, logging each access on IO at debug level, using a one-shot fetcher from
 * EventRepo if one is set and otherwise the OS value.
 */
package com.netease.gpdd.fcount.repo

import android.util.Log
import com.netease.gpdd.fcount.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object EventRepoAndroidIdClosure2 : () -> String {
    override fun invoke(): String {
        if (Logger.logLevel <= Log.DEBUG) {
            // The stack is captured here, on the calling thread, because inside the coroutine it
            // would show the IO thread's frames instead.
            val callingStack = Thread.currentThread().stackTrace
            FCountScope.launch(Dispatchers.IO) {
                val (tag, prefix) = Logger.generateTagAndPrefix(callingStack)
                Log.d(tag, "$prefix: ANDROID_ID is being accessed")
            }
        }

        // the overrider is used only once; afterwards the OS value is read
        val provider = synchronized(EventRepo.androidIdFetcherLock) {
            val tmp = EventRepo.androidIdFetcher
            EventRepo.androidIdFetcher = null
            EventRepo.androidIdFetcherUsed = true

            tmp
        }

        return provider?.androidId ?: EventRepo.acquireAndroidIdFromOS()
    }
}
