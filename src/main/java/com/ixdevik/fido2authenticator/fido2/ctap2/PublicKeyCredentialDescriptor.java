/*
 * Describes a credential as a type, an id and a list of transports. Instances come from create,
 * which returns an anonymous Parcelable subclass whose accessors return create's own arguments.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public abstract class PublicKeyCredentialDescriptor implements Parcelable {

    /**
     * Set by the constructor and not read in this class; the accessors below return the values
     * captured in create.
     */
    private final PublicKeyCredentialType type;
    private final byte[] id;
    private final List<AuthenticatorTransport> transports;

    public PublicKeyCredentialDescriptor(PublicKeyCredentialType type,
                                         byte[] id,
                                         List<AuthenticatorTransport> transports) {
        this.type = type;
        this.id = id;
        this.transports = transports;
    }

    /**
     * The arrays and list are kept as passed, not copied.
     */
    public static PublicKeyCredentialDescriptor create(PublicKeyCredentialType type,
                                                      byte[] keyId,
                                                      List<AuthenticatorTransport> transports) {
        return new PublicKeyCredentialDescriptor(type, keyId, transports) {

            @Override
            public int describeContents() {
                // Zero tells Parcelable that the object contains no file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }

            @Override
            public PublicKeyCredentialType publicKeyCredentialType() {
                return type;
            }

            @Override
            public byte[] id() {
                // Returns the captured keyId array itself, so changes made by a caller show up in
                // the descriptor.
                return keyId;
            }

            @Override
            public List<AuthenticatorTransport> transports() {
                return transports;
            }
        };
    }

    public abstract PublicKeyCredentialType publicKeyCredentialType();

    public abstract byte[] id();

    public abstract List<AuthenticatorTransport> transports();
}
