/*
 * Immutable user entity for makeCredential. The encoder writes id as a byte string, and writes
 * each of name, displayName and icon as text only when it is not null.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

/**
 * User entity: the user handle (id) and the names shown by the authenticator.
 */
public class PublicKeyCredentialUser extends PublicKeyCredential {
    /**
     * The id is raw bytes rather than text, so it is encoded as a CBOR byte string. The array is
     * held by reference, not copied.
     */
    private final byte[] id;
    private final String name;
    private final String displayName;
    private final String icon;

    public PublicKeyCredentialUser(byte[] id, String name, String displayName, String icon) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
        this.icon = icon;
    }

    public static PublicKeyCredentialUser create(byte[] id, String name, String displayName, String icon) {
        return new PublicKeyCredentialUser(id, name, displayName, icon);
    }

    /**
     * Returns the stored array itself, so changes to it alter this user.
     */
    public byte[] id() {
        return id;
    }

    @Override
    public String name() {
        return name;
    }

    public String displayName() {
        return displayName;
    }

    @Override
    public String icon() {
        return icon;
    }
}
