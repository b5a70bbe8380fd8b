/*
 * Encodes MetricResults values. Class loading registers descriptors numSamples, errorCode and
 * metricResults, and INSTANCE is the shared encoder.
 */
package encoder.model;

import app.license.LookupUtil;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import com.ixdevik.blockid.sdk.BIDAPIs.scep.CodecHelpers;

public final class MetricResultsEncoder implements ObjectEncoder {
    public static final MetricResultsEncoder INSTANCE = new MetricResultsEncoder();

    static {
        // Evaluated once, at class initialization. The names run numSamples, errorCode,
        // metricResults, with the numbers 1 to 3 passed from the innermost call outward.
        LookupUtil.withIndexProperty(3, CodecHelpers.finishFieldAndBegin(2, CodecHelpers.finishFieldAndBegin(1, FieldDescriptor.builder("numSamples"), "errorCode"), "metricResults"));
    }

    @Override
    public void encode(Object value, Object context) {
        // A value of another type fails with ClassCastException at this cast, before the throw.
        MetricResults metricResults = (MetricResults) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Always throws a NullPointerException.
        throw null;
    }
}
