package com.netease.gpdd.fcount

import com.netease.gpdd.fcount.util.Checker

/**
 * Each operation validates properties, then logs one event whose params hold the whole map under
 * __properties.
 */
class UserProfile internal constructor(
    private val logEvent: (String, Map<String, Any>) -> Unit,
    private val checker: Checker
) {

    /**
     * Set the properties of the source
     */
    fun set(properties: Map<String, Any>) {
        // Validation runs first, so a throw from checker stops the event.
        checkProps(properties)
        logEvent("FLERKEN_set_user_profile", mapOf("__properties" to properties))
    }

    /**
     * Set the properties of the source only once
     */
    fun setOnce(properties: Map<String, Any>) {
        checkProps(properties)
        logEvent("FLERKEN_set_once_user_profile", mapOf("__properties" to properties))
    }

    /**
     * Append the lists of values in the properties of the source
     */
    fun append(properties: Map<String, List<Any?>>) {
        checkProps(properties)
        logEvent("FLERKEN_append_user_profile", mapOf("__properties" to properties))
    }

    /**
     * Increase the numbers in the properties of the source
     */
    fun increase(properties: Map<String, Number?>) {
        checkProps(properties)
        logEvent("FLERKEN_increase_user_profile", mapOf("__properties" to properties))
    }

    /**
     * Takes Map<String, Any?> so the nullable value maps from append and increase fit too.
     */
    private fun checkProps(properties: Map<String, Any?>) {
        checker.checkEventParams(properties)
    }
}
