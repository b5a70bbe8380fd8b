package app.callbacks;

/**
 * What a processing capture session was opened with.
 */
public final class SessionSettings {
}
