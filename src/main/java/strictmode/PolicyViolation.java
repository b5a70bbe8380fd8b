package strictmode;

/**
 * A breach of the fragment strict-mode policy; with the death penalty it is thrown.
 */
public class PolicyViolation extends RuntimeException {
}
