/*
 * Holds a polynomial over a GaloisField as an array of coefficients from highest degree down. The
 * array is trimmed so that only the zero polynomial starts with 0. Addition, monomial
 * multiplication and toString all rely on that order and that trimming.
 */
package app.reedsolomon;

import java.util.Objects;

public final class GaloisPoly {
    public final int[] coefficients;
    public final GaloisField field;

    /**
     * An empty array throws. For example, [0, 0, 3, 1] trims to [3, 1], and all-zero input becomes
     * [0].
     */
    public GaloisPoly(GaloisField galoisField, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = galoisField;
        int length = coefficients.length;
        if (length <= 1 || coefficients[0] != 0) {
            // The caller's array is kept without a copy when no trimming is needed, so it must not
            // be changed afterwards.
            this.coefficients = coefficients;
            return;
        }
        // Strip leading zero coefficients
        int i = 1;
        while (i < length && coefficients[i] == 0) {
            i++;
        }
        if (i == length) {
            this.coefficients = new int[]{0};
            return;
        }
        int[] trimmed = new int[length - i];
        this.coefficients = trimmed;
        System.arraycopy(coefficients, i, trimmed, 0, trimmed.length);
    }

    /**
     * Addition and subtraction are the same XOR of aligned coefficients; a zero operand makes the
     * call return the other polynomial itself.
     */
    public final GaloisPoly addOrSubtract(GaloisPoly poly) {
        if (this.field.equals(poly.field)) {
            if (isZero()) {
                return poly;
            }
            if (poly.isZero()) {
                return this;
            }
            int[] smaller = this.coefficients;
            int[] larger = poly.coefficients;
            if (smaller.length > larger.length) {
                int[] temp = smaller;
                smaller = larger;
                larger = temp;
            }
            int[] sum = new int[larger.length];
            // The shorter array lines up with the low-degree end: for [1, 2, 3] and [5, 6], the
            // sum is [1, 2 ^ 5, 3 ^ 6].
            int length = larger.length - smaller.length;
            System.arraycopy(larger, 0, sum, 0, length);
            for (int i = length; i < larger.length; i++) {
                sum[i] = larger[i] ^ smaller[i - length];
            }
            return new GaloisPoly(this.field, sum);
        }
        throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    }

    /**
     * Degree counts from the end of the array: for [3, 1], degree 0 gives 1 and degree 1 gives 3.
     * A degree above the highest throws ArrayIndexOutOfBoundsException.
     */
    public final int getCoefficient(int degree) {
        int[] coefficients = this.coefficients;
        return coefficients[(coefficients.length - 1) - degree];
    }

    public final boolean isZero() {
        // This check works only because the constructor leaves a leading 0 for the zero polynomial
        // alone.
        return this.coefficients[0] == 0;
    }

    /**
     * Multiplies every coefficient by coefficient and appends degree zeros, which raises each
     * term's degree by degree. A zero coefficient returns the field's shared zero.
     */
    public final GaloisPoly multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return this.field.zero;
        }
        int length = this.coefficients.length;
        int[] product = new int[degree + length];
        for (int i = 0; i < length; i++) {
            product[i] = this.field.multiply(this.coefficients[i], coefficient);
        }
        return new GaloisPoly(this.field, product);
    }

    @Override
    public final String toString() {
        // Prints terms from the highest degree down, writing each coefficient as a power of a
        // through the field's logTable. A coefficient of 1 is omitted except in the constant term,
        // so [1, 2, 1] in the QR field prints x^2 + ax + 1.
        StringBuilder sb = new StringBuilder((this.coefficients.length - 1) * 8);
        for (int length = this.coefficients.length - 1; length >= 0; length--) {
            int coefficient = getCoefficient(length);
            if (coefficient != 0) {
                if (coefficient < 0) {
                    sb.append(" - ");
                    coefficient = -coefficient;
                } else if (sb.length() > 0) {
                    sb.append(" + ");
                }
                if (length == 0 || coefficient != 1) {
                    GaloisField galoisField = this.field;
                    Objects.requireNonNull(galoisField);
                    if (coefficient == 0) {
                        throw new IllegalArgumentException();
                    }
                    int i = galoisField.logTable[coefficient];
                    if (i == 0) {
                        sb.append('1');
                    } else if (i != 1) {
                        sb.append("a^");
                        sb.append(i);
                    } else {
                        sb.append('a');
                    }
                }
                if (length != 0) {
                    if (length == 1) {
                        sb.append('x');
                    } else {
                        sb.append("x^");
                        sb.append(length);
                    }
                }
            }
        }
        return sb.toString();
    }
}
