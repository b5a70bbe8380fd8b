/*
 * Runs one CTAP2 command as a Fido2Thread. performOperation sends cmd through the inherited
 * connection manager and returns its reply. deliverResponse forwards that reply to the supplied
 * listener, and deliverIoException forwards a failure to the same listener.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

import android.os.Handler;

import com.ixdevik.fido2authenticator.fido2.Fido2ConnectionManager;
import com.ixdevik.fido2authenticator.fido2.Fido2Thread;
import com.ixdevik.fido2authenticator.fido2.ctap2.CTap2CommandAndResponseManager.CTap2ResponseManager;

import java.io.IOException;

public class CTap2Fido2Thread<CR extends CTap2ResponseManager> extends Fido2Thread<CTap2ResponseManager> {

    private final CTap2CommandAndResponseManager<CR> cmd;
    private final CTap2Listener<CR> crcTap2Listener;

    public CTap2Fido2Thread(Handler handler, int requestCode,
            Fido2ConnectionManager fido2Connection,
            CTap2CommandAndResponseManager<CR> cmd,
            CTap2Listener<CR> crcTap2Listener) {
        super(handler, requestCode, fido2Connection);
        this.cmd = cmd;
        this.crcTap2Listener = crcTap2Listener;
    }


    @Override
    public void deliverIoException(Exception e) {
        // Any exception is wrapped in a new IOException, so the listener only ever deals with one
        // failure type.
        crcTap2Listener.onIoException(new IOException(e));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void deliverResponse(CTap2ResponseManager response) {
        // The cast is unchecked and relies on the connection manager returning the CR type that
        // the listener from cmd builds.
        crcTap2Listener.onResponse((CR) response);
    }

    @Override
    public CTap2ResponseManager performOperation() {
        return mFido2ConnectionManager.cTap2GetResponseOrThrowException(cmd);
    }


    public interface CTap2Listener<CR extends CTap2ResponseManager> {
        void onResponse(CR response);

        void onIoException(IOException ioException);
    }
}
