/*
 * Turns Android NFC reader mode on and off for one activity, and routes each discovered tag to
 * BIDNFCTagManager.onNFCTag. onActive and onInactive are the entry points. Both do nothing on a
 * device without an NFC adapter, and onActive also does nothing while NFC is switched off.
 * ignoreNFCTag asks the adapter to skip a tag for a short debounce time.
 */
package com.ixdevik.fido2authenticator.nfc;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import java.util.Objects;

public class NFCConnectionDispatchManager {

    /**
     * Debounce passed to NfcAdapter.ignore, in milliseconds
     */
    private static final int K_NFC_IGNORE_DEBOUNCE_MS = 1500;

    private final Activity mActivity;
    private final NfcAdapter mNFCAdapter;
    private final BIDNFCTagManager mBIDNFCTagManager;
    private final boolean isNfcDiscoverySoundRequired;

    public NFCConnectionDispatchManager(final Activity applicationActivityInstance,
                                        final BIDNFCTagManager bidnfcTagManager, final boolean isNfcDiscoverySoundRequired) {
        mActivity = applicationActivityInstance;
        mNFCAdapter = NfcAdapter.getDefaultAdapter(mActivity);
        mBIDNFCTagManager = bidnfcTagManager;

        this.isNfcDiscoverySoundRequired = isNfcDiscoverySoundRequired;

    }

    /**
     * Null adapter means no NFC hardware, so there is nothing to disable.
     */
    private void disableNFC() {
        if (mNFCAdapter == null) {
            return;
        }

        disableReaderMode();
    }

    private void disableReaderMode() {
        Objects.requireNonNull(mNFCAdapter);
        mNFCAdapter.disableReaderMode(mActivity);
    }

    /**
     * When NFC is switched off, reader mode is never requested; onActive must be called again once
     * NFC is turned back on.
     */
    private void enableNFC() {
        if (mNFCAdapter == null) {
            return;
        }

        if (!mNFCAdapter.isEnabled()) {
            return;
        }

        enableReaderMode();
    }

    private void enableReaderMode() {
        // Polls only for NFC-A and NFC-B tags, and skips the NDEF check, so the tag is handed over
        // without reading NDEF data first.
        int flags = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;

        // Platform sounds are suppressed unless isNfcDiscoverySoundRequired is set
        if (!isNfcDiscoverySoundRequired) {
            flags |= NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS;
        }

        Objects.requireNonNull(mNFCAdapter);
        // Each tag is passed on the platform's reader callback thread to the tag manager; no
        // extras bundle is supplied.
        mNFCAdapter.enableReaderMode(mActivity, mBIDNFCTagManager::onNFCTag, flags, null);
    }

    public static boolean isNFCHardwareAvailable(final Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    public void ignoreNFCTag(final Tag tag) {
        if (mNFCAdapter != null) {
            // The tag stays ignored until it has been out of range for 1500 ms; the removal
            // callback is empty and no handler is given.
            mNFCAdapter.ignore(tag, K_NFC_IGNORE_DEBOUNCE_MS, () -> {
            }, null);
        }
    }

    public void onActive() {
        enableNFC();
    }

    public void onInactive() {
        disableNFC();
    }
}
