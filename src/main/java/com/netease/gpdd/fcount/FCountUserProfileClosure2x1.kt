/*
 * Matches the logEvent callback type that UserProfile takes; each call enqueues one event with its
 * params on FCount's logEventRepo.
 */
package com.netease.gpdd.fcount

internal class FCountUserProfileClosure2x1(private val fCount: FCount) : (String, Map<String, Any>) -> Unit {

    override fun invoke(eventName: String, params: Map<String, Any>) {
        fCount.logEventRepo.enqueue(eventName, params)
    }

}
