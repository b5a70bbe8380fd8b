package app.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import app.config.CommonConfigInit;

import com.google.mlkit.common.sdkinternal.MlKitContext;

/**
 * Implementation of {@link ComponentFactory}
 * Builds an instance of {@link CommonConfigInit} using the {@link ComponentContainer} passed in
 */
public final class AnalyticsComponentFactory implements ComponentFactory {
    public static final AnalyticsComponentFactory INSTANCE = new AnalyticsComponentFactory();
    /**
     * Creates a instance of the component using the passed in {@link ComponentContainer}
     *
     * @param container a container used to resolve other components
     */
    @Override
    public final Object create(ComponentContainer container) {
        // MlKitContext is resolved before CommonConfigInit is built, so it exists first.
        // CommonConfigInit itself is constructed with no arguments.
        MlKitContext forType = container.get(MlKitContext.class);
        return new CommonConfigInit();
    }
}
