/*
 * A restore document record holding the id, type, category, proofing source and the payload as a
 * string.
 */
package com.ixdevik.blockid.sdk.datamodel;

import androidx.annotation.Keep;

@Keep
public class BIDRestoreDoc {

    public String id; // Document ID
    public String type;
    public String category;
    public String data;
    public String proofedBy;
}
