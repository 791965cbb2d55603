package com.netease.gpdd.fcount

/**
 * Activities implement this to name their page view events; by default logging is enabled with no
 * extras.
 */
interface FCountActivityName {

    /**
     * The unique identifier of this Activity
     *
     * It is used for naming the page view event
     */
    val fCountActivityName: String

    /**
     * Is page view log enabled
     */
    fun fCountPVEnabled(): Boolean = true

    /**
     * Extra attributes of the activity, which will be appended into the params of FCount page view log event
     */
    fun fCountPVExtras(): Map<String, Any>? = null
}
