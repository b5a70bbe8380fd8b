/*
 * Gives out a new ProtoEncoderImpl on each get. The nested Holder class creates its shared
 * provider only when first accessed.
 */
package provider.factory;

import javax.inject.Provider;

public final class ProtoEncoderProvider implements Provider {

    @Override
    public final Object get() {
        return new ProtoEncoderImpl();
    }

    public static final class Holder {

        public static final ProtoEncoderProvider INSTANCE = new ProtoEncoderProvider();
    }
}
