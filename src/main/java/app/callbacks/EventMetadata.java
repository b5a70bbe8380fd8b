package app.callbacks;

/**
 * One key and value of the metadata stored with a logged event.
 */
public final class EventMetadata {
    public final String key;
    public final String value;

    public EventMetadata(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
