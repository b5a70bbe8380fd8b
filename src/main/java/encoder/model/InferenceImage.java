package encoder.model;

/**
 * Logging record for an inference image's details, written by InferenceImageEncoder.
 */
public final class InferenceImage {
}
