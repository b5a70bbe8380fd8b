/*
 * Holds one tag's active NFCTransmission, together with the handler, multiple-connection flag and
 * listener it was created with. createNewActiveNfcTransmission opens at most one transmission,
 * starts an NFCThread bound to this model and posts the listener notification to the handler.
 * clearActiveNfcTransmission posts a close of the current transmission and forgets it. Both
 * methods synchronize on the model, so their state changes do not interleave.
 */
package com.ixdevik.fido2authenticator.nfc;

import android.nfc.Tag;
import android.os.Handler;

public class NFCTagsModel {
    private final Handler mListnerHandler;
    private final boolean isMultipleNFCConnectionRequired;
    private final BIDNFCTagManager.NfcTagListener mNfcTagListener;
    private final Tag mNFCTag;
    private NFCTransmission mActiveTransmission;

    public NFCTagsModel(Tag mNFCTag, Handler mListnerHandler, boolean isMultipleNFCConnectionRequired, BIDNFCTagManager.NfcTagListener mNfcTagListener) {
        this.mNFCTag = mNFCTag;
        this.mListnerHandler = mListnerHandler;
        this.isMultipleNFCConnectionRequired = isMultipleNFCConnectionRequired;
        this.mNfcTagListener = mNfcTagListener;
    }

    private void notifyListener(NFCTransmission transmission) {
        mNfcTagListener.nfcTagDiscovered(transmission);
    }

    public synchronized void clearActiveNfcTransmission() {
        // The method reference binds the current transmission immediately, so the posted close
        // still reaches it after the field is nulled. With no active transmission, creating the
        // reference throws NullPointerException.
        mListnerHandler.post(mActiveTransmission::close);
        mActiveTransmission = null;
    }

    public synchronized void createNewActiveNfcTransmission() {
        // A second call while a transmission is active changes nothing, so the listener is
        // notified once per transmission.
        if (mActiveTransmission != null) {
            return;
        }
        mActiveTransmission = new NFCTransmission(mNFCTag, isMultipleNFCConnectionRequired);
        // The lambda notifies this local copy, so it delivers this transmission even if the field
        // is cleared before the post runs.
        final NFCTransmission transmission = mActiveTransmission;

        NFCThread nfcThread = new NFCThread(this);
        nfcThread.start();
        // The listener runs on the handler's thread, after the NFC thread has started.
        mListnerHandler.post(() -> notifyTransmissionDiscovered(this, transmission));
    }

    public static void notifyTransmissionDiscovered(final NFCTagsModel nfcTagsModel, final NFCTransmission nfcTransmission) {
        nfcTagsModel.notifyListener(nfcTransmission);
    }

    public NFCTransmission getActiveTransmission() {
        return mActiveTransmission;
    }

    public Tag getNFCTag() {
        return mNFCTag;
    }

    public boolean isMultipleNFCConnectionRequired() {
        return isMultipleNFCConnectionRequired;
    }
}
