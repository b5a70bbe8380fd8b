package app.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import com.google.mlkit.common.sdkinternal.ExecutorSelector;
import com.google.mlkit.common.sdkinternal.MlKitThreadPool;

/**
 * Implementation of {@link ComponentFactory}
 * Builds an instance of {@link ExecutorSelector} using the {@link ComponentContainer} passed in
 */
public final class ProviderComponentFactory implements ComponentFactory {
    public static final ProviderComponentFactory INSTANCE = new ProviderComponentFactory();
    /**
     * Creates a instance of the component using the passed in {@link ComponentContainer}
     *
     * @param container a container used to resolve other components
     */
    @Override
    public final Object create(ComponentContainer container) {
        // A Provider is passed instead of an instance, so resolving MlKitThreadPool is left to
        // ExecutorSelector rather than done while this factory runs.
        return new ExecutorSelector(container.getProvider(MlKitThreadPool.class));
    }
}
