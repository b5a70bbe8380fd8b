/*
 * Builds a CreateAuthenticatorCredentialResponse from the raw bytes an authenticator returns for a
 * make-credential command. makeResponse decodes the bytes as CBOR and reads the first item as a
 * map keyed by unsigned integers: 1 holds the format string, 2 the authenticator data, and 3 a
 * value that is re-encoded back to CBOR bytes. It then adds the client data JSON taken from the
 * request object given at construction. Both the response and the request supply data, so one
 * listener belongs to one request.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

import com.ixdevik.fido2authenticator.fido2.ctap2.decoder.JavaCborDecoder;
import com.ixdevik.fido2authenticator.fido2.ctap2.encoder.JavaCborEncoder;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.ByteStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.DataModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.MapModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnicodeStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnsignedIntegerModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CreateAuthenticatorCredentialResponseListener implements CTap2CommandAndResponseManager.CTap2ResponseListener<CreateAuthenticatorCredentialResponse> {

    /**
     * Request whose client data JSON is attached to every response built here.
     */
    private final CreateAuthenticatorCredential mCreateAuthenticatorCredential;

    public CreateAuthenticatorCredentialResponseListener(CreateAuthenticatorCredential createAuthenticatorCredential) {
        mCreateAuthenticatorCredential = createAuthenticatorCredential;
    }

    @Override
    public CreateAuthenticatorCredentialResponse makeResponse(byte[] responseBytes) throws IOException {
        try {

            // Only the first decoded CBOR item is used, and it must be a map.
            MapModel cborDataList = (MapModel) JavaCborDecoder.decode(responseBytes).get(0);
            UnicodeStringModel cborFormat = (UnicodeStringModel) cborDataList.get(new UnsignedIntegerModel(1L));
            ByteStringModel authData = (ByteStringModel) cborDataList.get(new UnsignedIntegerModel(2L));
            DataModel cborData = cborDataList.get(new UnsignedIntegerModel(3L));

            byte[] authenticData = authData.getBytes();
            // The value under key 3 stays in CBOR form by re-encoding it, whatever its major type,
            // so callers receive it as bytes.
            byte[] encodedCreateAuthenticatorCredentialResponse = writeCborDataToBytes(cborData);
            // The client data comes from the request, not from the authenticator's reply.
            byte[] clientData = mCreateAuthenticatorCredential.getClientDataJson().getBytes();

            return CreateAuthenticatorCredentialResponse.create(cborFormat.getUnicodeString(), authenticData, encodedCreateAuthenticatorCredentialResponse, clientData);
        } catch (IOException ex) {
            // The failure is rewrapped, so callers get a new IOException whose cause is the
            // original.
            throw new IOException(ex);
        }
    }

    /**
     * Encodes one data model into a fresh byte array. The assertion listener also uses this helper
     * to turn its credential value back into bytes.
     */
    public static byte[] writeCborDataToBytes(DataModel dataModel) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        new JavaCborEncoder(byteArrayOutputStream).encode(dataModel);
        return byteArrayOutputStream.toByteArray();
    }
}
