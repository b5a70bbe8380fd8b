/*
 * Turns a datatransport payload into bytes by casting it to byte[] unchanged. Input of any other
 * type throws ClassCastException.
 */
package encoder.model;

import com.google.android.datatransport.Transformer;

public final class ByteArrayMapper implements Transformer {
    public static final ByteArrayMapper INSTANCE = new ByteArrayMapper();

    @Override
    public Object apply(Object obj) {
        return (byte[]) obj;
    }
}
