/*
 * Serializable base fields shared by identity documents; proofedBy defaults to blockid.
 */
package com.ixdevik.blockid.sdk.datamodel;

import java.io.Serializable;

public class BIDDocumentData implements Serializable {
    public String id;
    public String type;
    public String face;
    public String proofedBy = "blockid";
}
