/*
 * Fetches and caches a per-appKey AppConfig from a remote project-config endpoint. getAppConfig
 * checks the shared cache and, on a miss, calls getFromNetwork. That method picks the API host
 * from an override or from the appKey's first decoded byte, posts the appKey as an auth header,
 * and hands the body to parseConfigJson. overrideAppKeyApi must be called before the first fetch
 * for an appKey to affect it.
 */
package com.netease.gpdd.fcount.repo

import android.util.Base64
import com.netease.gpdd.fcount.model.AppConfig
import com.netease.gpdd.fcount.network.Requests
import com.netease.gpdd.fcount.util.Logger
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

object AppConfigRepo {
    /**
     * Shared by all callers; entries are only added after a successful fetch and never removed
     * here, so a config stays for the life of the process.
     */
    private val appKeyConfigs = ConcurrentHashMap<String, AppConfig>()
    /**
     * Checked before the host is chosen from the appKey byte.
     */
    private val apiOverrides = ConcurrentHashMap<String, String>()

    /**
     * Note: the result is cached per appKey; the network is only asked
     * when no config is cached for that appKey yet.
     */
    suspend fun getAppConfig(appKey: String): AppConfig {
        val cached = appKeyConfigs[appKey]
        return if (cached != null) {
            cached
        } else {
            // Any exception from the fetch propagates and nothing is stored, so the next call for
            // this appKey tries the network again.
            val fromNetwork = getFromNetwork(appKey)
            appKeyConfigs[appKey] = fromNetwork
            fromNetwork
        }
    }

    private fun parseConfigJson(json: String): AppConfig? {
        try {
            val jo = JSONObject(json)
            // AppKeyExpiredException is not a JSONException, so it escapes the catch below and
            // reaches the caller of getAppConfig.
            return when (val s = jo.getString("status")) {
                "unauthorized" -> throw AppKeyExpiredException()

                "ok" -> {
                    val d = jo.getJSONObject("data")
                    AppConfig(
                        d.getString("proxima_url"),
                        d.getString("proxima_auth_user"),
                        d.getString("proxima_auth_token"),
                        d.getString("project_name"),
                        d.getString("project_secret")
                    )
                }

                else -> {
                    Logger.debug { "unknown status $s for $jo" }
                    null
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // A missing or wrongly typed field also lands here, and getFromNetwork turns this null
            // into an IOException carrying the body.
            return null
        }
    }

    private suspend fun getFromNetwork(appKey: String): AppConfig {
        // Malformed Base64 makes decode throw, and input that decodes to zero bytes makes parts[0]
        // throw.
        val parts = Base64.decode(appKey, Base64.DEFAULT)
        // With an override present, the first-byte check is skipped, but the appKey must still
        // decode.
        var api = apiOverrides[appKey]
        if (api == null) {
            // The first decoded byte of the appKey selects the API host.
            when (val apiCode = parts[0].toInt()) {
                1 -> {
                    api = "https://fcount-api.webapp.easebar.com"
                }

                0 -> {
                    api = "https://fcount-api.webapp.163.com"
                }

                0x10 -> {
                    api = "https://fcount-api-regtest.webapp.163.com"
                }

                else -> {
                    throw IllegalArgumentException("You've got the wrong appKey. Check again.")
                }
            }
        }
        // The blocking post runs on the IO dispatcher with an empty body. Both timeout arguments
        // are 12 * 1000 = 12000.
        val response = withContext(Dispatchers.IO) {
            Requests.post(
                "$api/sdk/project_config",
                mapOf("X-Auth-Token" to appKey),
                ByteArrayInputStream(byteArrayOf()),
                12 * 1000,
                12 * 1000
            )

        }
        // Only exactly 200 is accepted; any other code, even another 2xx, throws.
        if (response.statusCode != 200) {
            throw IOException("Server error: ${response.statusCode} ${response.statusMessage}")
        } else {
            val resp = response.data.decodeToString()
            Logger.debug { "config received (${resp.length} chars)" }
            return parseConfigJson(resp) ?: throw IOException("unable to handle: $resp")
        }
    }

    /**
     * A null or blank api removes the override. An appKey whose config is already cached keeps
     * using that config.
     */
    fun overrideAppKeyApi(appKey: String, api: String?) {
        if (api.isNullOrBlank()) {
            apiOverrides.remove(appKey)
        } else {
            apiOverrides[appKey] = api
        }
    }

    class AppKeyExpiredException : Exception()
}
