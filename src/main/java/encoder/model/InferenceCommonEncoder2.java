/*
 * Encodes InferenceCommon2 values. Class loading registers the same three descriptors as
 * InferenceCommonEncoder: inferenceCommonLogEvent, options, imageInfo. INSTANCE is the shared
 * encoder.
 */
package encoder.model;

import app.license.LookupUtil;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import com.ixdevik.blockid.sdk.BIDAPIs.scep.CodecHelpers;

public final class InferenceCommonEncoder2 implements ObjectEncoder {
    public static final InferenceCommonEncoder2 INSTANCE = new InferenceCommonEncoder2();

    static {
        // Runs once when the class loads. The numbers 1 to 3 grow from the innermost call outward
        // as options and imageInfo are added.
        LookupUtil.withIndexProperty(3, CodecHelpers.finishFieldAndBegin(2, CodecHelpers.finishFieldAndBegin(1, FieldDescriptor.builder("inferenceCommonLogEvent"), "options"), "imageInfo"));
    }

    @Override
    public void encode(Object value, Object context) {
        // Any other value type fails with ClassCastException at this cast, ahead of the throw.
        InferenceCommon2 inferenceCommon2 = (InferenceCommon2) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always throws a NullPointerException.
        throw null;
    }
}
