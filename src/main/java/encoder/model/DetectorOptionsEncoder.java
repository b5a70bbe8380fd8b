/*
 * Encodes DetectorOptions values. Class loading registers four descriptors: errorCode, imageInfo,
 * isColdCall and detectorOptions. INSTANCE is the shared encoder.
 */
package encoder.model;

import app.license.LookupUtil;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import com.ixdevik.blockid.sdk.BIDAPIs.scep.CodecHelpers;

public final class DetectorOptionsEncoder implements ObjectEncoder {
    public static final DetectorOptionsEncoder INSTANCE = new DetectorOptionsEncoder();

    static {
        // The nesting runs four deep. The innermost call starts from errorCode and gets 1; each
        // outer call adds the next name and the next number, up to 4 for the outermost.
        LookupUtil.withIndexProperty(4, CodecHelpers.finishFieldAndBegin(3, CodecHelpers.finishFieldAndBegin(2, CodecHelpers.finishFieldAndBegin(1, FieldDescriptor.builder("errorCode"), "imageInfo"), "isColdCall"), "detectorOptions"));
    }

    @Override
    public void encode(Object value, Object context) {
        // A wrongly typed value or context throws ClassCastException before the throw below is
        // reached.
        DetectorOptions detectorOptions = (DetectorOptions) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always throws a NullPointerException.
        throw null;
    }
}
