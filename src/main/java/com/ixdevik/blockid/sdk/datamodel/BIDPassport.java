/*
 * A passport document that adds the page image, MRZ and OCR text, the RFID chip face, signature,
 * dn and parsed PassportData to the base fields.
 */
package com.ixdevik.blockid.sdk.datamodel;

import com.ixdevik.blockid.sdk.cameramodule.camera.passportModule.model.PassportData;

public class BIDPassport extends BIDDocumentData {
    public String image;
    public String mrzResult;
    public String rfidFace;
    public String signature;
    public String dn;
    public PassportData metadata;
    public String ocr;

}
