/*
 * Tells whether this process is the app's main process by removing the package name from the
 * process's name.
 */
package com.netease.gpdd.fcount.util

import android.app.ActivityManager
import android.content.Context

/**
 * Determines whether the current process is the app's main process.
 */
internal fun isMainProcess(context: Context): Boolean {
  val packageName = context.packageName
  val trailingPortion = (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.runningAppProcesses
    ?.firstOrNull { it.pid == android.os.Process.myPid() }
    ?.processName
    ?.replaceFirst(packageName, "")
    ?.takeIf { it.isNotBlank() }

  // A process name that cannot be found also yields true; "pkg:push" leaves ":push", so the result
  // is false.
  return trailingPortion == null
}
