package com.netease.gpdd.fcount.util

import android.content.ContentValues

/**
 * 由键值对构造 ContentValues
 */
internal fun contentValuesOf(vararg pairs: Pair<String, Any?>): ContentValues =
    ContentValues(pairs.size).apply {
        for ((key, value) in pairs) {
            when (value) {
                null -> putNull(key)
                is String -> put(key, value)
                is Int -> put(key, value)
                is Long -> put(key, value)
                is Boolean -> put(key, value)
                is Double -> put(key, value)
                is Float -> put(key, value)
                is ByteArray -> put(key, value)
                else -> throw IllegalArgumentException("Illegal value type ${value.javaClass.canonicalName} for key \"$key\"")
            }
        }
    }
