package encoder.model;

/**
 * Logging record for a cold-call (first use) record, written by ColdCallEncoder.
 */
public final class ColdCall {
}
