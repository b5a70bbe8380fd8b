/*
 * Encodes DetectorEvent values. Loading the class registers descriptors named detectorOptions,
 * eventType and errorCode, and INSTANCE is the shared encoder.
 */
package encoder.model;

import app.license.LookupUtil;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import com.ixdevik.blockid.sdk.BIDAPIs.scep.CodecHelpers;

public final class DetectorEventEncoder implements ObjectEncoder {
    public static final DetectorEventEncoder INSTANCE = new DetectorEventEncoder();

    static {
        // Runs once, when the class is first used. The names appear in the order detectorOptions,
        // eventType, errorCode, and the numbers 1, 2 and 3 go from the inside out.
        LookupUtil.withIndexProperty(3, CodecHelpers.finishFieldAndBegin(2, CodecHelpers.finishFieldAndBegin(1, FieldDescriptor.builder("detectorOptions"), "eventType"), "errorCode"));
    }

    @Override
    public void encode(Object value, Object context) {
        // A value that is not a DetectorEvent fails here with ClassCastException.
        DetectorEvent detectorEvent = (DetectorEvent) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always throws a NullPointerException.
        throw null;
    }
}
