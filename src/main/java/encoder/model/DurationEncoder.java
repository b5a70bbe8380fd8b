/*
 * Encodes Duration values. Class loading registers descriptors detectorOptions, errorCode and
 * durationMs, and INSTANCE is the shared encoder.
 */
package encoder.model;

import app.license.LookupUtil;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import com.ixdevik.blockid.sdk.BIDAPIs.scep.CodecHelpers;

public final class DurationEncoder implements ObjectEncoder {
    public static final DurationEncoder INSTANCE = new DurationEncoder();

    static {
        // Evaluated once at class load. The names follow the order detectorOptions, errorCode,
        // durationMs, and 1 to 3 run from the innermost call outward.
        LookupUtil.withIndexProperty(3, CodecHelpers.finishFieldAndBegin(2, CodecHelpers.finishFieldAndBegin(1, FieldDescriptor.builder("detectorOptions"), "errorCode"), "durationMs"));
    }

    @Override
    public void encode(Object value, Object context) {
        // A non-Duration value throws ClassCastException here, before the throw.
        Duration duration = (Duration) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always throws a NullPointerException.
        throw null;
    }
}
