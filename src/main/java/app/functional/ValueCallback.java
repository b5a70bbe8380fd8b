package app.functional;

/**
 * Receives one value when it becomes available.
 */
public interface ValueCallback {
    void invoke(Object value);
}
