package app.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import com.google.mlkit.common.sdkinternal.Cleaner;

/**
 * Implementation of {@link ComponentFactory}
 * Builds a {@link Cleaner}, which starts a daemon thread for itself.
 */
public final class CleanerComponentFactory implements ComponentFactory {
    public static final CleanerComponentFactory INSTANCE = new CleanerComponentFactory();
    /**
     * Creates a instance of the component using the passed in {@link ComponentContainer}
     *
     * @param container a container used to resolve other components
     */
    @Override
    public final Object create(ComponentContainer container) {
        // The cleaner drains its reference queue on a daemon "MlKitCleaner" thread, which never
        // keeps the process alive. The thread is started before the cleaner is returned.
        return Cleaner.create();
    }
}
