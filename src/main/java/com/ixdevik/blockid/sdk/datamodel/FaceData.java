/*
 * A face record with image data, type, id, category and proofing source as public fields.
 */
package com.ixdevik.blockid.sdk.datamodel;

import androidx.annotation.Keep;

@Keep
public class FaceData {
    public String face;
    public String type;
    public String id;
    public String category;
    public String proofedBy;
}
