/*
 * Holds a Context set at init; reading it before it is assigned throws.
 */
package com.netease.gpdd.fcount.util

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
internal object ContextUtil {
  /**
   * 主动初始化的context
   */
  lateinit var app: Context
}
