package encoder.model;

/**
 * Logging record for a duration, written by DurationEncoder.
 */
public final class Duration {
}
