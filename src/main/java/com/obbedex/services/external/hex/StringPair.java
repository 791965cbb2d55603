/*
 * Serializable, mutable pair of two strings; the constructor assigns both public fields, and
 * either may be null.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

public class StringPair implements Serializable {
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

}
