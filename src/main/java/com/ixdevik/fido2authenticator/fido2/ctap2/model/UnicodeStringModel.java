/*
 * Wraps a Java String, which may be null, as a UNICODE_STRING chunked data model compared by major
 * type and string content.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2.model;

import com.ixdevik.fido2authenticator.fido2.ctap2.MajorType;

public class UnicodeStringModel extends ChunkDataModel {

    private final String unicodeString;

    public UnicodeStringModel(String unicodeString) {
        super(MajorType.UNICODE_STRING);

        this.unicodeString = unicodeString;
    }

    @Override
    public boolean equals(Object o) {
        // Two null strings count as equal, and the ternary avoids calling equals on null.
        return o instanceof UnicodeStringModel
                && super.equals(o)
                && (unicodeString == null ? ((UnicodeStringModel) o).unicodeString == null
                        : unicodeString.equals(((UnicodeStringModel) o).unicodeString));
    }

    public String getUnicodeString() {
        return unicodeString;
    }

    @Override
    public int hashCode() {
        // A null string hashes to 0 without the parent hash; this still agrees with equals,
        // because equal models are either both null or both non-null.
        return unicodeString != null ? super.hashCode() + unicodeString.hashCode() : 0;
    }

    @Override
    public String toString() {
        return unicodeString == null ? "null" : unicodeString;
    }
}
