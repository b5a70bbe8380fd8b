package encoder.model;

/**
 * Logging record for an error code (second form), written by ErrorCode2Encoder.
 */
public final class ErrorCode2 {
}
