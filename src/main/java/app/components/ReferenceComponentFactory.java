package app.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import com.google.mlkit.common.sdkinternal.Cleaner;
import com.google.mlkit.common.sdkinternal.CloseGuard;

/**
 * Implementation of {@link ComponentFactory}
 * Builds an instance of {@link CloseGuard.Factory} using the {@link ComponentContainer} passed in
 */
public final class ReferenceComponentFactory implements ComponentFactory {
    public static final ReferenceComponentFactory INSTANCE = new ReferenceComponentFactory();
    /**
     * Creates a instance of the component using the passed in {@link ComponentContainer}
     *
     * @param container a container used to resolve other components
     */
    @Override
    public final Object create(ComponentContainer container) {
        // get resolves the Cleaner now rather than through a Provider. When
        // CleanerComponentFactory supplies it, this also starts the cleaner thread.
        return new CloseGuard.Factory(container.get(Cleaner.class));
    }
}
