/*
 * Encodes Result values. Class loading registers two descriptors, result and ok, and INSTANCE is
 * the shared encoder.
 */
package encoder.model;

import app.license.LookupUtil;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import com.ixdevik.blockid.sdk.BIDAPIs.scep.CodecHelpers;

public final class ResultEncoder implements ObjectEncoder {
    public static final ResultEncoder INSTANCE = new ResultEncoder();

    static {
        // Runs once, at class initialization. 1 is passed with the builder for result and the name
        // ok, and 2 wraps the result.
        LookupUtil.withIndexProperty(2, CodecHelpers.finishFieldAndBegin(1, FieldDescriptor.builder("result"), "ok"));
    }

    @Override
    public void encode(Object value, Object context) {
        // A non-Result value throws ClassCastException at this cast, before the throw.
        Result result = (Result) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always throws a NullPointerException.
        throw null;
    }
}
