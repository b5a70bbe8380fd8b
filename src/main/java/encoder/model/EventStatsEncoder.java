/*
 * Encodes EventStats values. Class loading registers descriptors logEventKey, eventCount and
 * inferenceDurationStats, and INSTANCE is the shared encoder.
 */
package encoder.model;

import app.license.LookupUtil;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import com.ixdevik.blockid.sdk.BIDAPIs.scep.CodecHelpers;

public final class EventStatsEncoder implements ObjectEncoder {
    public static final EventStatsEncoder INSTANCE = new EventStatsEncoder();

    static {
        // Runs once, at class initialization. The innermost call begins with logEventKey, and the
        // numbers 1 to 3 rise outward as eventCount and inferenceDurationStats are added.
        LookupUtil.withIndexProperty(3, CodecHelpers.finishFieldAndBegin(2, CodecHelpers.finishFieldAndBegin(1, FieldDescriptor.builder("logEventKey"), "eventCount"), "inferenceDurationStats"));
    }

    @Override
    public void encode(Object value, Object context) {
        // A value of any other type fails with ClassCastException before the throw.
        EventStats eventStats = (EventStats) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always throws a NullPointerException.
        throw null;
    }
}
