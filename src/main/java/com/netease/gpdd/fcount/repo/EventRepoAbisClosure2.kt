/*
 * Joins the device's supported ABIs into one comma-separated string, dropping any nulls.
 */
package com.netease.gpdd.fcount.repo

import android.os.Build

internal object EventRepoAbisClosure2 : () -> String {
    override fun invoke(): String =
        Build.SUPPORTED_ABIS.filterNotNull().joinToString(",")
}
