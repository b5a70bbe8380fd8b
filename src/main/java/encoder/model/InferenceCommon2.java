package encoder.model;

/**
 * Logging record for common inference details (second form), written by InferenceCommon2Encoder.
 */
public final class InferenceCommon2 {
}
