/*
 * Lists document types with the lowercase string each uses as a document's "type" value;
 * BIDDocumentProvider excludes LIVE_ID from queries.
 */
package com.ixdevik.blockid.sdk.document;

import androidx.annotation.Keep;

@Keep
public enum RegisterDocType {
    PIN("pin"),
    LIVE_ID("liveid"),
    PPT("ppt"),
    DL("dl"),
    NATIONAL_ID("nationalid"),
    SSN("ssn");

    private final String docType;

    RegisterDocType(String docType) {
        this.docType = docType;
    }

    public String getValue() {
        return docType;
    }
}
