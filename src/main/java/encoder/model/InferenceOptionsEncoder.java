/*
 * Encodes InferenceOptions values. Class loading registers descriptors inferenceCommonLogEvent,
 * options and imageInfo, and INSTANCE is the shared encoder.
 */
package encoder.model;

import app.license.LookupUtil;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import com.ixdevik.blockid.sdk.BIDAPIs.scep.CodecHelpers;

public final class InferenceOptionsEncoder implements ObjectEncoder {
    public static final InferenceOptionsEncoder INSTANCE = new InferenceOptionsEncoder();

    static {
        // Evaluated once, when the class first loads. The numbers 1 to 3 go from the innermost
        // call outward as options and imageInfo are added.
        LookupUtil.withIndexProperty(3, CodecHelpers.finishFieldAndBegin(2, CodecHelpers.finishFieldAndBegin(1, FieldDescriptor.builder("inferenceCommonLogEvent"), "options"), "imageInfo"));
    }

    @Override
    public void encode(Object value, Object context) {
        // A value that is not an InferenceOptions fails here with ClassCastException, ahead of the
        // throw.
        InferenceOptions inferenceOptions = (InferenceOptions) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always throws a NullPointerException.
        throw null;
    }
}
