package registry;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The listeners registered for one source; a listener is removed from it on unregistering.
 */
public final class ListenerRegistry {
    public final Set<RegisteredListener> listeners = new CopyOnWriteArraySet<>();
}
