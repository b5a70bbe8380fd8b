package com.ixdevik.blockid.sdk.cameramodule.camera.qrCodeModule;

import androidx.annotation.Keep;

/**
 * This Interface need to implemented by the user for getting response from QR code scanner module.
 * SDK will call over ride method of this interface, when a valid QR code is scanned using camera.
 */
@Keep
public interface IOnQRScanResponseListener {

    /**
     * SDK will call this method over ride after successfully scanning QR code data using camera.
     *
     * @param data String as a result of QR code scanning
     */
    void onQRScanResultResponse(String data);
}
