/*
 * Gives out a new ObjectEncoderImpl on every get. The nested Holder creates one shared provider
 * when Holder is first accessed.
 */
package provider.factory;

import javax.inject.Provider;

public final class ObjectEncoderProvider implements Provider {
    @Override
    public final Object get() {
        return new ObjectEncoderImpl();
    }

    public static final class Holder {
        public static final ObjectEncoderProvider INSTANCE = new ObjectEncoderProvider();
    }
}
