package encoder.model;

/**
 * Logging record for a detector result, written by ResultEncoder.
 */
public final class Result {
}
