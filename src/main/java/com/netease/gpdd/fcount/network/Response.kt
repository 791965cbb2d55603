/*
 * Holds one finished HTTP reply: status code and message, header lists and raw body bytes.
 */
package com.netease.gpdd.fcount.network

data class Response(
        val statusCode: Int,
        val statusMessage: String,
        val headers: Map<String, List<String>>,
        val data: ByteArray
) {
    companion object {
        const val STATUS_OK = 200
    }
}
