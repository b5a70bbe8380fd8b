package app.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import app.config.CommonConfigInit;

import model.ProviderMap;

/**
 * Implementation of {@link ComponentFactory}
 * Builds an instance of {@link ProviderMap.ProviderEntry} using the {@link ComponentContainer} passed in
 */
public final class ProviderSetComponentFactory implements ComponentFactory {
    public static final ProviderSetComponentFactory INSTANCE = new ProviderSetComponentFactory();
    /**
     * Creates a instance of the component using the passed in {@link ComponentContainer}
     *
     * @param container a container used to resolve other components
     */
    @Override
    public final Object create(ComponentContainer container) {
        // Each entry wraps a Provider of CommonConfigInit. SetComponentFactory collects every such
        // entry into the ProviderMap.
        return new ProviderMap.ProviderEntry(container.getProvider(CommonConfigInit.class));
    }
}
