/*
 * Checks the field arithmetic used for error correction. GF(256) multiplication is compared with a
 * bitwise reference over all 65,536 pairs. GaloisPoly addition, trimming and monomial shifting are
 * checked on small polynomials. The 929-element field is checked for inverses and plain modular
 * products.
 */
package app.reedsolomon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Reed-Solomon / Galois arithmetic: the GF(256) QR field and the GF(929) PDF417 field. */
public class GaloisFieldTest {

    /** Shift-and-add product of a and b, reduced by the QR code polynomial 0x11D. */
    private static int qrProduct(int a, int b) {
        // Each set bit of b XORs in the current a, and a is doubled every step. Example
        // qrProduct(0x80, 2): bit 0 is clear, a becomes 0x100 and reduces to 0x1D; then bit 1 adds
        // it, giving 0x1D.
        int product = 0;
        for (; b != 0; b >>= 1) {
            if ((b & 1) != 0) {
                product ^= a;
            }
            a <<= 1;
            // Bit 8 set means the value reached degree 8; XOR with 0x11D clears it and keeps a
            // below 256.
            if ((a & 0x100) != 0) {
                a ^= 0x11D;
            }
        }
        return product;
    }

    @Test
    public void qrFieldMultipliesModuloItsPolynomial() {
        GaloisField field = GaloisField.qrCodeField;
        for (int a = 0; a < 256; a++) {
            for (int b = 0; b < 256; b++) {
                assertEquals(a + "*" + b, qrProduct(a, b), field.multiply(a, b));
            }
        }
        // If the table holds powers of 2, then 2^8 = 0x100 reduces by 0x11D to 0x1D, matching the
        // reference above.
        assertEquals(0x1D, field.expTable[8]);
    }

    @Test
    public void polynomialsAddAndShiftOverTheField() {
        GaloisField field = GaloisField.qrCodeField;
        // Coefficients run highest degree first, and the shorter one aligns at the low end, so
        // {1,2,3} + {0,5,6} gives 1, 2^5=7, 3^6=5.
        GaloisPoly sum = new GaloisPoly(field, new int[]{1, 2, 3}).addOrSubtract(new GaloisPoly(field, new int[]{5, 6}));
        assertArrayEquals(new int[]{1, 7, 5}, sum.coefficients);
        // leading terms that cancel are trimmed; p + p is the zero polynomial
        GaloisPoly p = new GaloisPoly(field, new int[]{0, 0, 3, 1});
        assertArrayEquals(new int[]{3, 1}, p.coefficients);
        assertTrue(p.addOrSubtract(new GaloisPoly(field, new int[]{3, 1})).isZero());
        // (3x + 1) * 2x^2 = 6x^3 + 2x^2
        GaloisPoly shifted = p.multiplyByMonomial(2, 2);
        // The two trailing zeros are the new x^1 and x^0 terms.
        assertArrayEquals(new int[]{6, 2, 0, 0}, shifted.coefficients);
        assertEquals(6, shifted.getCoefficient(3));
        // A zero coefficient returns the field's shared zero instance, hence assertSame.
        assertSame(field.zero, p.multiplyByMonomial(5, 0));
        assertThrows(IllegalArgumentException.class,
                () -> p.addOrSubtract(new GaloisPoly(new GaloisField(301, 256, 1), new int[]{1})));
        // An empty coefficient array is rejected rather than taken as zero.
        assertThrows(IllegalArgumentException.class, () -> new GaloisPoly(field, new int[0]));
    }

    @Test
    public void pdf417FieldInvertsEveryNonZeroElement() {
        galois.GaloisField field = galois.GaloisField.instance;
        for (int a = 1; a < 929; a++) {
            assertEquals("a=" + a, 1, field.multiply(a, field.inverse(a)));
        }
        assertEquals(27, field.multiply(3, 9));
        // 928 is -1 mod 929, so the expected product is 1.
        assertEquals(928 * 928 % 929, field.multiply(928, 928));
        assertEquals(0, field.multiply(0, 5));
        assertThrows(ArithmeticException.class, () -> field.inverse(0));
        // monomial(2, 5) is 5x^2, giving coefficients 5, 0, 0 highest first.
        assertArrayEquals(new int[]{5, 0, 0}, field.monomial(2, 5).coefficients);
        assertSame(field.zero, field.monomial(3, 0));
    }
}
