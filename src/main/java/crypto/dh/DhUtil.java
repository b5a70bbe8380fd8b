package crypto.dh;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.math.ec.WNafUtil;
import org.bouncycastle.util.BigIntegers;

/**
 * Diffie-Hellman private and public value helpers.
 */

public final class DhUtil {
    public static final DhUtil INSTANCE = null;
    public static final BigInteger ONE = BigInteger.valueOf(1);
    public static final BigInteger TWO = BigInteger.valueOf(2);

    /**
     * Generate a DH private value within a range determined by the supplied parameters.
     * @param params The DH parameters.
     * @param random A source of randomness.
     * @return A suitable private value.
     */
    public static final BigInteger generatePrivateValue(DHParameters params,
                                                        SecureRandom random) {
        // A nonzero L fixes the exact bit length. setBit(sz - 1) forces the top bit, so for L =
        // 256 every x lies in [2^255, 2^256).
        int sz = params.getL();
        if (sz != 0)
        {
            // Candidates whose NAF weight is below a quarter of L are redrawn. For L = 256, x
            // needs at least 64 nonzero NAF digits. The loop has no retry cap.
            final int minWeight = sz >>> 2;
            for (;;)
            {
                BigInteger x = BigIntegers.createRandomBigInteger(sz, random).setBit(sz - 1);
                if (WNafUtil.getNafWeight(x) >= minWeight)
                {
                    return x;
                }
            }
        }

        BigInteger min = TWO;
        int m = params.getM();
        if (m != 0)
        {
            // A nonzero m sets the lower bound to 2^(m-1), so x has at least m bits. Otherwise the
            // floor is 2.
            min = ONE.shiftLeft(m - 1);
        }

        // The upper bound is q - 2 when q is known, else p - 2. createRandomInRange includes both
        // ends.
        BigInteger max = params.getQ();
        if (max == null)
        {
            max = params.getP();
        }
        BigInteger q = max.subtract(TWO);

        // sz is reused as the NAF weight threshold: a quarter of the upper bound's bit length.
        sz = q.bitLength() >>> 2;
        for (;;)
        {
            BigInteger x = BigIntegers.createRandomInRange(min, q, random);
            if (WNafUtil.getNafWeight(x) >= sz)
            {
                return x;
            }
        }
    }

    /**
     * Computes the public value g^x mod p.
     */
    public static final BigInteger computePublicValue(DHParameters params, BigInteger xVal) {
        return params.getG().modPow(xVal, params.getP());
    }
}
