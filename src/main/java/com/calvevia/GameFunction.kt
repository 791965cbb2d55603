/*
 * Relays game events to SDK services: registration and real-name data go to the shared
 * RoleReporter, told apart only by an upload code, and the forum call opens a web page built from
 * configuration plus the caller's role details.
 */
package com.calvevia

import android.app.Activity
import com.calvevia.sdk.api.ApiUrls
import com.calvevia.sdk.account.report.RoleReporter
import com.calvevia.sdk.config.Configurationer
import com.web.WebShowManager
import org.json.JSONObject

object GameFunction {
    fun channelRegister(json: JSONObject) {
        // Code 0 tags a registration upload; channelRealInformation sends the same kind of JSON
        // with 1.
        RoleReporter.getInstance().upload(json, 0)
    }

    fun channelRealInformation(json: JSONObject) {
        RoleReporter.getInstance().upload(json, 1)
    }

    fun sendOCPCEvent(type: String, json: JSONObject) {

    }

    fun sendGDTEvent(type: String, json: JSONObject) {

    }

    fun sendKuaiEvent(type: String) {

    }

    fun openForum(
        activity: Activity,
        game_name: String,
        role_id: String,
        role_name: String,
        server_name: String
    ) {
        // The login URL, app id and channel come from configuration and are interleaved with the
        // caller's game name, role and server values in this fixed order.
        WebShowManager.getInstance().openStoreActivities(
            activity,
            ApiUrls.loginUrl,
            Configurationer.getInstance().game_appid,
            game_name,
            Configurationer.getInstance().sdkchannel,
            role_id,
            role_name,
            server_name
        )
    }
}
