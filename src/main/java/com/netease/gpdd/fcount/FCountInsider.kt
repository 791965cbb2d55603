/*
 * Singleton holding a mutable DB_ID string that stays null until something assigns it.
 */
package com.netease.gpdd.fcount

object FCountInsider {
    var DB_ID: String? = null
}
