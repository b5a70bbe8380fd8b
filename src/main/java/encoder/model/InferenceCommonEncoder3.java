/*
 * Encodes InferenceCommon3 values. Class loading registers descriptors inferenceCommonLogEvent,
 * options and imageInfo, and INSTANCE is the shared encoder.
 */
package encoder.model;

import app.license.LookupUtil;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import com.ixdevik.blockid.sdk.BIDAPIs.scep.CodecHelpers;

public final class InferenceCommonEncoder3 implements ObjectEncoder {
    public static final InferenceCommonEncoder3 INSTANCE = new InferenceCommonEncoder3();

    static {
        // Evaluated once, at class initialization. The innermost call starts from
        // inferenceCommonLogEvent with 1, and the outer calls add options and then imageInfo.
        LookupUtil.withIndexProperty(3, CodecHelpers.finishFieldAndBegin(2, CodecHelpers.finishFieldAndBegin(1, FieldDescriptor.builder("inferenceCommonLogEvent"), "options"), "imageInfo"));
    }

    @Override
    public void encode(Object value, Object context) {
        // A non-InferenceCommon3 value throws ClassCastException here, before the throw runs.
        InferenceCommon3 inferenceCommon3 = (InferenceCommon3) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always throws a NullPointerException.
        throw null;
    }
}
