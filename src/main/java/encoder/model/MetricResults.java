package encoder.model;

/**
 * Logging record for metric results, written by MetricResultsEncoder.
 */
public final class MetricResults {
}
