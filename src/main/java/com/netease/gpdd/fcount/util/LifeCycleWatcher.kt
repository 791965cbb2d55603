/*
 * Watches activity callbacks to log page views on resume and to keep a session id through getSid
 * and updateSid. A start with an empty id creates one. A stop while no activity is resumed posts a
 * 30-second clearing of the id on the main looper, and the next start cancels it. Page names come
 * from FCountActivityName, the activity title, or the class name.
 */
package com.netease.gpdd.fcount.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.netease.gpdd.fcount.FCountActivityName

/**
 * @Description: Life cycle watcher
 */
internal class LifeCycleWatcher(
  private val autoLogPageView: Boolean,
  private val recordSessions: Boolean,
  private val getSid: () -> String,
  private val updateSid: (String) -> Unit,
  private val logPageView: (name: String, extra: Map<String, Any>?) -> Unit,
) : Application.ActivityLifecycleCallbacks {

  /**
   * Set true on resume and false on pause. When moving between activities, the new one resumes
   * before the old one stops, so a stop with this false means the app has left the foreground.
   */
  private var resumed = false

  private val uiThreadHandler: Handler by lazy {
    Handler(Looper.getMainLooper())
  }

  override fun onActivityResumed(activity: Activity) {
    val pageViewExtras = activity as? FCountActivityName
    // Logs unless the activity implements FCountActivityName and returns false from
    // fCountPVEnabled.
    if (autoLogPageView && pageViewExtras?.fCountPVEnabled() != false) {
      logPageView(generatePageName(activity), pageViewExtras?.fCountPVExtras())
    }

    if (recordSessions) {
      resumed = true
    }
  }

  override fun onActivityPaused(activity: Activity) {
    if (!recordSessions) return

    resumed = false
  }

  override fun onActivityStarted(activity: Activity) {
    if (!recordSessions) return

    // Cancels a pending expiry, so returning within 30 seconds keeps the same id.
    uiThreadHandler.removeCallbacks(expireSessionRunnable)

    if (getSid().isEmpty()) {
      generateSessionRunnable.run()
    }
  }

  override fun onActivityDestroyed(activity: Activity) {}

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

  override fun onActivityStopped(activity: Activity) {
    if (!recordSessions) return

    if (!resumed) {
      uiThreadHandler.removeCallbacks(generateSessionRunnable)
      uiThreadHandler.postDelayed(expireSessionRunnable, SESSION_TIMEOUT_MILLIS)
    }
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

  private fun generatePageName(activity: Activity): String {
    val appName = activity.applicationInfo.loadLabel(activity.packageManager).toString()

    // Only the class-name fallback has its package prefix and Activity suffix stripped;
    // com.app.ui.MainActivity in package com.app gives ui.Main. A title that is blank or equal to
    // the app label is skipped.
    return (activity as? FCountActivityName)?.fCountActivityName
      ?: activity.title
        ?.let { if (it == appName || it.isBlank()) null else it.toString() }
      ?: activity::class.java.canonicalName!!.let {
        val packageName = activity.packageName
        if (it.startsWith("$packageName.")) {
          it.substring(packageName.length + 1)
        } else {
          it
        }
      }.let {
        val act = "Activity"
        if (it.endsWith(act)) {
          it.substring(0, it.length - act.length)
        } else {
          it
        }
      }
  }

  private val expireSessionRunnable = Runnable {
    updateSid("")
  }

  /**
   * Re-checks the id so that an id already set is not replaced.
   */
  private val generateSessionRunnable = Runnable {
    if (getSid().isEmpty()) {
      updateSid(Session.generateSessionId())
    }
  }

  companion object {
    private const val SESSION_TIMEOUT_MILLIS = 30 * 1000L
  }
}
