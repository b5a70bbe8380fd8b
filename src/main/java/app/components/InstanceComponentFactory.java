package app.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import common.SafeContinuation;

public final class InstanceComponentFactory implements ComponentFactory {
    public static final InstanceComponentFactory INSTANCE = new InstanceComponentFactory();
    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Each call returns a new SafeContinuation. Whether instances are shared depends on how
        // the component is registered.
        return new SafeContinuation();
    }
}
