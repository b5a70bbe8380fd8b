/*
 * Encodes DetectorOptionsError values. Class loading registers two descriptors, detectorOptions
 * and errorCode, and INSTANCE is the shared encoder.
 */
package encoder.model;

import app.license.LookupUtil;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import com.ixdevik.blockid.sdk.BIDAPIs.scep.CodecHelpers;

public final class DetectorOptionsErrorEncoder implements ObjectEncoder {
    public static final DetectorOptionsErrorEncoder INSTANCE = new DetectorOptionsErrorEncoder();

    static {
        // Runs once, at class initialization. 1 is passed with the builder for detectorOptions and
        // the name errorCode, and 2 wraps the result.
        LookupUtil.withIndexProperty(2, CodecHelpers.finishFieldAndBegin(1, FieldDescriptor.builder("detectorOptions"), "errorCode"));
    }

    @Override
    public void encode(Object value, Object context) {
        // The cast fails with ClassCastException for a value of any other type, before the throw
        // runs.
        DetectorOptionsError detectorOptionsError = (DetectorOptionsError) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always throws a NullPointerException.
        throw null;
    }
}
