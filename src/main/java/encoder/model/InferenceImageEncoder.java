/*
 * Encodes InferenceImage values. Class loading registers descriptors inferenceCommonLogEvent,
 * imageInfo and detectorOptions, and INSTANCE is the shared encoder.
 */
package encoder.model;

import app.license.LookupUtil;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import com.ixdevik.blockid.sdk.BIDAPIs.scep.CodecHelpers;

public final class InferenceImageEncoder implements ObjectEncoder {
    public static final InferenceImageEncoder INSTANCE = new InferenceImageEncoder();

    static {
        // Runs once, at class initialization. The names appear as inferenceCommonLogEvent,
        // imageInfo, detectorOptions, with 1 to 3 passed from the inside out.
        LookupUtil.withIndexProperty(3, CodecHelpers.finishFieldAndBegin(2, CodecHelpers.finishFieldAndBegin(1, FieldDescriptor.builder("inferenceCommonLogEvent"), "imageInfo"), "detectorOptions"));
    }

    @Override
    public void encode(Object value, Object context) {
        // A value of any other type throws ClassCastException at this cast, before the throw.
        InferenceImage inferenceImage = (InferenceImage) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always throws a NullPointerException.
        throw null;
    }
}
