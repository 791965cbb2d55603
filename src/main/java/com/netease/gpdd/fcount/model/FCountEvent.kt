/*
 * Stored event whose params are a JSON object string; contentToJson parses them, throwing
 * JSONException when malformed.
 */
package com.netease.gpdd.fcount.model

import org.json.JSONException
import org.json.JSONObject

data class FCountEvent(
    val uuid: String,
    val appKey: String,
    val eventName: String,
    val eventParams: String,
    val originatingTimeStamp: Long?,
) {
    @Throws(JSONException::class)
    fun contentToJson() = JSONObject(eventParams)
}
