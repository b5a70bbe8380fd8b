/*
 * Sends APDUs to an NFC tag over IsoDep. It connects lazily in connect, which apduResponse and
 * ping both call, and closes once in release, after which connect refuses. Methods that touch the
 * connection are synchronized on the instance, so a ping from a watcher thread cannot interleave
 * with a transceive. The listener learns of the release after the lock is dropped.
 */
package com.ixdevik.fido2authenticator.nfc;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.ixdevik.fido2authenticator.apdu.APDUCommandTransmission;
import com.ixdevik.fido2authenticator.iso7816.APDUCommands;
import com.ixdevik.fido2authenticator.iso7816.APDUResponse;
import com.ixdevik.fido2authenticator.keyinfo.SecurityKeyORCardsDetails;
import com.ixdevik.fido2authenticator.utils.FidoErrorManager;

import java.io.IOException;

/**
 * APDU transmission over the ISO-DEP (ISO 14443-4) technology of an NFC tag. The connection is
 * opened on first use and kept until release.
 */
public class NFCTransmission implements APDUCommandTransmission {

    /**
     * User presence and key generation can take seconds, so the transceive timeout is generous.
     */
    private static final int K_ISO_DEP_TIMEOUT_MS = 30000;

    private final IsoDep mIsoDep;
    private final boolean isMultipleConnectionAllowed;
    private boolean isReleased;
    private APDUCommandTransmissionListener mListener;

    public NFCTransmission(Tag tag, boolean isMultipleConnectionAllowed) {
        // IsoDep.get returns null for a tag without ISO-DEP, which is why the methods that use
        // mIsoDep check it or go through connect.
        mIsoDep = IsoDep.get(tag);
        this.isMultipleConnectionAllowed = isMultipleConnectionAllowed;
    }

    @Override
    public synchronized boolean isConnected() {
        return mIsoDep != null && mIsoDep.isConnected();
    }

    @Override
    public synchronized boolean isReleased() {
        return isReleased;
    }

    @Override
    public void release() {
        APDUCommandTransmissionListener listener;
        synchronized (this) {
            if (isReleased) {
                return;
            }
            // Marked before closing, so a second release returns early and the listener is
            // notified only once.
            isReleased = true;
            listener = mListener;
            try {
                if (mIsoDep != null) {
                    mIsoDep.close();
                }
            } catch (IOException ignored) {
                // the tag is gone already
            }
        }
        // Runs after the synchronized block, so the listener executes without holding this
        // object's monitor.
        if (listener != null) {
            listener.onReleased();
        }
    }

    /**
     * Same as release; used where the transmission is closed from a posted task.
     */
    public void close() {
        release();
    }

    @Override
    public synchronized void connect() throws IOException {
        if (mIsoDep == null) {
            throw new IOException(FidoErrorManager.Error.NFC_TRANSPORT_NOT_CONNECTED.getMessage());
        }
        if (isReleased) {
            throw new IOException(FidoErrorManager.Error.NFC_TRANSPORT_NOT_CONNECTED.getMessage());
        }
        if (!mIsoDep.isConnected()) {
            // The timeout is set after each fresh connect and applies to the transceive calls that
            // follow.
            mIsoDep.connect();
            mIsoDep.setTimeout(K_ISO_DEP_TIMEOUT_MS);
        }
    }

    @Override
    public synchronized boolean ping() {
        try {
            connect();
            // Any IOException or RuntimeException counts as unreachable. connect does not
            // reconnect a tag that already reports connected, so the answer then rests on
            // isConnected.
            return mIsoDep.isConnected();
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public SecurityKeyORCardsDetails.TransmissionType getTransmissionType() {
        return SecurityKeyORCardsDetails.TransmissionType.NFC;
    }

    @Override
    public boolean isMultipleConnectionAllowed() {
        return isMultipleConnectionAllowed;
    }

    @Override
    public boolean isExtendedLengthAPDUSupported() {
        return mIsoDep != null && mIsoDep.isExtendedLengthApduSupported();
    }

    @Override
    public synchronized APDUResponse apduResponse(APDUCommands apduCommands) throws IOException {
        connect();
        // A reply shorter than the 2-byte status word makes APDUResponse.create throw
        // IllegalArgumentException.
        return APDUResponse.create(mIsoDep.transceive(apduCommands.toBytes()));
    }

    @Override
    public synchronized void setAPDUCommandTransmissionListener(APDUCommandTransmissionListener apduCommandTransmissionListener) {
        // Only release reads this listener.
        mListener = apduCommandTransmissionListener;
    }
}
