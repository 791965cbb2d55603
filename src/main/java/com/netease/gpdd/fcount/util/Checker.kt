/*
 * Validates event names and event parameter keys, throwing IllegalArgumentException at the first
 * rule that fails. Each check runs only when its bit is set in the strictModeFlags mask given at
 * construction. Names must either match a fixed list of internal event names or pass a regex.
 * Parameter keys go through a regex (v1), a length and reserved-name check (v2), or both.
 */
package com.netease.gpdd.fcount.util

import kotlin.text.RegexOption

/**
 * @Description: Event checker
 */
internal class Checker(private val strictModeFlags: Long) {
  /**
   * A name must start with a letter, be 1 to 100 letters, digits or underscores long, and not
   * begin with flerken_ in any case.
   */
  private val eventNameRule by lazy { "^(?!flerken_)[a-z][a-z0-9_]{0,99}$".toRegex(RegexOption.IGNORE_CASE) }

  private val eventParamNameRule by lazy { "^[a-z][a-z0-9_]{0,127}$".toRegex(RegexOption.IGNORE_CASE) }

  /**
   * The flags are bit masks: with strictModeFlags = 5, flag 1 is on and flag 2 is off.
   */
  private fun strictModeEnabled(strictModeFlag: Long) = strictModeFlags and strictModeFlag != 0L

  fun checkEventName(name: String) {
    // event name rule flag
    if (!strictModeEnabled(1L)) return

    // Internal names begin with FLERKEN_, which the regex's lookahead rejects, so they are let
    // through first.
    when (name) {
      InternalEvents.EVENT_NAME_USER_PROFILE_SET_ONCE,
      InternalEvents.EVENT_NAME_PV,
      InternalEvents.EVENT_NAME_CHANGE_USER,
      InternalEvents.EVENT_NAME_USER_PROFILE_APPEND,
      InternalEvents.EVENT_NAME_USER_PROFILE_SET,
      InternalEvents.EVENT_NAME_USER_PROFILE_INCREASE,
      InternalEvents.EVENT_NAME_LAUNCH,
      -> return

      else -> if (name.matches(eventNameRule)) return
    }

    throw IllegalArgumentException("event name illegal: $name, the correct name pattern is ${eventNameRule.pattern}")
  }

  fun checkEventParams(params: Map<String, Any?>) {
    // param name rule flag (v1)
    if (strictModeEnabled(2L)) {
      checkEventParamsV1(params)
    }
    // param name rule flags (v2)
    if (strictModeEnabled(6L)) {
      checkEventParamsV2(params)
    }
  }

  private fun checkEventParamsV1(params: Map<String, Any?>) {
    for (key in params.keys) {
      if (key.matches(eventParamNameRule)) continue

      throw IllegalArgumentException(
        "event param name illegal: $key, the correct name pattern is ${eventParamNameRule.pattern}"
      )
    }
  }

  private fun checkEventParamsV2(params: Map<String, Any?>) {
    for (key in params.keys) {
      if (key.length > EVENT_PARAM_KEY_LENGTH_MAX) {
        throw IllegalArgumentException(
          "Key $key too long (exceeding the $EVENT_PARAM_KEY_LENGTH_MAX limit)"
        )
      }
      // Matching ignores case, so "UID" is rejected as well as "uid".
      if (reservedEventParams.any { it.equals(key, true) }) {
        throw IllegalArgumentException(
          "Conflicting reserved param name with key $key. " +
            "Reserved keys include ${reservedEventParams.joinToString(",")}"
        )
      }
    }
  }

  companion object {
    /**
     * 事件属性的key最大长度
     */
    private const val EVENT_PARAM_KEY_LENGTH_MAX = 100

    /**
     * 事件的保留属性
     */
    private val reservedEventParams = arrayOf(
      "uid",
      "source",
      "project",
      "unique_id",
      "session_id",
      "event",
      "timestamp",
      "secret",
      "dt",
    )
  }
}
