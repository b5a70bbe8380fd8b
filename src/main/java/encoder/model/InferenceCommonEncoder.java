/*
 * Encodes InferenceCommon values. Class loading registers descriptors inferenceCommonLogEvent,
 * options and imageInfo, and INSTANCE is the shared encoder.
 */
package encoder.model;

import app.license.LookupUtil;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import com.ixdevik.blockid.sdk.BIDAPIs.scep.CodecHelpers;

public final class InferenceCommonEncoder implements ObjectEncoder {
    public static final InferenceCommonEncoder INSTANCE = new InferenceCommonEncoder();

    static {
        // Evaluated once, at class initialization. The names come in the order
        // inferenceCommonLogEvent, options, imageInfo, with 1 to 3 passed from the inside out.
        LookupUtil.withIndexProperty(3, CodecHelpers.finishFieldAndBegin(2, CodecHelpers.finishFieldAndBegin(1, FieldDescriptor.builder("inferenceCommonLogEvent"), "options"), "imageInfo"));
    }

    @Override
    public void encode(Object value, Object context) {
        // A value that is not an InferenceCommon throws ClassCastException here, before the throw
        // below.
        InferenceCommon inferenceCommon = (InferenceCommon) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always throws a NullPointerException.
        throw null;
    }
}
