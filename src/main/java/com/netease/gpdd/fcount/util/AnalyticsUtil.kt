/*
 * Gives a lasting init time: the value stored in ConfigTable, or else the current time, which is
 * then saved.
 */
package com.netease.gpdd.fcount.util

import com.netease.gpdd.fcount.db.ConfigTable

/**
 * @Description: Analytics-related util
 */
internal object AnalyticsUtil {
  val sdkInitTime by lazy {
    ConfigTable.initTime ?: System.currentTimeMillis().also { ConfigTable.initTime = it }
  }
}
