/*
 * Command object for the getInfo request, command value 4; GetInfoAuthenticatorResponseListener
 * parses its replies.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

public class GetInfoAuthenticator extends CTap2CommandAndResponseManager<GetInfoAuthenticatorResponse> {

    /**
     * The cmd argument is ignored, and commandValue always reports 4.
     */
    public GetInfoAuthenticator(final byte cmd) {
        super();
    }

    public static GetInfoAuthenticator create() {
        return new GetInfoAuthenticator((byte) 4);
    }

    @Override
    public CTap2ResponseListener<GetInfoAuthenticatorResponse> getResponse() {
        return new GetInfoAuthenticatorResponseListener();
    }

    @Override
    public byte commandValue() {
        return 4;
    }
}
