/*
 * Receives an RFID scan's outcome; RFIDScannerHelper may pass data, an error, or both, with either
 * argument null.
 */
package com.ixdevik.blockid.sdk.rfidScanner;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;

import java.util.LinkedHashMap;

@Keep
public interface IRFIDScanResponseListener {
    void onRFIDResponse(@Nullable LinkedHashMap<String, Object> biometricData, @Nullable ErrorManager.ErrorResponse error);

}
