/*
 * Single-method predicate callback whose check() reports whether something holds.
 */
package com.obbedex.services.external.hex;

public interface Condition {
    boolean check();
}
