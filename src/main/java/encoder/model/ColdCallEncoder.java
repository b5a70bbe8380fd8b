/*
 * Encodes ColdCall values. Class loading registers field descriptors named errorCode, isColdCall
 * and imageInfo, and one shared INSTANCE is exposed.
 */
package encoder.model;

import app.license.LookupUtil;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import com.ixdevik.blockid.sdk.BIDAPIs.scep.CodecHelpers;

public final class ColdCallEncoder implements ObjectEncoder {
    public static final ColdCallEncoder INSTANCE = new ColdCallEncoder();

    static {
        // Runs once, at class initialization. The numbers 1 to 3 are passed from the innermost
        // call outward alongside the names.
        LookupUtil.withIndexProperty(3, CodecHelpers.finishFieldAndBegin(2, CodecHelpers.finishFieldAndBegin(1, FieldDescriptor.builder("errorCode"), "isColdCall"), "imageInfo"));
    }

    @Override
    public void encode(Object value, Object context) {
        // The casts run before the throw, so an argument of the wrong type fails with
        // ClassCastException instead.
        ColdCall coldCall = (ColdCall) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always throws a NullPointerException.
        throw null;
    }
}
