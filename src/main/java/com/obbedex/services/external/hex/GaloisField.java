/*
 * Does table-driven arithmetic in binary finite fields of 2^k elements. The constructor builds exp
 * and log tables by repeated doubling reduced by the given polynomial. multiply, inverse, exp and
 * log are then single table lookups, and addition is XOR. Each field also holds shared zero and
 * one polynomials and a generator base that it returns to callers.
 */
package com.obbedex.services.external.hex;

public final class GaloisField {

    public static final GaloisField GF_4096 = new GaloisField(4201, 4096, 1);
    public static final GaloisField GF_1024 = new GaloisField(1033, 1024, 1);
    public static final GaloisField GF_64 = new GaloisField(67, 64, 1);
    public static final GaloisField GF_16 = new GaloisField(19, 16, 1);
    public static final GaloisField GF_256_BASE0 = new GaloisField(285, 256, 0);
    public static final GaloisField GF_256_BASE1 = new GaloisField(301, 256, 1);
    public static final GaloisField DEFAULT_256 = GF_256_BASE1;
    public static final GaloisField DEFAULT_64 = GF_64;
    private final int[] expTable;
    private final int generatorBase;
    private final int[] logTable;
    private final GfPolynomial one;
    private final int primitivePoly;
    private final int size;
    private final GfPolynomial zero;

    public GaloisField(int i, int i2, int i3) {
        this.primitivePoly = i;
        this.size = i2;
        this.generatorBase = i3;
        this.expTable = new int[i2];
        this.logTable = new int[i2];
        // Powers of the generator, reduced by the primitive polynomial
        int i4 = 1;
        for (int i5 = 0; i5 < i2; i5++) {
            this.expTable[i5] = i4;
            i4 <<= 1;
            // When the doubled value reaches size, it is XORed with the polynomial and masked; for
            // GF_16 the sequence runs 1, 2, 4, 8, then 16 becomes (16^19)&15 = 3.
            if (i4 >= i2) {
                i4 = (i4 ^ i) & (i2 - 1);
            }
        }
        // Logs are filled only for exponents 0..size-2, the range that multiply and inverse reduce
        // into; log rejects 0 rather than reading its slot.
        for (int i6 = 0; i6 < i2 - 1; i6++) {
            this.logTable[this.expTable[i6]] = i6;
        }
        this.zero = new GfPolynomial(this, new int[]{0});
        this.one = new GfPolynomial(this, new int[]{1});
    }

    static int addOrSubtract(int i, int i2) {
        return i ^ i2;
    }

    public int getGeneratorBase() {
        return this.generatorBase;
    }

    int exp(int i) {
        return this.expTable[i];
    }

    int inverse(int i) {
        if (i != 0) {
            // Returns a^(size-1-log a), because exponents repeat every size-1 steps; zero has no
            // inverse.
            return this.expTable[(this.size - this.logTable[i]) - 1];
        }
        throw new ArithmeticException();
    }

    GfPolynomial getZero() {
        return this.zero;
    }

    GfPolynomial buildMonomial(int i, int i2) {
        if (i < 0) {
            throw new IllegalArgumentException();
        } else if (i2 == 0) {
            return this.zero;
        } else {
            // The coefficient goes at index 0, followed by i zeros; for example, (2, 5) gives {5,
            // 0, 0}.
            int[] iArr = new int[(i + 1)];
            iArr[0] = i2;
            return new GfPolynomial(this, iArr);
        }
    }

    int log(int i) {
        if (i != 0) {
            return this.logTable[i];
        }
        throw new IllegalArgumentException();
    }

    int multiply(int i, int i2) {
        if (i == 0 || i2 == 0) {
            return 0;
        }
        // Adds the logs modulo size-1; for example, in GF_16, 2·8 has logs 1+3=4 and gives
        // expTable[4] = 3.
        return this.expTable[(this.logTable[i] + this.logTable[i2]) % (this.size - 1)];
    }

    @Override
    public String toString() {
        // GF_16 prints as GF(0x13,16).
        return "GF(0x" + Integer.toHexString(this.primitivePoly) + ',' + this.size + ')';
    }
}
