/*
 * A driver licence document that adds front and back images, barcode and OCR text, and parsed
 * DriverLicenseData to the base fields.
 */
package com.ixdevik.blockid.sdk.datamodel;

import com.ixdevik.blockid.sdk.cameramodule.camera.dlModule.model.DriverLicenseData;

public class BIDDriverLicense extends BIDDocumentData {
    public String barcodeInfo;
    public String image;
    public String ocr;
    public String imageBack;

    public DriverLicenseData metadata;

    public BIDDriverLicense() {
    }


}
