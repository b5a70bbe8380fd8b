/*
 * Encodes ErrorCode2 values. Class loading registers one descriptor, errorCode, and INSTANCE is
 * the shared encoder.
 */
package encoder.model;

import app.license.LookupUtil;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

public final class ErrorCodeEncoder2 implements ObjectEncoder {
    public static final ErrorCodeEncoder2 INSTANCE = new ErrorCodeEncoder2();

    static {
        // There is only one field, so the builder goes straight to withIndexProperty with 1 and no
        // CodecHelpers call.
        LookupUtil.withIndexProperty(1, FieldDescriptor.builder("errorCode"));
    }

    @Override
    public void encode(Object value, Object context) {
        // A value of another type throws ClassCastException here, ahead of the throw.
        ErrorCode2 errorCode2 = (ErrorCode2) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always throws a NullPointerException.
        throw null;
    }
}
