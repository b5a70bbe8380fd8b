package app.codec;

import app.cbor.SharedCodecs;

/**
 * Makes the shared codec set that CBOR models are built with.
 */
public final class CodecFactory {
    public static final class Standard {
        public static final class Provider {
            /**
             * The standard set: SharedCodecs with nothing overridden.
             */
            public static SharedCodecs create() {
                return new SharedCodecs() {
                };
            }
        }
    }
}
