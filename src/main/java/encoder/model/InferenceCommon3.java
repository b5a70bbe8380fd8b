package encoder.model;

/**
 * Logging record for common inference details (third form), written by InferenceCommon3Encoder.
 */
public final class InferenceCommon3 {
}
