package engines;

import org.spongycastle.util.Pack;

/**
 * The ChaCha12 permutation of SPHINCS-256 hashing over a 64-byte block (sixteen little-endian
 * words), with no feed-forward of the input. Each pass of the loop is one column round and one
 * diagonal round.
 */
public final class PermutationEngine {
    private static final int ROUNDS = 12;

    /** The number the caller passes (15 from DigestStreamCore); it is not a round count. */
    public final int variant;

    public PermutationEngine(int variant) {
        this.variant = variant;
    }

    public final void process(byte[] out, byte[] in) {
        int[] x = new int[16];
        for (int i = 0; i < 16; i++) {
            x[i] = Pack.littleEndianToInt(in, 4 * i);
        }
        for (int i = ROUNDS; i > 0; i -= 2) {
            quarterRound(x, 0, 4, 8, 12);
            quarterRound(x, 1, 5, 9, 13);
            quarterRound(x, 2, 6, 10, 14);
            quarterRound(x, 3, 7, 11, 15);
            quarterRound(x, 0, 5, 10, 15);
            quarterRound(x, 1, 6, 11, 12);
            quarterRound(x, 2, 7, 8, 13);
            quarterRound(x, 3, 4, 9, 14);
        }
        for (int i = 0; i < 16; i++) {
            Pack.intToLittleEndian(x[i], out, 4 * i);
        }
    }

    private static void quarterRound(int[] x, int a, int b, int c, int d) {
        x[a] += x[b]; x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
        x[c] += x[d]; x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
        x[a] += x[b]; x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
        x[c] += x[d]; x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
    }
}
