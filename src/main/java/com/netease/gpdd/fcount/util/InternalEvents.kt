/*
 * Names of the SDK's own events. Each starts with FLERKEN_, and Checker.checkEventName lets them
 * through by name because its regex refuses that prefix.
 */
package com.netease.gpdd.fcount.util

/**
 * @Description: Internal events
 */
internal object InternalEvents {
  const val EVENT_NAME_LAUNCH = "FLERKEN_launch_app"

  const val EVENT_NAME_PV = "FLERKEN_page_view"

  const val EVENT_NAME_USER_PROFILE_SET_ONCE = "FLERKEN_set_once_user_profile"

  const val EVENT_NAME_USER_PROFILE_SET = "FLERKEN_set_user_profile"

  const val EVENT_NAME_USER_PROFILE_INCREASE = "FLERKEN_increase_user_profile"

  const val EVENT_NAME_USER_PROFILE_APPEND = "FLERKEN_append_user_profile"

  const val EVENT_NAME_CHANGE_USER = "FLERKEN_change_user"
}
