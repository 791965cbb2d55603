/*
 * Polynomial over a finite field, with coefficients stored highest degree first and leading zeros
 * stripped, so the array length minus one is the degree. Addition, monomial scaling,
 * multiplication and long division each build new instances. Field arithmetic (multiply, inverse,
 * log, zero and monomial building) is delegated to the GaloisField given at construction. Binary
 * operations require both operands to have equal fields and throw otherwise.
 */
package com.obbedex.services.external.hex;

final class GfPolynomial {
   /**
    * Highest-degree coefficient first; the zero polynomial is the single-element array {0}, which
    * is the case isZero tests.
    */
   private final int[] coefficients;
   private final GaloisField field;

   /**
    * Throws on an empty array. For example {0, 0, 5, 3} becomes {5, 3} with degree 1, and {0, 0}
    * becomes {0}. An array that has no leading zero, or that has length one, is stored as passed
    * rather than copied.
    */
   GfPolynomial(GaloisField mGF, int[] coefficients) {
      int len = coefficients.length;
      if (len == 0) {
         throw new IllegalArgumentException();
      } else {
         this.field = mGF;
         int valoffst = len;
         if (len > 1) {
            valoffst = len;
            if (coefficients[0] == 0) {
               // 去掉前导零系数
               int firstNonZero;
               for(firstNonZero = 1; firstNonZero < len && coefficients[firstNonZero] == 0; ++firstNonZero) {
               }

               if (firstNonZero == len) {
                  this.coefficients = new int[]{0};
                  return;
               }

               valoffst = len - firstNonZero;
               this.coefficients = new int[valoffst];
               System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, valoffst);
               return;
            }
         }

         this.coefficients = coefficients;
      }
   }

   int getCoefficient(int degree) {
      int[] coeffs = this.coefficients;
      // Degree is counted from the end of the array: for {5, 3}, degree 0 gives 3 and degree 1
      // gives 5. There is no check beyond the array's own bounds.
      return coeffs[coeffs.length - 1 - degree];
   }

   GfPolynomial multiplyByMonomial(int degree, int coefficient) {
      if (degree < 0) {
         throw new IllegalArgumentException();
      } else if (coefficient == 0) {
         return this.field.getZero();
      } else {
         int size = this.coefficients.length;
         // Trailing zeros shift every term up by degree: {5, 3} times coefficient 2 at degree 2
         // gives {5·2, 3·2, 0, 0}, with the products taken in the field.
         int[] product = new int[degree + size];

         for(int i = 0; i < size; ++i) {
            product[i] = this.field.multiply(this.coefficients[i], coefficient);
         }

         return new GfPolynomial(this.field, product);
      }
   }

   GfPolynomial add(GfPolynomial other) {
      if (!this.field.equals(other.field)) {
         throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
      } else if (this.isZero()) {
         return other;
      } else if (other.isZero()) {
         return this;
      }

      int[] smallerCoefficients = this.coefficients;
      int[] largerCoefficients = other.coefficients;
      int[] ar = smallerCoefficients;
      int[] br = largerCoefficients;
      // ar becomes the longer array, and on equal lengths it is other's. The leading part of ar
      // that has no partner is copied unchanged, and the rest is aligned at the low-degree end.
      if (smallerCoefficients.length <= largerCoefficients.length) {
         ar = largerCoefficients;
         br = smallerCoefficients;
      }

      int[] sumDiff = new int[ar.length];
      int lengthDiff = ar.length - br.length;
      System.arraycopy(ar, 0, sumDiff, 0, lengthDiff);

      for(int i = lengthDiff; i < ar.length; ++i) {
         // Field addition also serves as subtraction. If the leading terms cancel, the constructor
         // trims the resulting zeros.
         sumDiff[i] = GaloisField.addOrSubtract(br[i - lengthDiff], ar[i]);
      }

      return new GfPolynomial(this.field, sumDiff);
   }

   int[] getCoefficients() {
      return this.coefficients;
   }

   int getDegree() {
      return this.coefficients.length - 1;
   }

   /**
    * Returns {quotient, remainder} by long division. Each step cancels the remainder's leading
    * term: it scales the divisor by that term times the inverse of the divisor's leading
    * coefficient and shifts it by the degree difference. The loop stops once the remainder is zero
    * or its degree falls below the divisor's.
    */
   GfPolynomial[] divide(GfPolynomial other) {
      if (!this.field.equals(other.field)) {
         throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
      } else if (other.isZero()) {
         throw new IllegalArgumentException("Divide by 0");
      } else {
         GfPolynomial quotient = this.field.getZero();
         GfPolynomial remainder = this;
         int denominatorLeadingTerm = other.getCoefficient(other.getDegree());
         int inverseDenominatorLeadingTerm = this.field.inverse(denominatorLeadingTerm);

         GfPolynomial newQuotiendTerm;
         // Subtracting the scaled divisor is done with add, since field addition and subtraction
         // are the same operation.
         for(; remainder.getDegree() >= other.getDegree() && !remainder.isZero(); remainder = remainder.add(newQuotiendTerm)) {
            int degreeDifference = remainder.getDegree() - other.getDegree();
            int scale = this.field.multiply(remainder.getCoefficient(remainder.getDegree()), inverseDenominatorLeadingTerm);
            newQuotiendTerm = other.multiplyByMonomial(degreeDifference, scale);
            GfPolynomial term = this.field.buildMonomial(degreeDifference, scale);
            quotient = quotient.add(term);
         }

         return new GfPolynomial[]{quotient, remainder};
      }
   }

   GfPolynomial multiply(GfPolynomial other) {
      if (!this.field.equals(other.field)) {
         throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
      } else if (!this.isZero() && !other.isZero()) {
         int[] aCoefficients = this.coefficients;
         int aLength = aCoefficients.length;
         int[] bCoefficients = other.coefficients;
         int bLength = bCoefficients.length;
         // Schoolbook convolution: lengths 3 and 2 give a product of length 4, and each product[i
         // + j] accumulates the a·b terms with field addition.
         int[] product = new int[aLength + bLength - 1];

         for(int i = 0; i < aLength; ++i) {
            int aCoeff = aCoefficients[i];

            for(int j = 0; j < bLength; ++j) {
               product[i + j] = GaloisField.addOrSubtract(product[i + j], this.field.multiply(aCoeff, bCoefficients[j]));
            }
         }

         return new GfPolynomial(this.field, product);
      } else {
         return this.field.getZero();
      }
   }

   boolean isZero() {
      return this.coefficients[0] == 0;
   }

   @Override
   public String toString() {
      // Writes terms from the highest degree down and prints coefficients as powers of a through
      // the field's log. For example, coefficient 1 at degree 2 prints x^2, and a coefficient
      // whose log is 3 at degree 0 prints a^3.
      StringBuilder result = new StringBuilder(this.getDegree() * 8);

      for(int degree = this.getDegree(); degree >= 0; --degree) {
         int coefficient = this.getCoefficient(degree);
         if (coefficient != 0) {
            if (coefficient < 0) {
               result.append(" - ");
               coefficient = -coefficient;
            } else if (result.length() > 0) {
               result.append(" + ");
            }

            // A coefficient of 1 is left out for non-constant terms, so only the x part shows.
            if (degree == 0 || coefficient != 1) {
               int alphaPower = this.field.log(coefficient);
               if (alphaPower == 0) {
                  result.append('1');
               } else if (alphaPower == 1) {
                  result.append('a');
               } else {
                  result.append("a^");
                  result.append(alphaPower);
               }
            }

            if (degree != 0) {
               if (degree == 1) {
                  result.append('x');
               } else {
                  result.append("x^");
                  result.append(degree);
               }
            }
         }
      }

      return result.toString();
   }
}
