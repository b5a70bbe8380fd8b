package com.ixdevik.fido2authenticator.fido2.webauthn;

import android.os.Parcelable;

/**
 * A WebAuthn request (create or get) for an origin, with the client PIN to use, if any.
 */
public abstract class WebAuthnCommand implements Parcelable {

    public abstract String getOrigin();

    public abstract String getClientPin();

    /**
     * True when the caller has confirmed that the last PIN attempt may be used.
     */
    public abstract boolean isLastAttemptOk();

    /**
     * A copy of this request that uses the given PIN.
     */
    public abstract WebAuthnCommand withClientPin(String clientPin, boolean lastAttemptOk);
}
