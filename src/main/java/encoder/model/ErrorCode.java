package encoder.model;

/**
 * Logging record for an error code, written by ErrorCodeEncoder.
 */
public final class ErrorCode {
}
