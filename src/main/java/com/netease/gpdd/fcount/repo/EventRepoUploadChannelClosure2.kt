/*
 * Builds a conflated signal channel: pending sends collapse into one, and send never suspends.
 */
package com.netease.gpdd.fcount.repo

import kotlinx.coroutines.channels.Channel

internal object EventRepoUploadChannelClosure2 : () -> Channel<Unit> {
    override fun invoke(): Channel<Unit> {
        return Channel(Channel.CONFLATED)
    }

}
