/*
 * Encodes ErrorCode values. Class loading registers one descriptor, errorCode, and INSTANCE is the
 * shared encoder.
 */
package encoder.model;

import app.license.LookupUtil;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class ErrorCodeEncoder implements ObjectEncoder {
    public static final ErrorCodeEncoder INSTANCE = new ErrorCodeEncoder();

    static {
        // With a single field, no chaining helper is needed, so the builder is passed straight in
        // with the number 1.
        LookupUtil.withIndexProperty(1, FieldDescriptor.builder("errorCode"));
    }

    @Override
    public void encode(Object value, Object context) {
        // A non-ErrorCode value throws ClassCastException at this cast.
        ErrorCode errorCode = (ErrorCode) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always throws a NullPointerException.
        throw null;
    }
}
