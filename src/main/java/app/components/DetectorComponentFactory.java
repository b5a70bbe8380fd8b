package app.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import common.SdkContext;

import detector.Detector;

public final class DetectorComponentFactory implements ComponentFactory {
    public static final DetectorComponentFactory INSTANCE = new DetectorComponentFactory();
    @Override
    public final Object create(ComponentContainer componentContainer) {
        // SdkContext is resolved before any Detector is created. The Detector itself is
        // constructed without arguments.
        SdkContext forType = componentContainer.get(SdkContext.class);
        return new Detector();
    }
}
