package encoder.model;

import c6.Function;

public final class ByteArrayMapper implements Function {
    public static final ByteArrayMapper INSTANCE = new ByteArrayMapper();

    @Override
    public Object apply(Object obj) {
        // This is only a cast: the same array comes back, and non-arrays throw ClassCastException.
        return (byte[]) obj;
    }
}
