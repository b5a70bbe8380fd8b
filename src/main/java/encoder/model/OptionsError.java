package encoder.model;

/**
 * Logging record for an options error, written by OptionsErrorEncoder.
 */
public final class OptionsError {
}
