/*
 * Turns a key into a key-value pair taken from the wrapped JSONObject, or null when the key is
 * null or absent.
 */
package com.netease.gpdd.fcount

import org.json.JSONObject

internal class FCountLogEventParamsCopyClosure(private val params: JSONObject) : (String?) -> Pair<String, Any>? {

    override fun invoke(key: String?): Pair<String, Any>? {
        if (key == null) {
            return null
        }

        // opt gives null for a missing key, so absent entries yield null instead of throwing.
        val value = params.opt(key) ?: return null

        return Pair(key, value)
    }

}
