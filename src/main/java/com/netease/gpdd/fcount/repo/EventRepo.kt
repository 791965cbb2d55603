/*
 * Enriches analytics events with device and app fields, stores them in EventTable, and posts
 * stored events in gzip-compressed batches to a per-app-key endpoint. handleSaveEvent builds the
 * full parameter JSON, saves the event and signals uploadChannel. handleRequestEvent repeatedly
 * fetches stored events on dbDispatcher, groups them by appKey, sends each group through
 * sendEvents and removes delivered rows, stopping on an empty batch, any failure, or a failed
 * removal. The init block launches the uploader and event-queue coroutines and then sends one
 * signal on uploadChannel; reportToServerEnabled and the androidIdFetcher guard are shared state
 * read across these coroutines.
 */
package com.netease.gpdd.fcount.repo

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import com.netease.gpdd.fcount.AndroidIdOverrider
import com.netease.gpdd.fcount.db.EventTable
import com.netease.gpdd.fcount.model.FCountEvent
import com.netease.gpdd.fcount.network.Requests
import com.netease.gpdd.fcount.network.Response
import com.netease.gpdd.fcount.util.AnalyticsUtil
import com.netease.gpdd.fcount.util.ContextUtil
import com.netease.gpdd.fcount.util.DeviceId
import com.netease.gpdd.fcount.util.Logger
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.zip.GZIPOutputStream
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal object EventRepo {
    private val dbDispatcher: ExecutorCoroutineDispatcher by lazy(EventRepoDbDispatcherClosure2)
    internal val eventSyncDispatcher: ExecutorCoroutineDispatcher by lazy(EventRepoEventSyncDispatcherClosure2)
    private val uploadDispatcher: ExecutorCoroutineDispatcher by lazy(EventRepoUploadDispatcherClosure2)
    internal val saveEventQueue: LinkedBlockingQueue<FCountEvent> by lazy(EventRepoSaveEventQueueClosure2)
    internal val uploadChannel: Channel<Unit> by lazy(EventRepoUploadChannelClosure2)
    private val abis: String by lazy(EventRepoAbisClosure2)
    /**
     * Set when a batch was accepted by the server but its rows could not be removed from
     * EventTable; handleRequestEvent returns right after setting it.
     */
    internal var fatalError = false

    // [Subsystem] AndroidId
    internal val androidIdFetcherLock = Object()
    /**
     * Assignments are ignored once androidIdFetcherUsed is true; the flag is checked again inside
     * androidIdFetcherLock, so a writer that sets the flag while holding the same lock is seen
     * before the field changes.
     */
    var androidIdFetcher: AndroidIdOverrider? = null
        set(value) {
            if (androidIdFetcherUsed) return
            synchronized(androidIdFetcherLock) {
                if (!androidIdFetcherUsed) {
                    field = value
                }
            }
        }
    /**
     * Resolved on first access, then reused for every later event.
     */
    private val androidId: String by lazy(EventRepoAndroidIdClosure2)

    // [Subsystem] VersionCode
    private val versionCodeToVersionName: Pair<Int, String> by lazy(EventRepoVersionCodeToVersionNameClosure2)

    // [Subsystem] Uploader
    init {
        startUploader()
        startEventQueue()
        // One signal is sent at start-up whether or not any new event has arrived.
        FCountScope.launch(uploadDispatcher) { uploadChannel.send(Unit) }
    }

    // [Subsystem] DefaultOaid
    var defaultOaid: String? = null

    // [Subsystem] ReportToServerSwitch. (Only activate when first switching on)
    var reportToServerEnabled = false
        set(value) {
            // Work on dbDispatcher is launched only on a false-to-true change; setting true twice,
            // or setting false, launches nothing.
            val oldValue = field
            field = value
            if (value && !oldValue) {
                FCountScope.launch(dbDispatcher, block = EventRepoReportToServerEnabledClosure())
            }
        }

    @SuppressLint("HardwareIds")
    internal fun acquireAndroidIdFromOS(): String {
        val androidId =
            Settings.Secure.getString(ContextUtil.app.contentResolver, Settings.Secure.ANDROID_ID)
        // A null setting becomes an empty string, so the stored __device_id is never null.
        return androidId ?: ""
    }

    /**
     * Read by the androidIdFetcher setter; once true, that setter drops new values.
     */
    internal var androidIdFetcherUsed: Boolean = false

    fun enqueue(event: FCountEvent) {
        // Does not wait for room; the Boolean returned by offer is discarded.
        saveEventQueue.offer(event)
    }

    private fun startEventQueue() {
        FCountScope.launch(dbDispatcher, block = EventRepoStartEventQueueClosure())
    }

    private fun startUploader() {
        FCountScope.launch(uploadDispatcher, block = EventRepoStartUploaderClosure())
    }

    internal suspend fun handleSaveEvent(event: FCountEvent) {
        val context = ContextUtil.app
        val dm = context.resources.displayMetrics
        val dpi = dm.densityDpi
        // Width in dp is pixels times 160 divided by the horizontal dpi, clamped to at least 1 to
        // avoid dividing by zero; for example, 1080 px at 420 dpi gives 411.43, which rounds to
        // 411.
        val screenWidth = (dm.widthPixels * 160 / max(1f, dm.xdpi)).roundToInt()
        val screenHeight = (dm.heightPixels * 160 / max(1f, dm.ydpi)).roundToInt()
        val locale = Locale.getDefault().toString()
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val operator = tm?.simOperator
        // The event's own params string is parsed first and the fixed keys are then put over it,
        // so caller values for those keys are replaced. __system_type is kept when it is
        // non-empty, and __oaid is kept only when it is already a string. A non-string __oaid
        // counts as absent and is overwritten by defaultOaid when that is set.
        val params = JSONObject(event.eventParams).apply {
            put("source", "app")
            // The event's own timestamp wins; only when it is null is the save time used.
            put("timestamp", event.originatingTimeStamp ?: System.currentTimeMillis())
            put("unique_id", event.uuid)
            if (optString(KEY_SYSTEM_TYPE).isNullOrEmpty()) {
                put(KEY_SYSTEM_TYPE, "Android")
            }
            put("__system_version", Build.VERSION.SDK_INT.toString())
            put("__app_version_code", versionCodeToVersionName.first)
            put(KEY_ANDROID_ID, androidId)
            put("event", event.eventName)
            val eventOAID = opt(KEY_OAID) as? String
            defaultOaid?.let {
                if (eventOAID == null) {
                    put(KEY_OAID, it)
                }
            }
            put("__bundle_id", JSONObject.NULL)
            put("__package_name", context.packageName)
            put("__app_version", versionCodeToVersionName.second)
            put("__jailbroken", JSONObject.NULL)
            put("__installation_id", DeviceId.installId)
            put("__brand", Build.BRAND ?: JSONObject.NULL)
            put("__manufacturer", Build.MANUFACTURER ?: JSONObject.NULL)
            put("__model", Build.MODEL ?: JSONObject.NULL)
            put("__product", Build.PRODUCT ?: JSONObject.NULL)
            put("__rom", Build.DISPLAY ?: JSONObject.NULL)
            put("__abi", abis)
            put("__resolution", "${dm.widthPixels}x${dm.heightPixels}")
            put("__screen_size", "${screenWidth}x${screenHeight}")
            put("__screen_dpi", dpi.toString())
            put("__locale", locale)
            put("__operator", operator ?: JSONObject.NULL)
            put(
                "__init_timestamp",
                AnalyticsUtil.sdkInitTime
            )
        }.toString()
        // The stored copy carries the enriched JSON string in place of the original params; the
        // signal is sent only after the row is added.
        EventTable.add(event.copy(eventParams = params))
        uploadChannel.send(Unit)
    }

    internal suspend fun handleRequestEvent() {
        while (true) {
            // A null fetch result ends the loop at once, and an empty batch ends it after an
            // optional info log.
            val eventsPre = withContext(dbDispatcher, EventRepoHandleRequestEventEventsClosure()) ?: return
            if (eventsPre.isEmpty()) {
                if (Log.INFO >= Logger.logLevel) {
                    val stack = Thread.currentThread().stackTrace
                    FCountScope.launch(Dispatchers.IO, block = EventRepoHandleRequestEventInlinedInfoClosure(stack))
                }
                return
            }
            // mutableMapOf keeps insertion order, so groups are sent in order of first appearance
            // and keep fetch order inside; for keys A, B, A the result is A:[1,3] then B:[2].
            val eventsGroupByTp = mutableMapOf<String, MutableList<FCountEvent>>()
            for (event in eventsPre) {
                val provider = event.appKey
                if (provider in eventsGroupByTp) {
                    eventsGroupByTp[provider]!!.add(event)
                } else {
                    eventsGroupByTp[provider] = mutableListOf(event)
                }
            }
            // Set when a group could not be delivered; stops fetching further batches
            var containsFailure = false
            type_poster@ for ((appKey, events) in eventsGroupByTp) {
                var status: Boolean
                try {
                    val config = AppConfigRepo.getAppConfig(appKey)
                    status = sendEvents(
                        config.proximaUrl, config.proximaUser, config.proximaToken,
                        config.projectName, config.projectSecret, events
                    )
                } catch (e: AppConfigRepo.AppKeyExpiredException) {
                    if (Logger.logLevel <= Log.DEBUG) {
                        e.printStackTrace()
                    }
                    // Events of an expired key are deleted without any retry, and the remaining
                    // groups still run.
                    EventTable.remove(events)
                    continue@type_poster
                } catch (e: IOException) {
                    if (Logger.logLevel <= Log.DEBUG) {
                        e.printStackTrace()
                    }
                    // The group stays in EventTable; the remaining groups are still tried before
                    // the loop returns.
                    containsFailure = true
                    continue@type_poster
                }
                // Stopping here prevents fetching again while rows that were already delivered are
                // still in the table.
                if (status && !EventTable.remove(events)) {
                    fatalError = true
                    return
                }
                containsFailure = containsFailure || !status
            }
            // The next batch is fetched only when every group was either delivered or dropped for
            // an expired key.
            if (containsFailure) return
        }
    }

    private fun sendEvents(
        logHubApi: String,
        logHubAuth: String,
        logHubToken: String,
        projectName: String,
        projectSecret: String,
        events: List<FCountEvent>
    ): Boolean {
        // Each event's JSON gets the project name and secret; the array is encoded as UTF-8 and
        // gzipped, while the headers declare identity Content-Encoding and put gzip in
        // X-Content-Encoding.
        val body = JSONArray(events.map { event ->
            event.contentToJson().apply {
                put("project", projectName)
                put("secret", projectSecret)
            }
        }).toString()
        val bytes = body.toByteArray(Charsets.UTF_8)
        // The inner use closes the GZIP stream before toByteArray, so the gzip trailer is flushed;
        // reading the bytes earlier would yield a truncated stream.
        val bytesCompressed = ByteArrayOutputStream().use {
            GZIPOutputStream(it).use { stream ->
                stream.write(bytes)
            }
            it.toByteArray()
        }
        val headers = mapOf(
            "X-Auth-User" to logHubAuth,
            "X-Auth-Token" to logHubToken,
            "Content-Encoding" to "identity",
            "X-Content-Encoding" to "gzip",
            "X-Content-Type" to "application/list",
            "Content-Type" to "application/json"
        )
        if (Log.DEBUG >= Logger.logLevel) {
            val stack = Thread.currentThread().stackTrace
            FCountScope.launch(Dispatchers.IO, block = EventRepoSendEventsInlinedDebugClosure(stack, logHubApi))
        }
        if (Log.DEBUG >= Logger.logLevel) {
            val stack = Thread.currentThread().stackTrace
            // The auth token is masked before logging
            FCountScope.launch(
                Dispatchers.IO,
                block = EventRepoSendEventsInlinedDebugClosure2(stack, headers + ("X-Auth-Token" to "***"))
            )
        }
        if (Log.DEBUG >= Logger.logLevel) {
            val stack = Thread.currentThread().stackTrace
            FCountScope.launch(Dispatchers.IO, block = EventRepoSendEventsInlinedDebugClosure3(stack))
        }
        if (Logger.logLevel <= Log.DEBUG) {
            // The project secret is masked before logging
            val msg = String(bytes, Charsets.UTF_8).let {
                // An empty secret is skipped because replacing an empty string would insert the
                // mask between every character.
                if (projectSecret.isEmpty()) it else it.replace(projectSecret, "***")
            }
            val windowSize = 4000
            // Long bodies are logged in chunks
            for (chunk in msg.windowedSequence(windowSize, windowSize, true)) {
                if (Log.DEBUG < Logger.logLevel) continue
                val stack = Thread.currentThread().stackTrace
                FCountScope.launch(Dispatchers.IO, block = EventRepoClosure2(stack, chunk))
            }
        }
        if (Log.DEBUG >= Logger.logLevel) {
            val stack = Thread.currentThread().stackTrace
            FCountScope.launch(
                Dispatchers.IO,
                block = EventRepoSendEventsInlinedDebugClosure4(stack, bytes, bytesCompressed)
            )
        }
        val res: Response
        try {
            // Both timeout arguments are passed as 12000, and the compressed bytes are sent as the
            // body.
            res = Requests.post(
                logHubApi, headers, ByteArrayInputStream(bytesCompressed),
                12000, 12000
            )
        } catch (e: IOException) {
            // IOException from the post is caught here and becomes false, so the caller's
            // IOException branch sees only exceptions thrown outside this call, such as by
            // getAppConfig.
            e.printStackTrace()
            if (Log.ERROR >= Logger.logLevel) {
                val stack = Thread.currentThread().stackTrace
                FCountScope.launch(Dispatchers.IO, block = EventRepoSendEventsInlinedErrorClosure(stack, e))
            }
            return false
        } catch (e: SecurityException) {
            // A SecurityException is printed but not logged through Logger, and it also yields
            // false.
            e.printStackTrace()
            return false
        }
        if (Log.INFO >= Logger.logLevel) {
            val stack = Thread.currentThread().stackTrace
            FCountScope.launch(Dispatchers.IO, block = EventRepoSendEventsInlinedInfoClosure(stack, res))
        }
        // Only exactly 200 counts as delivered; any other status, including other 2xx codes,
        // leaves the events stored.
        return res.statusCode == 200
    }

    /**
     * handleSaveEvent writes Android under this key only when the event has no value or an empty
     * value for it.
     */
    const val KEY_SYSTEM_TYPE = "__system_type"

    // [Business] Compact-Event
    var COMPACT_TIME_MILLIS = 10_000L

    /**
     * handleSaveEvent fills this key from defaultOaid only when the event lacks a string value for
     * it.
     */
    const val KEY_OAID = "__oaid"


    /**
     * Holds the androidId value in every saved event.
     */
    private const val KEY_ANDROID_ID = "__device_id"

}
