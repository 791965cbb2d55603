/*
 * Immutable holder pairing a key with an IV; the constructor stores the given array references, so
 * later changes to those arrays show through.
 */
package com.obbedex.services.external.hex;

final class ByteArrayPair {
    private final byte[] key;
    private final byte[] iv;

    ByteArrayPair(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getIv() {
        return iv;
    }

}
