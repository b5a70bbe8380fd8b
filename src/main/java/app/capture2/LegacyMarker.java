package app.capture2;

/**
 * Has no members; it carries only the deprecation annotation.
 */
@Deprecated
public final class LegacyMarker {}
