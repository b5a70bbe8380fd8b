/*
 * Builds a Fido2Key for a security key reached over USB CTAPHID or NFC. trySecurityKeyConnection
 * checks the transport, opens the connection if needed, then gives a new Fido2Key its connection
 * manager, a new async task manager and a WebAuthn manager backed by PIN protocol version 1.
 * isCorrectSecurityKey recognises such keys by their runtime type.
 */
package com.ixdevik.fido2authenticator.fido2;

import com.ixdevik.fido2authenticator.fido2.webauthn.PinAuthenticationCryptoUtil;
import com.ixdevik.fido2authenticator.fido2.webauthn.PinProtocolV1;
import com.ixdevik.fido2authenticator.fido2.webauthn.WebAuthnFido2KeyManager;
import com.ixdevik.fido2authenticator.keyinfo.SecurityKeyORCardsDetails;
import com.ixdevik.fido2authenticator.nfc.NFCTransmission;
import com.ixdevik.fido2authenticator.securitykey.BIDSecurityKeyHelper;
import com.ixdevik.fido2authenticator.securitykey.ConnectedSecurityKeyManager;
import com.ixdevik.fido2authenticator.utils.FidoErrorManager;

import java.io.IOException;

/**
 * This is the Connection manager for Fido2Keys. Start here
 * if you want to talk to a Fido2Key as it handles the main
 * Connections being made to the super methods to token.
 */
public class Fido2SecurityKeyConnectionManager
        extends BIDSecurityKeyHelper.SecurityKeyConnectionManager<Fido2Key> {

    /**
     * Each call returns a new object rather than a shared instance.
     */
    public static Fido2SecurityKeyConnectionManager getInstance() {
        return new Fido2SecurityKeyConnectionManager();
    }

    @Override
    public boolean isCorrectSecurityKey(ConnectedSecurityKeyManager connectedSecurityKeyManager) {
        return connectedSecurityKeyManager instanceof Fido2Key;
    }

    @Override
    public boolean isCorrectTransmission(NFCTransmission nfcTransmission) {
        // Any other transport type yields false, which makes trySecurityKeyConnection reject it.
        return nfcTransmission.getTransmissionType() == SecurityKeyORCardsDetails.TransmissionType.USB_CTAPHID
                || nfcTransmission.getTransmissionType() == SecurityKeyORCardsDetails.TransmissionType.NFC;
    }

    @Override
    public Fido2Key trySecurityKeyConnection(SecurityKeyORCardsDetails.SecurityKeyConfig securityKeyConfig,
                                             NFCTransmission nfcTransmission)
            throws IOException {
        final Fido2Key fido2Key;
        // The transport is checked before any connection attempt, so an unsupported transport
        // throws IllegalArgumentException without touching the device.
        if (!isCorrectTransmission(nfcTransmission)) {
            throw new IllegalArgumentException(FidoErrorManager.Error.INCOMPATIBLE_TRANSPORT.getMessage());
        }
        final Fido2ConnectionManager fido2ConnectionManager = Fido2ConnectionManager.getInstance(nfcTransmission);
        // This runs before the key is built, so any IOException it raises reaches the caller and
        // no Fido2Key is returned.
        fido2ConnectionManager.connectIfNecessary();
        final PinProtocolV1 pinProtocolV1 = new PinProtocolV1(new PinAuthenticationCryptoUtil());
        final WebAuthnFido2KeyManager webAuthnFido2KeyManager = new WebAuthnFido2KeyManager(pinProtocolV1);
        // A new PIN protocol and WebAuthn manager are built for each connection and handed to this
        // key.
        fido2Key = new Fido2Key(securityKeyConfig, nfcTransmission, fido2ConnectionManager,
                new Fido2AsyncTaskManager(), webAuthnFido2KeyManager);
        return fido2Key;
    }

}
