/*
 * Adds a chunked flag to the base model for strings, arrays and maps. The decoder sets it for
 * indefinite-length arrays and maps, and the encoder never reads it.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2.model;

import com.ixdevik.fido2authenticator.fido2.ctap2.MajorType;

/**
 * A string, array or map; it may have been sent in indefinite-length (chunked) form.
 */
public class ChunkDataModel extends DataModel {

    private boolean chunked;

    protected ChunkDataModel(MajorType majorType) {
        super(majorType);
    }

    public boolean isChunked() {
        return chunked;
    }

    public ChunkDataModel setChunked(boolean chunked) {
        this.chunked = chunked;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Because the flag is part of equality, a chunked map never equals a definite one with the
        // same entries.
        return o instanceof ChunkDataModel && super.equals(o) && chunked == ((ChunkDataModel) o).chunked;
    }

    @Override
    public int hashCode() {
        return super.hashCode() ^ Boolean.hashCode(chunked);
    }
}
