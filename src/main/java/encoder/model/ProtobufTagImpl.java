/*
 * Implements the Protobuf annotation interface in plain code. A field tag can then be supplied at
 * runtime instead of being read from a declared annotation. The int encoding is always DEFAULT,
 * and equality, hashing and text output are written to match.
 */
package encoder.model;

import com.google.firebase.encoders.proto.Protobuf;
import com.google.firebase.encoders.proto.Protobuf.IntEncoding;

public final class ProtobufTagImpl implements Protobuf {

    public final int tag;

    public ProtobufTagImpl(int tag) {
        this.tag = tag;
    }

    @Override
    public int tag() {
        return this.tag;
    }

    @Override
    public IntEncoding intEncoding() {
        return IntEncoding.DEFAULT;
    }

    @Override
    public Class annotationType() {
        return Protobuf.class;
    }

    @Override
    public boolean equals(Object obj) {
        // This also matches real Protobuf annotation instances, but only those that carry the same
        // tag and the DEFAULT encoding.
        return (obj instanceof Protobuf) && this.tag == ((Protobuf) obj).tag() && IntEncoding.DEFAULT.equals(((Protobuf) obj).intEncoding());
    }

    @Override
    public int hashCode() {
        // The hash is the sum of two XOR terms, one for tag and one for the fixed encoding. Only
        // tag varies, so objects that are equal under equals always hash the same.
        return (this.tag ^ 14552422) + (IntEncoding.DEFAULT.hashCode() ^ 2041407134);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("@com.google.firebase.encoders.proto.Protobuf");
        sb.append("(");
        sb.append("tag=");
        sb.append(this.tag);
        // No separator comes before this label. With tag 3, for example, the output ends in
        // "(tag=3intEncoding=DEFAULT)".
        sb.append("intEncoding=");
        sb.append(IntEncoding.DEFAULT);
        sb.append(")");
        return sb.toString();
    }
}
