/*
 * Holds one process-wide SharedCodecs, built by the standard CodecFactory provider when
 * DefaultHolder is first initialized.
 */
package app.cbor;

import app.codec.CodecFactory;

public abstract class SharedCodecs {

    // Lazily initialized shared instance.
    public static final class DefaultHolder {
        public static final SharedCodecs instance = CodecFactory.Standard.Provider.create();
    }
}
