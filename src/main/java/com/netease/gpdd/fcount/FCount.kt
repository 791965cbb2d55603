package com.netease.gpdd.fcount

import android.app.Application
import android.content.Context
import com.netease.gpdd.fcount.repo.AppConfigRepo
import com.netease.gpdd.fcount.repo.EventRepo
import com.netease.gpdd.fcount.repo.FCountScope
import com.netease.gpdd.fcount.repo.LogEventRepo
import com.netease.gpdd.fcount.util.AnalyticsUtil
import com.netease.gpdd.fcount.util.Checker
import com.netease.gpdd.fcount.util.ContextUtil
import com.netease.gpdd.fcount.util.LifeCycleWatcher
import com.netease.gpdd.fcount.util.Logger
import com.netease.gpdd.fcount.util.Session
import com.netease.gpdd.fcount.util.isMainProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * FCount entry class.<br/>
 *
 * Those parameters can be passed to constructor:
 *
 * @property context Android context instance
 * @property appKey FCount appKey, provided by service portal administrator
 * @property systemType OS type, Android by default
 * @property androidIdOverride Customize android-id fetching method
 * @property strictModeFlags FLAG used to define all strict mode item [FCount.STRICT_MODE_FLAG_ALL],
 *   [FCount.STRICT_MODE_FLAG_EVENT_NAME], [FCount.STRICT_MODE_FLAG_PARAM] etc.
 * @property mainProcessOnly avoid multi-process (like WebView) reporting events
 */
@Keep
class FCount
/**
 * Main constructor.
 *
 * @param context Android context instance
 * @param appKey FCount appKey, provided by service portal administrator
 * @param autoLogPageView Set to `true` to automatically collect FLERKEN_page_view events.
 * @param logLaunch Set to `true` to automatically collect FLERKEN_launch event.
 * @param logChangeUser Set to `true` to automatically collect FLERKEN_change_user event.
 * @param recordSessions Set to `true` to automatically collect session information.
 * @param strictModeFlags FLAG used to define all strict mode item
 *   [FCount.STRICT_MODE_FLAG_ALL], [FCount.STRICT_MODE_FLAG_EVENT_NAME],
 *   [FCount.STRICT_MODE_FLAG_PARAM] etc.
 * @param androidIdOverride Customize android-id fetching method
 * @param systemType OS type, Android by default
 * @param mainProcessOnly avoid multi-process (like WebView) reporting events
 * @param appKeyApiOverride overrides the app key API address if given
 */
@Deprecated(
    message = "The primary constructor is no longer intended to be maintained for the users",
    replaceWith = ReplaceWith(
        "FCount.newInstance(" +
            "context = context, appKey = appKey, " +
            "androidIdOverride = androidIdOverride, " +
            "strictModeFlags = strictModeFlags)",
    )
)
@Suppress("CanBeParameter", "unused")
@Keep
constructor(
    context: Context,
    private val appKey: String,
    private val autoLogPageView: Boolean,
    private val logLaunch: Boolean,
    private val logChangeUser: Boolean,
    private val recordSessions: Boolean,
    private val strictModeFlags: Long,
    androidIdOverride: AndroidIdOverrider?,
    private val systemType: String = SYSTEM_TYPE,
    private val mainProcessOnly: Boolean,
    appKeyApiOverride: String? = null,
) {
    /**
     * Convenient constructor.<br/>
     *
     * The constructor will:
     *   - Automatically track page view
     *   - Automatically collect launch event
     *   - Automatically track change user
     *   - Automatically track session
     *   - Default OS type is Android
     *   - Avoid multiple processes send events
     *
     * @param context Android application context
     * @param appKey FCount appKey
     * @param androidIdOverride Customize android-id fetching method
     * @param strictModeFlags FLAG used to define all strict mode item [FCount.STRICT_MODE_FLAG_ALL], [FCount.STRICT_MODE_FLAG_EVENT_NAME], [FCount.STRICT_MODE_FLAG_PARAM] etc.
     *
     */
    @Suppress("unused")
    @Deprecated(
        message = "Use FCount.newInstance instead. " +
            "For AS/IDEA, use `Context actions' (Alt-Enter) for a quick update.",
        replaceWith = ReplaceWith(
            "FCount.newInstance(" +
                "context = context, appKey = appKey, " +
                "androidIdOverride = androidIdOverride, " +
                "strictModeFlags = strictModeFlags)",
        )
    )
    // This constructor matches newInstance with default systemType: all automatic tracking is on,
    // main process only.
    @Keep
    constructor(
        context: Context,
        appKey: String,
        androidIdOverride: AndroidIdOverrider? = null,
        strictModeFlags: Long = 0
    ) : this(
        context.applicationContext, appKey,
        autoLogPageView = true, logLaunch = true, logChangeUser = true,
        recordSessions = true, strictModeFlags = strictModeFlags,
        androidIdOverride = androidIdOverride,
        mainProcessOnly = true, appKeyApiOverride = null,
    )

    // Property initializers run before the init block, so the null assigned in init is the value
    // that stays.
    private var androidIdOverride: AndroidIdOverrider? = androidIdOverride

    private val enabled: Boolean by lazy {
        // When mainProcessOnly is false the process check is skipped, so every process reports.
        // Otherwise only the main process of ContextUtil.app is enabled, and a disabled instance
        // drops events.
        !mainProcessOnly || isMainProcess(ContextUtil.app)
    }

    /**
     * Main http module processing all async log tasks
     */
    internal val logEventRepo: LogEventRepo by lazy {
        // The repo is created on first use, which is the first enqueue or access to started. The
        // closures hold this instance.
        LogEventRepo(
            appKey, logLaunch,
            FCountLogEventRepoClosure2x1(this),
            FCountLogEventRepoClosure2x2(this),
            FCountLogEventRepoClosure2x3(this),
            recordSessions,
            FCountLogEventRepoClosure2x4(this),
            systemType,
        )
    }

    /**
     * Main life module interacting with Activity.
     */
    private val activityLifecycleCallback: LifeCycleWatcher by lazy(LazyThreadSafetyMode.NONE) {
        // The watcher is built without locking, so its first access is expected on one thread,
        // normally inside init.
        LifeCycleWatcher(
            autoLogPageView, recordSessions,
            FCountActivityLifecycleCallbackClosure2x1(this),
            FCountActivityLifecycleCallbackClosure2x2(this),
            FCountActivityLifecycleCallbackClosure2x3(this)
        )
    }

    // Checker receives the raw bit set. For example, STRICT_MODE_FLAG_ALL_V1 = 3 = EVENT_NAME (1)
    // | PARAM (2), and V2 = 7 adds bit 4.
    private val checker: Checker by lazy(LazyThreadSafetyMode.NONE) { Checker(strictModeFlags) }

    /**
     * Current session id
     */
    internal var sessionId: String? = null

    @Deprecated(
        message = "The primary constructor is no longer intended to be maintained for the users",
        replaceWith = ReplaceWith(
            "FCount.newInstance(" +
                "context = context, appKey = appKey, " +
                "androidIdOverride = androidIdOverride, " +
                "strictModeFlags = strictModeFlags)",
        )
    )
    @Suppress("unused")
    constructor(
        context: Context,
        appKey: String,
        autoLogPageView: Boolean,
        logLaunch: Boolean,
        logChangeUser: Boolean,
        recordSessions: Boolean,
        strictModeFlags: Long,
        androidIdOverride: AndroidIdOverrider?,
        systemType: String,
        mainProcessOnly: Boolean,
    ) : this(
        context, appKey, autoLogPageView, logLaunch, logChangeUser, recordSessions, strictModeFlags,
        androidIdOverride, systemType, mainProcessOnly, null
    )

    @Deprecated(
        message = "The primary constructor is no longer intended to be maintained for the users",
        replaceWith = ReplaceWith(
            "FCount.newInstance(" +
                "context = context, appKey = appKey, " +
                "androidIdOverride = androidIdOverride, " +
                "strictModeFlags = strictModeFlags)",
        )
    )
    // This chains through the overload above with SYSTEM_TYPE and no appKey API override.
    @Suppress("unused")
    constructor(
        context: Context,
        appKey: String,
        autoLogPageView: Boolean,
        logLaunch: Boolean,
        logChangeUser: Boolean,
        recordSessions: Boolean,
        strictModeFlags: Long,
        androidIdOverride: AndroidIdOverrider?,
        mainProcessOnly: Boolean,
    ) : this(
        context, appKey, autoLogPageView, logLaunch, logChangeUser, recordSessions, strictModeFlags,
        androidIdOverride, SYSTEM_TYPE, mainProcessOnly
    )

    /**
     * How to detach from listening to Activities.
     */
    fun detachFromLifeCycle() {
        val app = ContextUtil.app
        if (app is Application) {
            // If init never registered the watcher, this creates it just to unregister it, which
            // has no effect.
            app.unregisterActivityLifecycleCallbacks(activityLifecycleCallback)
        }
    }

    /**
     * Which to log event
     *
     * @param name Event name.
     * @param params Event parameters
     *
     */
    @Suppress("unused")
    @Keep
    @Throws(IllegalArgumentException::class)
    fun logEvent(name: String, params: Map<String, Any>? = null) {
        logEventImpl(name, params, true)
    }

    private fun logEventImpl(name: String, params: Map<String, Any>?, copyParams: Boolean) {
        if (!enabled) {
            // The debug trace for a dropped event is emitted only when Logger.logLevel is 3 or
            // lower.
            if (3 >= Logger.logLevel) {
                // The stack is captured on the caller's thread before launching, because a trace
                // taken on the IO thread would not show the caller.
                val stack = Thread.currentThread().stackTrace
                FCountScope.launch(
                    Dispatchers.IO,
                    block = FCountLogEventImplInlinedDebugClosure(stack, name, params)
                )
            }
            return
        }
        val paramsRepo = when {
            params == null -> null
            // The Map overload copies the params, so later changes to the caller's map do not
            // reach the queued event. The JSON overload passes false because its map is already
            // new.
            copyParams -> params.toMap()
            else -> params
        }
        // Both checks run before enqueue, so an event rejected with IllegalArgumentException is
        // never queued.
        checker.checkEventName(name)
        params?.let {
            checker.checkEventParams(it)
        }
        logEventRepo.enqueue(name, paramsRepo)
    }

    /**
     * Which to log event
     *
     * @param name Event name.
     * @param params Event parameters
     *
     */
    @Suppress("unused")
    @Throws(IllegalArgumentException::class)
    fun logEvent(name: String, params: JSONObject?) {
        // Disabled instances return before the JSON conversion, and the debug log shows the
        // original JSONObject.
        if (!enabled) {
            if (3 >= Logger.logLevel) {
                val stack = Thread.currentThread().stackTrace
                FCountScope.launch(
                    Dispatchers.IO,
                    block = FCountLogEventInlinedDebugClosure(stack, name, params)
                )
            }
            return
        }
        // Entries for which the closure yields null are dropped. Null params stay null.
        val pair = params?.keys()?.asSequence()?.mapNotNull(FCountLogEventParamsCopyClosure(params))?.toMap()
        logEventImpl(name, pair, false)
    }

    /**
     * Quick method to report page view manually.
     *
     * @param name page name
     * @param extraParams parameters
     */
    @Suppress("unused")
    @Keep
    fun logPageView(name: String, extraParams: Map<String, Any>? = null) {
        // Unlike logEvent, a disabled instance returns here without any debug log.
        if (!enabled) {
            return
        }
        val params = if (extraParams == null || extraParams.isEmpty()) {
            mapOf("page_name" to name)
        } else {
            // A copy is made so the caller's map is untouched. page_name is put last, so it
            // overrides a caller key: {"page_name":"x","a":1} with name "Home" gives
            // {"page_name":"Home","a":1}.
            extraParams.toMutableMap().apply {
                put("page_name", name)
            }
        }
        logEvent("FLERKEN_page_view", params)
    }

    /**
     * Alternative method to upload user profile
     */
    val userProfile: UserProfile by lazy { UserProfile(FCountUserProfileClosure2x1(this), checker) }

    /**
     * Unique user ID
     */
    var uid: String? = null
        set(value) {
            val oldUid = field
            field = value
            // Any transition counts as a change, including to or from null. Assigning the same
            // value logs nothing.
            if (logChangeUser && oldUid != value) {
                FCountScope.launch(
                    Dispatchers.IO
                ) {
                    // Only log if the uid was not changed again in the meantime
                    if (uid == value) {
                        logEvent("FLERKEN_change_user")
                    }
                }
            }
        }

    /**
     * Set oaid when available
     */
    var oaid: String? = null
        @Keep
        set(value) {
            field = value
            // EventRepo.defaultOaid is shared by all instances, so the last value set wins.
            EventRepo.defaultOaid = value
        }

    /**
     * Channel of the app.
     */
    var channel: String? = null

    /**
     * Whether user opens the app in foreground recently.
     */
    @Keep
    var started: Boolean
        get() = logEventRepo.started
        set(started) {
            // Reading or writing started creates logEventRepo, even on a disabled instance.
            logEventRepo.started = started
        }

    init {
        // Customized android-id
        if (androidIdOverride != null) {
            // EventRepo.androidIdFetcher is shared, so the last instance given an override decides
            // the fetcher for all. The local reference is cleared once it has been handed over.
            EventRepo.androidIdFetcher = androidIdOverride
            this.androidIdOverride = null
        }
        // A session id is generated for every instance, enabled or not.
        sessionId = Session.generateSessionId()

        val app = context.applicationContext
        // This must run before the first read of enabled on 363, because that lazy value reads
        // ContextUtil.app. ContextUtil.app is shared, so the last constructed instance sets it.
        ContextUtil.app = app

        if (enabled) {
            // Only the getter runs here; its value is discarded.
            AnalyticsUtil.sdkInitTime
            // The appKey API override is applied only when enabled. A null override leaves the
            // default in place.
            appKeyApiOverride?.let { AppConfigRepo.overrideAppKeyApi(appKey, it) }
            if (autoLogPageView || recordSessions) {
                // Callbacks can only be registered on an Application. Any other context gets an
                // info log at level 4 or lower, and no automatic page views or sessions.
                if (app is Application) {
                    app.registerActivityLifecycleCallbacks(activityLifecycleCallback)
                } else if (4 >= Logger.logLevel) {
                    val stack = Thread.currentThread().stackTrace
                    FCountScope.launch(Dispatchers.IO, block = FCountSpecialInlinedInfoClosure(stack))
                }
            }
        }
    }

    /**
     * Constants for [strictModeFlags] including all strict modes
     */
    companion object {

        /**
         * Flag to enable all strict modes, including the following ones
         */
        @Suppress("unused")
        const val STRICT_MODE_FLAG_ALL_AND_FOLLOWINGS
                : Long = 0x7FFFFFFFFFFFFFFF

        /**
         * version 1 of STRICT_MODE_FLAG_ALL
         */
        @Keep
        const val STRICT_MODE_FLAG_ALL_V1
                : Long = 3

        /**
         * Flag to enable all strict modes
         */
        @Keep
        @Deprecated("Use one of STRICT_MODE_FLAG_ALL_* flag. It will be removed in some future release.")
        const val STRICT_MODE_FLAG_ALL
                : Long = STRICT_MODE_FLAG_ALL_V1

        /**
         * version 2 of STRICT_MODE_FLAG_ALL
         */
        @Keep
        const val STRICT_MODE_FLAG_ALL_V2
                : Long = 7

        /**
         * Param strict mode flag, second variant
         */
        const val STRICT_MODE_FLAG_PARAM_2
                : Long = 6

        /**
         * Flag to enable `STRICT_MODE_FLAG_EVENT_NAME` strict mode
         */
        const val STRICT_MODE_FLAG_EVENT_NAME
                : Long = 1

        /**
         * Flag to enable `STRICT_MODE_FLAG_PARAM` strict mode
         */
        const val STRICT_MODE_FLAG_PARAM: Long = 2

        /**
         * Whether to enable console log and its level
         */
        var LOG_LEVEL: Int = 5

        /**
         * Maximum upload batch size.
         */
        var MAX_UPLOAD_BATCH_SIZE: Int = 100

        /**
         * Handling uncaught exception
         *
         * Prints the stack trace by default.
         */
        var uncaughtExceptionHandler: UncaughtExceptionHandler = object : UncaughtExceptionHandler {
            // Default handling only prints the trace; replace it to report or rethrow.
            override fun handle(e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * Logs sending defer threshold
         *
         * @see EventRepo.COMPACT_TIME_MILLIS
         */
        var SENDER_MERGE_WINDOW_MILLIS: Long
            get() = EventRepo.COMPACT_TIME_MILLIS
            set(value) {
                // This writes the shared EventRepo value, so it applies to every instance.
                EventRepo.COMPACT_TIME_MILLIS = value
            }

        /**
         * The constant value for Android system type.
         */
        const val SYSTEM_TYPE = "Android"

        /**
         * Create user-defined object.
         *
         * To get all features, use [FCount.newInstance] instead.
         *
         * @param context Android application context
         * @param appKey FCount appKey
         * @param androidIdOverride Customize android-id fetching method
         * @param systemType OS type, Android by default
         * @param strictModeFlags FLAG used to define all strict mode item [FCount.STRICT_MODE_FLAG_ALL], [FCount.STRICT_MODE_FLAG_EVENT_NAME], [FCount.STRICT_MODE_FLAG_PARAM] etc.
         * @param mainProcessOnly avoid multi-process (like WebView) reporting events
         *
         * @see newInstance
         */
        @Keep
        @JvmStatic
        @JvmOverloads
        fun newRawLogger(
            context: Context,
            appKey: String,
            androidIdOverride: AndroidIdOverrider? = null,
            systemType: String = SYSTEM_TYPE,
            strictModeFlags: Long = 0,
            mainProcessOnly: Boolean = true,
        ): FCount = FCount(
            context.applicationContext, appKey,
            autoLogPageView = false, logLaunch = false, logChangeUser = false, recordSessions = false,
            strictModeFlags, androidIdOverride, systemType, mainProcessOnly, null
        )

        /**
         * Create full-feature object.
         *
         * @param context Android application context
         * @param appKey FCount appKey
         * @param androidIdOverride Customize android-id fetching method
         * @param systemType OS type, Android by default
         * @param strictModeFlags FLAG used to define all strict mode item [FCount.STRICT_MODE_FLAG_ALL], [FCount.STRICT_MODE_FLAG_EVENT_NAME], [FCount.STRICT_MODE_FLAG_PARAM] etc.
         * @param mainProcessOnly avoid multi-process (like WebView) reporting events
         *
         * @see newRawLogger
         */
        @Keep
        @JvmStatic
        @JvmOverloads
        fun newInstance(
            context: Context,
            appKey: String,
            androidIdOverride: AndroidIdOverrider? = null,
            systemType: String = SYSTEM_TYPE,
            strictModeFlags: Long = 0,
            mainProcessOnly: Boolean = true,
        ): FCount = FCount(
            context.applicationContext, appKey,
            autoLogPageView = true, logLaunch = true, logChangeUser = true, recordSessions = true,
            strictModeFlags, androidIdOverride, systemType, mainProcessOnly, null
        )
    }
}
