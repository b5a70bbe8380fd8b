package app.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import com.google.mlkit.common.sdkinternal.MlKitContext;

import detector.Detector;

public final class DetectorComponentFactory implements ComponentFactory {
    public static final DetectorComponentFactory INSTANCE = new DetectorComponentFactory();
    @Override
    public final Object create(ComponentContainer componentContainer) {
        // MlKitContext is resolved before any Detector is created. The Detector itself is
        // constructed without arguments.
        MlKitContext forType = componentContainer.get(MlKitContext.class);
        return new Detector();
    }
}
