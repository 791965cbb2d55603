/*
 * Decides whether a string matches a format; the matching rule belongs to each implementation.
 */
package com.obbedex.services.external.hex;

public interface StringMatcher {
    boolean matches(String string, String format);
}
