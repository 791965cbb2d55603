/*
 * Holds a public static instance and a public ShieldListener field; both stay null until assigned.
 */
package com.calvevia.sdk.role;

import com.calvevia.sdk.callback.ShieldListener;

public final class ShieldManager {
  public static ShieldManager instance;
  public ShieldListener shieldListener;
}
