package encoder.model;

/**
 * Logging record for a detector event, written by DetectorEventEncoder.
 */
public final class DetectorEvent {
}
