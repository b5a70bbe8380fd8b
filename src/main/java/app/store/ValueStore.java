package app.store;

/**
 * A stored value that is read when it is asked for.
 */
public interface ValueStore {
    Object load();
}
