/*
 * Returns true when the array is null or any string in it is null or empty; an empty array returns
 * false.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

public class StringChecks {
  public static boolean isAnyEmpty(String ... values) {
    if (null == values) {
      return true;
    }
    for (String value : values) {
      if (!TextUtils.isEmpty(value)) continue;
      return true;
    }
    return false;
  }
}
