package app.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import com.google.mlkit.common.sdkinternal.MlKitThreadPool;

public final class InstanceComponentFactory implements ComponentFactory {
    public static final InstanceComponentFactory INSTANCE = new InstanceComponentFactory();
    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Each call returns a new MlKitThreadPool. Whether instances are shared depends on how
        // the component is registered.
        return new MlKitThreadPool();
    }
}
