/*
 * Lists the two scanner modes: QR code scanning and live ID scanning.
 */
package com.ixdevik.blockid.sdk.cameramodule;

import androidx.annotation.Keep;

@Keep
public enum ScannerType {
    SCAN_QR_CODE,
    SCAN_LIVEID
}
