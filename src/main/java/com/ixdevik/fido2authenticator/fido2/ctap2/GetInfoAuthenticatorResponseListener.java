/*
 * Parses the CBOR reply to getInfo into a GetInfoAuthenticatorResponse.
 * fromGetInfoAuthenticatorToBytes reads the first decoded item as a map with unsigned integer keys
 * 1 to 6, which hold versions, extensions, the AAGUID, options, the maximum message size and the
 * PIN/UV protocol list. Each value is converted by a helper: string arrays, integer arrays, or an
 * options map of text keys and booleans. Keys that are absent stay null and are given defaults
 * later, mostly in GetInfoAuthenticatorResponse.create.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

import com.ixdevik.fido2authenticator.fido2.ctap2.decoder.JavaCborDecoder;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.ArrayModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.ByteStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.DataModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.MapModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.SimpleValueModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnicodeStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnsignedIntegerModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetInfoAuthenticatorResponseListener implements CTap2CommandAndResponseManager.CTap2ResponseListener<GetInfoAuthenticatorResponse> {
    /**
     * Option names recognised inside the map under key 4.
     */
    private static final String K_CLIENT_PIN = "clientPin";
    private static final String K_RK = "rk";
    private static final String K_UP = "up";
    private static final String K_UV = "uv";
    private static final String K_PLAT = "plat";

    @Override
    public GetInfoAuthenticatorResponse makeResponse(byte[] responseBytes) throws IOException {
        try {
            // IOExceptions are rewrapped. Cast failures from unexpected CBOR types are not caught
            // here and pass through unchanged.
            return fromGetInfoAuthenticatorToBytes(responseBytes);
        } catch (IOException ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Every element must be an unsigned integer, or a ClassCastException is thrown. Values are cut
     * to int by BigInteger.intValue, and the returned list cannot be modified.
     */
    private static List<Integer> cborArrayToIntegerArray(final ArrayModel cborArray) {
        final List<Integer> result = new ArrayList<>();
        for (DataModel bytesCbor : cborArray.getDataModels()) {
            result.add(((UnsignedIntegerModel) bytesCbor).getBigIntegerValue().intValue());
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Every element must be a text string, or a ClassCastException is thrown; the returned list
     * cannot be modified.
     */
    private static List<String> cborArrayToStringArray(final ArrayModel cborArray) {
        final List<String> result = new ArrayList<>();
        for (DataModel bytesCbor : cborArray.getDataModels()) {
            result.add((((UnicodeStringModel) bytesCbor).getUnicodeString()));
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * An option left out of the map stays null, which differs from an explicit false.
     */
    private CreateAuthenticatorCredential.CreateAuthenticatorCredentialOptions cborMapToCreateAuthenticatorCredentialOptions(final MapModel cborMap) {
        Boolean plat = null;
        Boolean rk = null;
        Boolean clientPin = null;
        Boolean up = null;
        Boolean uv = null;

        for (DataModel cborKey : cborMap.getKeys()) {
            // Keys must be text strings. Unknown names are skipped by the switch, and if a name
            // repeats, the last occurrence wins.
            final UnicodeStringModel cborKeyString = (UnicodeStringModel) cborKey;
            // The check compares references with SimpleValueModel.TRUE, so any value other than
            // that exact object becomes false, including values of other types.
            final boolean value = (cborMap.get(cborKey) == SimpleValueModel.TRUE);
            final String key = cborKeyString.getUnicodeString();

            switch (key) {
                case K_PLAT:
                    plat = value;
                    break;
                case K_RK:
                    rk = value;
                    break;
                case K_CLIENT_PIN:
                    clientPin = value;
                    break;
                case K_UP:
                    up = value;
                    break;
                case K_UV:
                    uv = value;
                    break;
            }
        }

        return CreateAuthenticatorCredential.CreateAuthenticatorCredentialOptions.create(plat, rk, clientPin, up, uv);
    }

    /**
     * Each recognised key sets one local variable. Unknown keys are ignored, and if a key repeats,
     * the later value replaces the earlier one.
     */
    private GetInfoAuthenticatorResponse fromGetInfoAuthenticatorToBytes(byte[] responseBytes) throws IOException {
        List<DataModel> cborDataList = JavaCborDecoder.decode(responseBytes);
        DataModel decodedData = cborDataList.get(0);
        MapModel decodedMap = (MapModel) decodedData;

        List<String> versions = null;
        List<String> extensions = null;
        byte[] aaGuid = null;
        CreateAuthenticatorCredential.CreateAuthenticatorCredentialOptions options = null;
        Integer maxMsgSize = null;
        List<Integer> pinUvAuthProtocols = null;

        for (DataModel cborKey : decodedMap.getKeys()) {
            // Keys must be unsigned integers. intValue truncates a large key, which could then
            // land on one of the cases below.
            final UnsignedIntegerModel cborKeyInteger = (UnsignedIntegerModel) cborKey;
            final int key = cborKeyInteger.getBigIntegerValue().intValue();
            DataModel cborValue = decodedMap.get(cborKey);

            switch (key) {
                case 0x01:
                    versions = cborArrayToStringArray((ArrayModel) cborValue);
                    break;
                case 0x02:
                    extensions = cborArrayToStringArray((ArrayModel) cborValue);
                    break;
                case 3:
                    aaGuid = ((ByteStringModel) cborValue).getBytes();
                    break;
                case 4:
                    options = cborMapToCreateAuthenticatorCredentialOptions((MapModel) cborValue);
                    break;
                case 5:
                    maxMsgSize = ((UnsignedIntegerModel) cborValue).getBigIntegerValue().intValue();
                    break;
                case 6:
                    pinUvAuthProtocols = cborArrayToIntegerArray((ArrayModel) cborValue);
                    break;
            }
        }

        // Missing options are replaced by the two-argument create with nulls, so the response
        // never holds a null options object.
        return GetInfoAuthenticatorResponse.create(versions, extensions, aaGuid, (options != null ? options : CreateAuthenticatorCredential.CreateAuthenticatorCredentialOptions.create(null, null)), maxMsgSize, pinUvAuthProtocols);
    }
}
