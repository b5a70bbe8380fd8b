package encoder.model;

/**
 * Logging record for inference options, written by InferenceOptionsEncoder.
 */
public final class InferenceOptions {
}
