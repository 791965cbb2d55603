/*
 * Buffers events in a bounded in-memory queue and forwards them one at a time, on a single worker
 * thread, to EventRepo once reporting is enabled. Events passed to enqueue before reporting starts
 * wait in the queue. Setting started to true sets the shared EventRepo flag and wakes the sender
 * coroutine launched at construction. That coroutine waits 500 ms, optionally records a launch
 * event stamped with the construction time, then drains the queue forever. Each event becomes JSON
 * with uid, channel, oaid, session and system type added.
 */
package com.netease.gpdd.fcount.repo

import com.netease.gpdd.fcount.model.FCountEvent
import com.netease.gpdd.fcount.model.LogEventRecord
import com.netease.gpdd.fcount.util.Logger
import com.netease.gpdd.fcount.util.TimeUtil
import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue

internal class LogEventRepo(
    private val appKey: String,
    private val logLaunch: Boolean,
    private val uidProvider: () -> String?,
    private val channelProvider: () -> String?,
    private val oaidProvider: () -> String?,
    private val recordSessions: Boolean,
    private val sidProvider: () -> String?,
    private val systemType: String
) {

    companion object {
        private const val EVENT_POOL_SIZE = 1024
        /**
         * enqueue drops events once 992 (1024 - 32) are queued, keeping headroom below the queue's
         * hard capacity.
         */
        private const val EVENT_POOL_SIZE_CHECK_ERROR = 32
    }

    private val logEventQueue by lazy { LinkedBlockingQueue<LogEventRecord>(EVENT_POOL_SIZE) }
    /**
     * The buffer lets trySend succeed even before the sender reaches receive.
     */
    private val startChannel = Channel<Unit>(10)

    private val eventSyncDispatcher by lazy {
        // One thread keeps events in queue order; the blocking take() occupies only this thread.
        Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    }

    var started: Boolean
        get() = EventRepo.reportToServerEnabled
        set(value) {
            // Assigning false does nothing, so reporting cannot be switched off here.
            if (value) {
                EventRepo.reportToServerEnabled = true
                startChannel.trySend(Unit)
            }
        }

    init {
        startSender()
    }

    /**
     * Enqueues an event for asynchronous processing and sending
     */
    fun enqueue(name: String, params: Map<String, Any>?) {
        // If the queue is nearly full, do not accept any more events
        if (logEventQueue.size >= EVENT_POOL_SIZE - EVENT_POOL_SIZE_CHECK_ERROR) return

        // 元素入队
        logEventQueue.offer(LogEventRecord(name, params, System.currentTimeMillis()))
    }

    /**
     * 初始化之前的行为先缓存在本地，初始化后排队发送到服务器端
     */
    private fun startSender() {
        val startTime = System.currentTimeMillis()

        FCountScope.launch(eventSyncDispatcher) {
            // Skips waiting when reporting was already enabled before this repo was built.
            if (!EventRepo.reportToServerEnabled) {
                startChannel.receive()
            }

            delay(500)

            if (logLaunch) {
                // coerceAtMost keeps the launch timestamp from being later than the current time.
                logEventImpl("FLERKEN_launch_app", null, startTime.coerceAtMost(System.currentTimeMillis()))
            }

            while (true) {
                // 这个调用是阻塞的
                val record = logEventQueue.take()
                logEventImpl(record.name, record.params, record.tsMills)
            }
        }
    }

    private fun logEventImpl(
        name: String,
        params: Map<String, Any>?,
        originatingTimeStamp: Long?
    ) {
        // debug level logging
        if (3 >= Logger.logLevel) {
            // Captured on the worker thread so the caller lookup sees this call path rather than
            // the IO thread's.
            val stackTraceElements = Thread.currentThread().stackTrace
            FCountScope.launch(Dispatchers.IO) {
                val (caller, callerPos) = Logger.generateTagAndPrefix(stackTraceElements)
                val ts = TimeUtil.formatTs(originatingTimeStamp ?: System.currentTimeMillis())
                val now = SystemClock.elapsedRealtimeNanos()
                Log.d(caller, "$callerPos: logEvent(name = $name, params = $params) @$ts  NOW:$now ns")
            }
        }

        val eventId = UUID.randomUUID().toString()

        val jsonObject = JSONObject(params ?: emptyMap<String, Any>())
        // Provider values overwrite same-named params; JSONObject.NULL keeps the key present with
        // a JSON null.
        jsonObject.put("uid", uidProvider() ?: JSONObject.NULL)
        jsonObject.put("__channel", channelProvider() ?: JSONObject.NULL)
        jsonObject.put("__oaid", oaidProvider() ?: JSONObject.NULL)
        jsonObject.put("session_id", if (recordSessions) sidProvider() else "")
        jsonObject.put("__system_type", systemType)

        EventRepo.enqueue(
            FCountEvent(
                eventId,
                appKey,
                name,
                jsonObject.toString(), // 已经合并
                originatingTimeStamp
            )
        )
    }
}
