package com.androidnetworking.gsonparserfactory;

import galois.GaloisField;

/**
 * Not a Fast Android Networking class: the R8 name under this package of a polynomial over
 * galois.GaloisField (coefficients highest degree first), built by GaloisField for zero, one and
 * monomials. Leading zero coefficients are dropped, so the zero polynomial is { 0 }.
 */
public final class b_2 {
    public final GaloisField field;
    public final int[] coefficients;

    public b_2(GaloisField field, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int firstNonZero = 0;
        while (firstNonZero < coefficients.length - 1 && coefficients[firstNonZero] == 0) {
            firstNonZero++;
        }
        this.coefficients = firstNonZero == 0 ? coefficients
                : java.util.Arrays.copyOfRange(coefficients, firstNonZero, coefficients.length);
    }
}
