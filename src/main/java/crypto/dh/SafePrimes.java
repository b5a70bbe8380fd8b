package crypto.dh;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.math.ec.WNafUtil;
import org.bouncycastle.util.BigIntegers;

/**
 * DH key generation support.
 */
public final class SafePrimes {
    public static final BigInteger ONE = BigInteger.valueOf(1);
    public static final BigInteger TWO = BigInteger.valueOf(2);

    /**
     * Generate two prime numbers p and q such that p = 2q + 1.
     * @param primeSize The size of p in bits.
     * @param certainty The probability that the number is prime is 1 - (1 / (2 ^ certainty)).
     * @param random A source of randomness.
     * @return An array with p and q at index 0 and 1 respectively.
     */
    public static BigInteger[] generateSafePrimes(int primeSize, int certainty,
                                                  SecureRandom random) {
        BigInteger p0, q0;

        // q is one bit shorter, so p = 2q + 1 has primeSize bits.
        int qLength = primeSize - 1;
        int minWeight = primeSize >>> 2;

        do {
            // q is drawn with certainty 2. It is retested only when the requested certainty
            // exceeds 2, and then with certainty - 2.
            BigInteger q = BigIntegers.createRandomPrime(qLength, 2, random);

            BigInteger p = q.shiftLeft(1).add(ONE);

            if (p.isProbablePrime(certainty)
                && (certainty <= 2 || q.isProbablePrime(certainty - 2)))
            {
                // Pairs whose p has NAF weight below primeSize / 4 are discarded and a new q is
                // drawn.
                if (WNafUtil.getNafWeight(p) >= minWeight)
                {
                    p0 = p;
                    q0 = q;
                    break;
                }
            }
        } while (true);

        // The order is fixed: p at index 0, q at index 1.
        return new BigInteger[] {p0, q0};
    }

    /**
     * Picks a random square modulo p, other than 1, as a generator.
     */
    public static BigInteger randomGenerator(BigInteger p, SecureRandom random) {
        // The base is drawn from [2, p - 2] and squared. For p = 2q + 1, any square other than 1
        // generates the subgroup of order q.
        BigInteger max = p.subtract(TWO);
        while (true) {
            BigInteger result = BigIntegers.createRandomInRange(
                    TWO,
                    max,
                    random
            ).modPow(TWO, p);

            if (!result.equals(ONE))
                return result;
        }
    }
}
