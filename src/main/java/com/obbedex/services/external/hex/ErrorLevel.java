/*
 * Maps four levels to two-bit codes and back; forBits(getBits()) returns the same constant.
 */
package com.obbedex.services.external.hex;

public enum ErrorLevel {
    L(1),
    M(0),
    Q(3),
    H(2);

    /**
     * Indexed by code, so forBits(2) returns H because H was built with 2.
     */
    private static final ErrorLevel[] byBits = {M, L, H, Q};

    private final int bits;

    private ErrorLevel(int bits) {
        this.bits = bits;
    }

    public static ErrorLevel forBits(int bits) {
        if (bits < 0 || bits >= byBits.length) {
            throw new IllegalArgumentException();
        }
        return byBits[bits];
    }

    public int getBits() {
        return bits;
    }

}
