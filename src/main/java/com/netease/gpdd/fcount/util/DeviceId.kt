/*
 * Gives a per-install UUID stored in ConfigTable, re-checked under a lock so that only one is
 * created.
 */
package com.netease.gpdd.fcount.util

import com.netease.gpdd.fcount.db.ConfigTable
import java.util.UUID

internal object DeviceId {
  val installId by lazy {
    ConfigTable.installId ?: synchronized(DeviceId) {
      ConfigTable.installId ?: UUID.randomUUID().toString().also { ConfigTable.installId = it }
    }
  }
}
