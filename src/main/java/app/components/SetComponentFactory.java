package app.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import model.ProviderMap;

/**
 * Implementation of {@link ComponentFactory}
 * Builds a {@link ProviderMap} from the set of {@link ProviderMap.ProviderEntry} components.
 */
public final class SetComponentFactory implements ComponentFactory {
    public static final SetComponentFactory INSTANCE = new SetComponentFactory();

    @Override
    public final Object create(ComponentContainer container) {
        // setOf gathers every registered ProviderEntry. With none registered, the ProviderMap
        // receives an empty set.
        return new ProviderMap(container.setOf(ProviderMap.ProviderEntry.class));
    }
}
