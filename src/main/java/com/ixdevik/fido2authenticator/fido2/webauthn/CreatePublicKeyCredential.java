/*
 * Carries a credential creation request: the origin, its options, and a client PIN with the
 * lastAttemptOk flag. create starts with no PIN and the flag false. withClientPin returns a new
 * instance sharing the origin and options, so retrying with a PIN leaves the first request
 * unchanged.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

import android.os.Parcel;

/**
 * Immutable credential creation request; withClientPin gives a new instance.
 */
public class CreatePublicKeyCredential extends WebAuthnCommand {
    private final String origin;
    private final CreatePublicKeyCredentialOptions options;
    private final String clientPin;
    private final boolean lastAttemptOk;

    public CreatePublicKeyCredential(String origin, CreatePublicKeyCredentialOptions options, String clientPin, boolean lastAttemptOk) {
        this.origin = origin;
        this.options = options;
        this.clientPin = clientPin;
        this.lastAttemptOk = lastAttemptOk;
    }

    public static CreatePublicKeyCredential create(String origin, CreatePublicKeyCredentialOptions options) {
        return new CreatePublicKeyCredential(origin, options, null, false);
    }

    /**
     * The origin and options references are shared between the old and new instance, not copied.
     */
    @Override
    public CreatePublicKeyCredential withClientPin(String clientPin, boolean lastAttemptOk) {
        return new CreatePublicKeyCredential(origin, options, clientPin, lastAttemptOk);
    }

    public CreatePublicKeyCredentialOptions getOptions() {
        return options;
    }

    @Override
    public String getOrigin() {
        return origin;
    }

    @Override
    public String getClientPin() {
        return clientPin;
    }

    @Override
    public boolean isLastAttemptOk() {
        return lastAttemptOk;
    }

    /**
     * Returning 0 says the parcel contents hold no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
