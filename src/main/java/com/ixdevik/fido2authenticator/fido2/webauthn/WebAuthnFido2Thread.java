/*
 * Binds one WebAuthn command and its listener to the Fido2Thread machinery. performOperation runs
 * the command on the connection, and deliverResponse and deliverIoException hand the result or
 * failure on to the listener.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

import android.os.Handler;

import com.ixdevik.fido2authenticator.fido2.Fido2ConnectionManager;
import com.ixdevik.fido2authenticator.fido2.Fido2Key;
import com.ixdevik.fido2authenticator.fido2.Fido2Thread;

/**
 * Runs one WebAuthn command off the caller's thread and reports to the listener on the handler.
 */
public class WebAuthnFido2Thread<T, WC extends WebAuthnCommand> extends Fido2Thread<T> {

    private final WebAuthnFido2KeyManager mWebAuthnFido2KeyManager;
    private final WC mWebAuthnCommand;
    private final Fido2Key.WebAuthnListener<T> mWebAuthnListener;

    public WebAuthnFido2Thread(Fido2ConnectionManager fido2ConnectionManager, WebAuthnFido2KeyManager webAuthnFido2KeyManager,
                               Handler handler, WC webAuthnCommand, Fido2Key.WebAuthnListener<T> webAuthnListener,
                               int userPresenceCheckDelayMs) {
        super(handler, userPresenceCheckDelayMs, fido2ConnectionManager);
        mWebAuthnFido2KeyManager = webAuthnFido2KeyManager;
        mWebAuthnCommand = webAuthnCommand;
        mWebAuthnListener = webAuthnListener;
    }

    @Override
    public void deliverIoException(Exception e) {
        mWebAuthnListener.onException(e);
    }

    @Override
    public void deliverResponse(T response) {
        mWebAuthnListener.onResponse(response);
    }

    @Override
    public T performOperation() {
        // The operation is chosen on each run by the command's runtime type. Anything it throws
        // leaves this method unchanged, including checked exceptions sneaked out of
        // WebAuthnFido2KeyManager.
        WebAuthnFido2KeyManager.WebAuthnOperation<T, WC> operation = mWebAuthnFido2KeyManager.getOperation(mWebAuthnCommand);
        return operation.startWebAuthnFido2KeyManager(mFido2ConnectionManager, mWebAuthnCommand);
    }
}
