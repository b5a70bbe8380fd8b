package com.ixdevik.fido2authenticator.fido2.webauthn;

import com.ixdevik.fido2authenticator.fido2.ctap2.PublicKeyCredentialDescriptor;
import com.ixdevik.fido2authenticator.fido2.ctap2.PublicKeyCredentialType;
import com.ixdevik.fido2authenticator.fido2.ctap2.decoder.JavaCborDecoder;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.ByteStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.DataModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.MapModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnicodeStringModel;
import com.ixdevik.fido2authenticator.utils.FidoErrorManager;

import java.io.IOException;
import java.util.List;

/**
 * Reads a public key credential descriptor from CBOR bytes. It takes the first decoded item as a
 * map, reads its text "type" and byte-string "id" fields, and builds the descriptor with no
 * transports. Every failure on the way, whether decoding, a wrong type or a missing field, comes
 * out as the same IOException.
 */
public class CTap2CborPublicKeyCredentialDescriptorParser {

    private static final String K_TYPE = "type";
    private static final String K_ID = "id";

    public PublicKeyCredentialDescriptor parse(byte[] cbor) throws IOException {
        try {
            // Only the first decoded item is used and any further items are ignored. An empty
            // result throws inside the try, so the IOException handler below wraps it again.
            List<DataModel> dataModels = JavaCborDecoder.decode(cbor);
            if (dataModels.size() < 1) {
                throw new IOException(FidoErrorManager.Error.FAILED_TO_PARSE_PUBLIC_KEY_CRED_DESCRIPTOR.getMessage());
            }
            MapModel data = (MapModel) dataModels.get(0);
            String type = ((UnicodeStringModel) data.get(new UnicodeStringModel(K_TYPE))).getUnicodeString();
            byte[] keyId = ((ByteStringModel) data.get(new UnicodeStringModel(K_ID))).getBytes();

            // The third argument is null, so transports are never taken from the CBOR even when
            // the map has them.
            return PublicKeyCredentialDescriptor.create(
                    PublicKeyCredentialType.fromString(type),
                    keyId,
                    null
            );
        } catch (ClassCastException | NullPointerException e) {
            // A map or field of the wrong CBOR type, or a missing field, lands here, so these errors
            // and decode errors surface as the same IOException.
            throw new IOException(FidoErrorManager.Error.FAILED_TO_PARSE_PUBLIC_KEY_CRED_DESCRIPTOR.getMessage(), e);
        } catch (IOException e) {
            // Decoder errors are wrapped with the descriptor-specific message, which keeps one
            // error type for callers.
            throw new IOException(FidoErrorManager.Error.FAILED_TO_PARSE_PUBLIC_KEY_CRED_DESCRIPTOR.getMessage(), e);
        }
    }
}
