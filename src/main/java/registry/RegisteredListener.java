package registry;

/**
 * A listener held by a listener registry.
 */
public interface RegisteredListener {
}
