/*
 * Declares an empty, deprecated final class with no members or behavior.
 */
package app.capture;

@Deprecated
public final class LegacyMarker {}
