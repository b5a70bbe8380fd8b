package storage;

/**
 * Per-helper holder for location state; the capture code only checks that it is there.
 */
public final class LocationCache {
}
