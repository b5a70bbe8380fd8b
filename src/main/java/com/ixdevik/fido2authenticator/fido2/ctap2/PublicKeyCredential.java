/*
 * Abstract base for a credential entity that exposes a name and an icon string.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

public abstract class PublicKeyCredential {

    public abstract String name();

    public abstract String icon();
}
