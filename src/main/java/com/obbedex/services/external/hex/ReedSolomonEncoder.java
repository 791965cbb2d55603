/*
 * Computes Reed-Solomon error-correction symbols over a given Galois field and writes them into
 * the tail of the caller's array. Generator polynomials are built on demand and cached by degree,
 * so later calls reuse them.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;
import java.util.List;

public final class ReedSolomonEncoder {

    private final GaloisField field;

    private final List<GfPolynomial> generators;

    public ReedSolomonEncoder(final GaloisField field) {
        this.field = field;
        this.generators = new ArrayList<>();
        this.generators.add(new GfPolynomial(field, new int[] { 1 }));
    }

    private GfPolynomial buildGenerator(final int degree) {
        if (degree >= this.generators.size()) {
            GfPolynomial lastGenerator = this.generators.get(this.generators.size()-1);
            // Each new degree multiplies the previous generator by the linear factor with
            // coefficients 1 and exp(d-1+generatorBase). Asking for degree 3 with only degree 0
            // cached builds degrees 1, 2 and 3 in turn.
            for (int d = this.generators.size(); d <= degree; d++) {
                final GaloisField f = this.field;
                final int[] c = { 1, f.exp((d-1) + f.getGeneratorBase())};
                final GfPolynomial nextGenerator = lastGenerator.multiply(new GfPolynomial(f, c));
                this.generators.add(nextGenerator);
                lastGenerator = nextGenerator;
            }
        }
        return this.generators.get(degree);
    }

    public void encode(final int[] toEncode, final int ecBytes) {
        if (ecBytes == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        }
        final int dataBytes = toEncode.length - ecBytes;
        if (dataBytes <= 0) {
            throw new IllegalArgumentException("No data bytes provided");
        }
        final GfPolynomial generator = buildGenerator(ecBytes);
        final int[] infoCoefficients = new int[dataBytes];
        System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
        GfPolynomial info = new GfPolynomial(this.field, infoCoefficients);
        // Shifting the data up by ecBytes makes the division remainder fill exactly the
        // error-correction positions.
        info = info.multiplyByMonomial(ecBytes, 1);
        final GfPolynomial[] divisionResult = info.divide(generator);
        final GfPolynomial remainder = divisionResult[1];
        final int[] coefficients = remainder.getCoefficients();
        // The remainder can have fewer than ecBytes coefficients. With 10 entries, 4 ecBytes and a
        // 3-coefficient remainder, slot 6 is zeroed and slots 7 to 9 receive the remainder.
        final int numZeroCoefficients = ecBytes - coefficients.length;
        for (int i = 0; i < numZeroCoefficients; i++) {
            toEncode[dataBytes + i] = 0;
        }
        System.arraycopy(coefficients, 0, toEncode, dataBytes + numZeroCoefficients, coefficients.length);
    }

}
