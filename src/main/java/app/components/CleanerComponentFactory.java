package app.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import common.CleanableReference;
import common.ReferenceCleaner;

import tasks.DispatchRunnable;

/**
 * Implementation of {@link ComponentFactory}
 * Builds a {@link ReferenceCleaner} and starts a daemon thread for it.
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
        ReferenceCleaner cleaner = new ReferenceCleaner();
        // The cleaner's list holds a reference to the cleaner itself, so the list is non-empty
        // before the worker thread starts.
        CleanableReference reference = new CleanableReference(cleaner, cleaner.queue, cleaner.references);
        cleaner.references.add(reference);
        // The worker drains the cleaner's queue on a daemon thread, which never keeps the process
        // alive. The thread is started before the cleaner is returned.
        Runnable executor = new DispatchRunnable(cleaner.queue, cleaner.references, 5);
        Thread thread = new Thread(executor, "MlKitCleaner");
        thread.setDaemon(true);
        thread.start();
        return cleaner;
    }
}
