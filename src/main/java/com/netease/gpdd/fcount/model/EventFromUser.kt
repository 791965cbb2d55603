/*
 * Caller-logged event; timestamp defaults to creation time, in epoch milliseconds.
 */
package com.netease.gpdd.fcount.model

internal data class EventFromUser(
    val name: String,
    val params: Map<String, Any?>?,
    val timestamp: Long = System.currentTimeMillis(),
)
