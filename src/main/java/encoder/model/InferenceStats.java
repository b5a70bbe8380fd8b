package encoder.model;

/**
 * Logging record for inference statistics, written by InferenceStatsEncoder.
 */
public final class InferenceStats {
}
