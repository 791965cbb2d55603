/*
 * Supplies FCount's channel, which may be null, on each call.
 */
package com.netease.gpdd.fcount

internal class FCountLogEventRepoClosure2x2(
    private val fCount: FCount
) : () -> String? {

    override fun invoke(): String? {
        return fCount.channel
    }

}
