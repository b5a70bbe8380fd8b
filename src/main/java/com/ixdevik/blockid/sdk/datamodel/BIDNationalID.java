/*
 * A national ID document with front and back images, OCR, MRZ and QR results, and parsed
 * NationalIDData, plus checks for which side was captured.
 */
package com.ixdevik.blockid.sdk.datamodel;

import com.ixdevik.blockid.sdk.cameramodule.camera.nationalID.model.NationalIDData;

public class BIDNationalID extends BIDDocumentData {
    public String image;
    public String mrzResult;
    public String qrCodeData;
    public String imageBack;
    public String ocrBack;
    public String ocr;
    /**
     * The back side counts as available only when the back image, back OCR, MRZ result and QR data
     * are all non-null.
     */
    public boolean ifBackDataAvailable() {
        return imageBack != null && ocrBack != null && mrzResult != null && qrCodeData != null;
    }

    /**
     * The front side also needs the inherited face field to be set.
     */
    public boolean ifFrontDataAvailable() {
        return image != null && ocr != null && face != null;
    }

    public NationalIDData metadata;

    public BIDNationalID() {
    }
}
