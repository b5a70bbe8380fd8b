/*
 * Immutable relying party data for makeCredential. The encoder always writes id to the rp map, and
 * writes name and icon only when they are not null.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

/**
 * Relying party entity of a makeCredential request: its id and display name.
 */
public class PublicKeyCredentialRp extends PublicKeyCredential {
    private final String id;
    private final String name;
    /**
     * A null icon is left out of the encoded rp map.
     */
    private final String icon;

    public PublicKeyCredentialRp(String id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public static PublicKeyCredentialRp create(String id, String name, String icon) {
        return new PublicKeyCredentialRp(id, name, icon);
    }

    public String id() {
        return id;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String icon() {
        return icon;
    }
}
