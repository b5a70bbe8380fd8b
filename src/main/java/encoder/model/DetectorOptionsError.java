package encoder.model;

/**
 * Logging record for a detector options error, written by DetectorOptionsErrorEncoder.
 */
public final class DetectorOptionsError {
}
