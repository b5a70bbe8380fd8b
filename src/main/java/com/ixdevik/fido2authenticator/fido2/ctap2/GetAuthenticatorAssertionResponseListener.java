/*
 * Builds a GetAuthenticatorAssertionResponse from the CBOR reply to a get-assertion command.
 * makeResponse decodes the first CBOR item and passes it to readGetAuthenticatorAssertionResponse.
 * That method reads integer keys 1 to 5 from the map and, through readPublicKeyCredentialUser,
 * turns the user map under key 4 into a PublicKeyCredentialUser. The client data JSON comes from
 * the request given at construction. Cast errors and IOExceptions both come out as one IOException
 * carrying the incorrect-class message.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

import com.ixdevik.fido2authenticator.fido2.ctap2.decoder.JavaCborDecoder;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.ByteStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.DataModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.MapModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnicodeStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnsignedIntegerModel;
import com.ixdevik.fido2authenticator.utils.FidoErrorManager;

import java.io.IOException;

public class GetAuthenticatorAssertionResponseListener implements CTap2CommandAndResponseManager.CTap2ResponseListener<GetAuthenticatorAssertionResponse> {

    /**
     * Text keys of the user entity map read by readPublicKeyCredentialUser.
     */
    private static final String K_ID = "id";
    private static final String K_NAME = "name";
    private static final String K_DISPLAY_NAME = "displayName";
    private static final String K_ICON = "icon";
    private final GetAuthenticatorAssertion mGetAuthenticatorAssertion;

    public GetAuthenticatorAssertionResponseListener(GetAuthenticatorAssertion mGetAuthenticatorAssertion) {
        this.mGetAuthenticatorAssertion = mGetAuthenticatorAssertion;
    }

    /**
     * Key 1 is the credential, 2 the authenticator data, 3 the signature, 4 the user map and 5 the
     * credential count. Keys 1, 4 and 5 are null-checked before use, while the values for 2 and 3
     * are dereferenced directly at the end.
     */
    private GetAuthenticatorAssertionResponse readGetAuthenticatorAssertionResponse(DataModel cborCommandWithData) throws IOException {
        final MapModel cmd = (MapModel) cborCommandWithData;
        final ByteStringModel signature = (ByteStringModel) cmd.get(new UnsignedIntegerModel(3L));
        final DataModel dataModel = cmd.get(new UnsignedIntegerModel(1L));
        final ByteStringModel authData = (ByteStringModel) cmd.get(new UnsignedIntegerModel(2L));
        final DataModel publicKeyCredentialUserCbor = cmd.get(new UnsignedIntegerModel(4L));
        final UnsignedIntegerModel numberOfCredentialsCbor = (UnsignedIntegerModel) cmd.get(new UnsignedIntegerModel(5L));
        final PublicKeyCredentialUser publicKeyCredentialUser = readPublicKeyCredentialUser(publicKeyCredentialUserCbor);
        // The credential is handed on as CBOR bytes rather than as a decoded map.
        final byte[] credential = dataModel != null ? CreateAuthenticatorCredentialResponseListener.writeCborDataToBytes(dataModel) : null;
        // BigInteger.intValue keeps only the low 32 bits, so a count above Integer.MAX_VALUE would
        // wrap.
        final Integer numberOfCredentials = numberOfCredentialsCbor != null ? Integer.valueOf(numberOfCredentialsCbor.getBigIntegerValue().intValue()) : null;
        return GetAuthenticatorAssertionResponse.create(credential, authData.getBytes(), signature.getBytes(), publicKeyCredentialUser, numberOfCredentials, mGetAuthenticatorAssertion.getClientDataJson().getBytes());
    }

    /**
     * Returns null when there is no user map. Any other type throws an IOException whose message
     * ends with the major type found.
     */
    private PublicKeyCredentialUser readPublicKeyCredentialUser(DataModel cborMap) throws IOException {
        if (cborMap == null) {
            return null;
        }

        if (cborMap.getMajorType() != MajorType.MAP) {
            throw new IOException(FidoErrorManager.Error.UNEXPECTED_MAJOR_TYPE.getMessage() + cborMap.getMajorType());
        }

        final MapModel cmd = (MapModel) cborMap;
        // The id is dereferenced without a null check. Name, display name and icon become null
        // when they are absent.
        final ByteStringModel id = (ByteStringModel) cmd.get(new UnicodeStringModel(K_ID));
        final UnicodeStringModel name = (UnicodeStringModel) cmd.get(new UnicodeStringModel(K_NAME));
        final UnicodeStringModel displayName = (UnicodeStringModel) cmd.get(new UnicodeStringModel(K_DISPLAY_NAME));
        final UnicodeStringModel icon = (UnicodeStringModel) cmd.get(new UnicodeStringModel(K_ICON));
        return PublicKeyCredentialUser.create(id.getBytes(),
                name != null ? name.getUnicodeString() : null,
                displayName != null ? displayName.getUnicodeString() : null,
                icon != null ? icon.getUnicodeString() : null);
    }

    @Override
    public GetAuthenticatorAssertionResponse makeResponse(byte[] responseBytes) throws IOException {
        try {
            // A non-map item fails with a ClassCastException in
            // readGetAuthenticatorAssertionResponse, which the catch below turns into an
            // IOException.
            final DataModel cborCommandWithData = (DataModel) JavaCborDecoder.decode(responseBytes).get(0);
            return readGetAuthenticatorAssertionResponse(cborCommandWithData);
        } catch (IOException | ClassCastException ex) {
            // IOExceptions from readPublicKeyCredentialUser are also rewrapped here, so their own
            // message survives only as the cause.
            throw new IOException(FidoErrorManager.Error.RECEIVED_INCORRECT_CLASS.getMessage(), ex);
        }
    }
}
