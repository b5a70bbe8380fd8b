/*
 * Typed reply to a make-credential request that holds the fmt string, the authData and optional
 * attStmt byte arrays, and the client-data JSON bytes. The client-data JSON array is also passed
 * to the base class, so getData returns the same array as getClientDataJSON.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CreateAuthenticatorCredentialResponse extends CTap2CommandAndResponseManager.CTap2ResponseManager {

    private final String fmt;

    private final byte[] authData;

    /**
     * May be null, the only field declared nullable here.
     */
    private final byte[] attStmt;

    private final byte[] clientDataJSON;

    /**
     * Arrays are kept by reference, and nothing is checked or copied.
     */
    public CreateAuthenticatorCredentialResponse(@NonNull final String fmt,
            @NonNull final byte[] authData,
            @Nullable final byte[] attStmt,
            @NonNull byte[] clientDataJSON) {
        super(clientDataJSON);
        this.fmt = fmt;
        this.authData = authData;
        this.attStmt = attStmt;
        this.clientDataJSON = clientDataJSON;
    }

    public static CreateAuthenticatorCredentialResponse create(
            @NonNull final String fmt,
            @NonNull final byte[] authData,
            @Nullable final byte[] attStmt,
            @NonNull byte[] clientDataJSON) {

        return new CreateAuthenticatorCredentialResponse(fmt, authData, attStmt, clientDataJSON);
    }

    public byte[] getAttStmt() {
        return attStmt;
    }

    public byte[] getAuthData() {
        return authData;
    }

    public byte[] getClientDataJSON() {
        return clientDataJSON;
    }

    public String getFmt() {
        return fmt;
    }
}
