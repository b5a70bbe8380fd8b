/*
 * Builds exponent and logarithm tables for a finite field, so that multiply can work by adding
 * logarithms. GaloisPoly relies on a field for its arithmetic and for printing coefficients.
 */
package app.reedsolomon;

public final class GaloisField {
    public static final GaloisField qrCodeField;
    public final int[] expTable;
    public final int generatorBase;
    public final int[] logTable;
    public final int primitive;
    public final int size;
    public final GaloisPoly zero;

    static {
        // Only the QR code field is kept; the others are constructed and discarded
        new GaloisField(4201, 4096, 1);
        new GaloisField(1033, 1024, 1);
        new GaloisField(67, 64, 1);
        new GaloisField(19, 16, 1);
        qrCodeField = new GaloisField(285, 256, 0);
        new GaloisField(301, 256, 1);
    }

    /**
     * With size 16 and primitive 19, expTable starts 1, 2, 4, 8; the next value, 16, reaches size
     * and becomes (16 ^ 19) & 15 = 3.
     */
    public GaloisField(int primitive, int size, int generatorBase) {
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = generatorBase;
        this.expTable = new int[size];
        this.logTable = new int[size];
        int x = 1;
        for (int i = 0; i < size; i++) {
            this.expTable[i] = x;
            x <<= 1;
            if (x >= size) {
                x = (x ^ primitive) & (size - 1);
            }
        }
        // Only size - 1 entries are filled, so logTable[0] stays 0; multiply never looks up the
        // log of 0.
        for (int i2 = 0; i2 < size - 1; i2++) {
            this.logTable[this.expTable[i2]] = i2;
        }
        this.zero = new GaloisPoly(this, new int[]{0});
        new GaloisPoly(this, new int[]{1});
    }

    public final int multiply(int a, int b) {
        if (a != 0) {
            if (b != 0) {
                int[] exp = this.expTable;
                int[] log = this.logTable;
                // Exponents wrap modulo size - 1: in a field of size 256, logarithms 200 and 100
                // sum to 300, which wraps to index 45.
                return exp[(log[a] + log[b]) % (this.size - 1)];
            }
            return 0;
        }
        return 0;
    }

    @Override
    public final String toString() {
        return "GF(0x" + Integer.toHexString(this.primitive) + ',' + this.size + ')';
    }
}
