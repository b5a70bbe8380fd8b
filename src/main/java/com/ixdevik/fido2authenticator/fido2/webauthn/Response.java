/*
 * Base for responses that each expose client data JSON bytes.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

public abstract class Response {
    public abstract byte[] clientDataJson();
}
