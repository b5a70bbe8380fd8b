/*
 * Wraps one security key's configuration together with its transmission channel and answers
 * connection questions by delegating to that channel. Callers can run checkConnectionOrThrow
 * before sending commands, and the transport-type checks compare the channel's reported type with
 * enum values.
 */
package com.ixdevik.fido2authenticator.securitykey;

import com.ixdevik.fido2authenticator.keyinfo.SecurityKeyORCardsDetails;
import com.ixdevik.fido2authenticator.nfc.NFCTransmission;
import com.ixdevik.fido2authenticator.utils.FidoErrorManager;

import java.io.IOException;

/**
 * Manager for a connected Security Key
 */
public class ConnectedSecurityKeyManager {

    public final SecurityKeyORCardsDetails.SecurityKeyConfig config;
    public final NFCTransmission mNFCTransmission;


    public ConnectedSecurityKeyManager(
            SecurityKeyORCardsDetails.SecurityKeyConfig config,
            NFCTransmission mNFCTransmission) {
        this.config = config;
        this.mNFCTransmission = mNFCTransmission;
    }

    public void checkConnectionOrThrow() throws IOException {
        // A failed ping becomes an IOException with the not-connected message from
        // FidoErrorManager, so callers handle it like any other I/O failure.
        if (!mNFCTransmission.ping()) {
            throw new IOException(FidoErrorManager.Error.NFC_TRANSPORT_NOT_CONNECTED.getMessage());
        }
    }

    /**
     * @return Transport connection allows multiple commands to be sent
     */
    public boolean isMultipleConnectionAllowed() {
        return mNFCTransmission.isMultipleConnectionAllowed();
    }

    /**
     * @return <code>true</code> if transport is NFC.
     */
    public boolean isTransmissionNfc() {
        return mNFCTransmission.getTransmissionType() == SecurityKeyORCardsDetails.TransmissionType.NFC;
    }

    /**
     * @return <code>true</code> if transport is USB (CCID or CTAPHID).
     */
    public boolean isTransportUsb() {
        // Both USB types count as USB, and NFC or any other type gives false.
        return mNFCTransmission.getTransmissionType() == SecurityKeyORCardsDetails.TransmissionType.USB_CCID ||
                mNFCTransmission.getTransmissionType() == SecurityKeyORCardsDetails.TransmissionType.USB_CTAPHID;
    }

    /**
     * Release is passed on to the transmission, the only resource this class holds.
     */
    public void release() {
        mNFCTransmission.release();
    }
}
