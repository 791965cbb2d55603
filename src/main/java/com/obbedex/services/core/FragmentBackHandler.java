/*
 * Single-method contract for a back-press hook, implemented by GeneralLifecycleFragment through
 * delegation.
 */
package com.obbedex.services.core;

public interface FragmentBackHandler {
    boolean onBackPressed();
}
