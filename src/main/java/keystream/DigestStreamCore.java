package keystream;

import engines.PermutationEngine;

import org.spongycastle.crypto.Digest;
import org.spongycastle.util.Strings;

/**
 * Derives output blocks from input state by mixing it with a fixed expansion constant.
 */
public final class DigestStreamCore {
    public final Digest primaryDigest;
    public final Digest secondaryDigest;
    public final PermutationEngine engine = new PermutationEngine(15);

    /**
     * The string is exactly 32 ASCII bytes, and only those 32 are ever read into a block.
     */
    public static final byte[] expansionConstant =
            Strings.toByteArray("expand 32-byte to 64-byte state!");

    public DigestStreamCore(Digest digest) {
        this.primaryDigest = digest;
        this.secondaryDigest = null;
    }

    public DigestStreamCore(Digest digest1, Digest digest2) {
        this.primaryDigest = digest1;
        this.secondaryDigest = digest2;
    }

    /**
     * Derives 32 bytes from the XOR of two 64-byte input states.
     *
     * @param output  An output array of bytes that will receive the derived data.
     * @param startPosition  The location within [output] where the first byte of the derived data
     * is stored.
     * @param state1  Input state 1.
     * @param state1StartPos  The location within [state1] in which data will be read from.
     * @param state2  Input state 2.
     * @param state2StartPos  The location within [state2] in which data will be read from.
     */
    public final void deriveBlock(byte[] output, int startPosition, byte[] state1, int state1StartPos,
            byte[] state2, int state2StartPos) {
        // Reads 64 bytes from each state, so both arrays need at least their start position plus
        // 64 bytes. Otherwise an ArrayIndexOutOfBoundsException is thrown.
        byte[] xorState = new byte[64];
        for (int i = 0; i < 64; ++i) {
            xorState[i] = (byte)(state1[state1StartPos + i] ^ state2[state2StartPos + i]);
        }

        // The first block is the low 32 bytes of the XOR followed by the 32-byte expansion
        // constant.
        byte[] expanded = new byte[64];
        for (int i = 0; i < 32; ++i) {
            expanded[i + 0] = xorState[0 + i];
            // the upper half is filled with the expansion constant
            expanded[i + 32] = expansionConstant[i];
        }
        engine.process(expanded, expanded);

        // The high 32 bytes are mixed in only after the first permutation. Moving this XOR before
        // it changes every output byte.
        for (int i = 0; i < 32; ++i) {
            expanded[i] ^= xorState[0 + i + 32];
        }
        engine.process(expanded, expanded);

        // Only the first 32 of the 64 permuted bytes are emitted. Output needs room for
        // startPosition plus 32.
        for (int i = 0; i < 32; i++) {
            output[startPosition + i] = expanded[i];
        }
    }

    /**
     * Derives 32 bytes from a single 32-byte input state.
     *
     * @param output  An output array of bytes that will receive the derived data.
     * @param startPosition  The location within [output] where the first byte of the derived data
     * is stored.
     * @param state  Input state.
     * @param stateStartPos  The location within [state] in which data will be read from.
     */
    public final void expandBlock(byte[] output, int startPosition, byte[] state, int stateStartPos) {
        // Only 32 bytes are read from state, starting at stateStartPos. The other half of the
        // block is always the constant.
        byte[] expanded = new byte[64];
        for (int i = 0; i < 32; ++i) {
            expanded[i] = state[stateStartPos + i];
            expanded[i + 32] = expansionConstant[i];
        }
        engine.process(expanded, expanded);

        for (int i = 0; i < 32; i++) {
            output[startPosition + i] = expanded[i];
        }
    }
}
