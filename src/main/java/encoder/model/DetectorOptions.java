package encoder.model;

/**
 * Logging record for detector options, written by DetectorOptionsEncoder.
 */
public final class DetectorOptions {
}
