/*
 * Encodes OptionsError values. Class loading registers two descriptors, options and errorCode, and
 * INSTANCE is the shared encoder.
 */
package encoder.model;

import app.license.LookupUtil;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import com.ixdevik.blockid.sdk.BIDAPIs.scep.CodecHelpers;

public final class OptionsErrorEncoder implements ObjectEncoder {
    public static final OptionsErrorEncoder INSTANCE = new OptionsErrorEncoder();

    static {
        // Runs once, at class initialization. 1 is passed with the builder for options and the
        // name errorCode, and 2 wraps the result.
        LookupUtil.withIndexProperty(2, CodecHelpers.finishFieldAndBegin(1, FieldDescriptor.builder("options"), "errorCode"));
    }

    @Override
    public void encode(Object value, Object context) {
        // A value of any other type throws ClassCastException here, before the throw.
        OptionsError optionsError = (OptionsError) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always throws a NullPointerException.
        throw null;
    }
}
