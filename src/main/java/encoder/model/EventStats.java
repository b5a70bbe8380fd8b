package encoder.model;

/**
 * Logging record for event statistics, written by EventStatsEncoder.
 */
public final class EventStats {
}
