package encoder.model;

/**
 * Logging record for common inference details, written by InferenceCommonEncoder.
 */
public final class InferenceCommon {
}
