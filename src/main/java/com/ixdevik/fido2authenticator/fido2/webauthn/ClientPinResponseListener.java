package com.ixdevik.fido2authenticator.fido2.webauthn;

import com.ixdevik.fido2authenticator.fido2.ctap2.CTap2CommandAndResponseManager;
import com.ixdevik.fido2authenticator.fido2.ctap2.decoder.JavaCborDecoder;
import com.ixdevik.fido2authenticator.fido2.ctap2.encoder.JavaCborEncoder;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.ByteStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.DataModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.MapModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnsignedIntegerModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Turns a client PIN reply payload into a ClientPinResponse. It decodes the CBOR, takes the first
 * item as a map, re-encodes the map under key 1 into bytes, and reads the byte string under key 2
 * and the unsigned integer under key 3. A wrongly typed field raises a ClassCastException, which
 * is not caught here.
 */
public class ClientPinResponseListener implements CTap2CommandAndResponseManager.CTap2ResponseListener<ClientPinResponse> {
    
    
    
    /**
     * Encodes one CBOR item on its own, so the key agreement map is returned as a complete CBOR
     * encoding.
     */
    private static byte[] writeCborDataToBytes(DataModel data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        JavaCborEncoder cborEncoder = new JavaCborEncoder(bos);
        cborEncoder.encode(data);
        return bos.toByteArray();
    }
    
    @Override
    public ClientPinResponse makeResponse(byte[] payload) throws IOException {
        try {
            List<DataModel> cborResponse = JavaCborDecoder.decode(payload);
            MapModel response = (MapModel) cborResponse.get(0);
            // get the keyAgreement field as byte[] key
            MapModel mapKeyAgreement = (MapModel) response.get(
                    new UnsignedIntegerModel(0x01));
            // The key agreement is kept as encoded CBOR bytes and not as a model, which is the
            // input form encodeCOSEAsX962 decodes.
            byte[] keyAgreement = writeCborDataToBytes(mapKeyAgreement);
            // get pinToken and retries
            ByteStringModel pinTokenModel = (ByteStringModel) response.get(
                    new UnsignedIntegerModel(0x02));
            UnsignedIntegerModel retriesModel = (UnsignedIntegerModel) response.get(
                    new UnsignedIntegerModel(0x03));
            // The PIN token and retry count are optional: an absent key gives null. The retry
            // count comes from the BigInteger value, narrowed with intValue.
            return ClientPinResponse.create(
                    keyAgreement,
                    pinTokenModel != null ? pinTokenModel.getBytes() : null,
                    retriesModel != null ? retriesModel.getBigIntegerValue().intValue() : null
            );
        } catch (IOException e) {
            // The IOException is wrapped once more, so callers see the decoder error as its cause.
            throw new IOException(e);
        }
    }
}
