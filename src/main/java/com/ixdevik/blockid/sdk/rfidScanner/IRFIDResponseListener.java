/*
 * Receives a discovered NFC Tag; RFIDScannerHelper implements it to start reading the chip.
 */
package com.ixdevik.blockid.sdk.rfidScanner;

import android.nfc.Tag;

import androidx.annotation.Keep;

@Keep
public interface IRFIDResponseListener {
    void onNewIntent(Tag tag);
}
