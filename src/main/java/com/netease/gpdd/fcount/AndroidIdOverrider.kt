/*
 * Contract for supplying an Android ID as a read-only string.
 */
package com.netease.gpdd.fcount

interface AndroidIdOverrider {
    val androidId: String
}
