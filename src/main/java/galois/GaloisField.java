/*
 * Arithmetic modulo 929 by table lookup. An instance initializer fills a table of powers of 3 and
 * the matching logarithm table. multiply and inverse then turn products into sums of logarithms,
 * and monomial builds b_2 values over this field. Arguments must lie in 0..928.
 */
package galois;

import com.androidnetworking.gsonparserfactory.b_2;

public final class GaloisField {

    public static final GaloisField instance = new GaloisField();
    public final int[] powerTable;
    public final int[] logTable;
    public final b_2 zero;
    public final b_2 one;

    { 
        int n = 929;  
        powerTable = new int[n]; 
        logTable = new int[n];

        // powers of the generator 3 modulo 929 and their discrete logarithms
        for(int i=0, value=1;i<n;i++) {
            powerTable[i] = value;
            value = value * 3 % n;
        }

        // Stops at 927 so that logTable[1] keeps 0 rather than 928, the index where powerTable
        // wraps back to 1.
        for (int i=0;i<n-1;i++) {
            logTable[powerTable[i]] = i;
        }

        zero = new b_2(this, new int[] { 0 });
        one = new b_2(this, new int[] { 1 });
    }

    public final int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        return powerTable[929- logTable[a] - 1];
    }

    public final int multiply(int a, int b) {
        if (a == 0 || b == 0)
            return 0;
        return powerTable[(logTable[a] + logTable[b]) % 928];
    }

    public final b_2 monomial(int d, int c)  {
        if (d < 0) {
            throw new IllegalArgumentException();
        }
        if (c == 0) {
            return zero;
        }
        final int[] coefficients = new int[d + 1];
        coefficients[0] = c;
        return new b_2(this, coefficients);
    }
}
