/*
 * Holds a byte string as the array given, without copying. equals and hashCode compare contents
 * through Arrays, so equal bytes with the same tag and chunked flag match, as map keys need.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2.model;

import com.ixdevik.fido2authenticator.fido2.ctap2.MajorType;

import java.util.Arrays;

/**
 * Byte string (major type 2).
 */
public class ByteStringModel extends ChunkDataModel {

    private final byte[] bytes;

    public ByteStringModel(byte[] bytes) {
        super(MajorType.BYTE_STRING);
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteStringModel && super.equals(o) && Arrays.equals(bytes, ((ByteStringModel) o).bytes);
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^ Arrays.hashCode(bytes);
    }
}
