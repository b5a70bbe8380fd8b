/*
 * Converts an EC public key between a CBOR COSE map and the 65-byte uncompressed X9.62 form.
 * encodeCOSEAsX962 decodes exactly one CBOR item and checks key type, algorithm, curve and both
 * coordinates, each failure with its own error, before joining the coordinates behind a format
 * byte. encodeX962AsCOSE splits such a buffer and builds the COSE map with the CBOR builder, then
 * encodes it through writeCborDataToBytes.
 */
package com.ixdevik.fido2authenticator.fido2.webauthn;

import android.util.Log;

import com.ixdevik.fido2authenticator.fido2.ctap2.COSEAlgorithmInfo;
import com.ixdevik.fido2authenticator.fido2.ctap2.MajorType;
import com.ixdevik.fido2authenticator.fido2.ctap2.builder.CTap2CborBuilder;
import com.ixdevik.fido2authenticator.fido2.ctap2.decoder.JavaCborDecoder;
import com.ixdevik.fido2authenticator.fido2.ctap2.encoder.JavaCborEncoder;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.ByteStringModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.DataModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.MapModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnsignedIntegerModel;
import com.ixdevik.fido2authenticator.utils.FidoErrorManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class COSEPublicKeyUtils {
    
    /**
     * The leading byte that marks an X9.62 point as uncompressed, checked on input and written on
     * output.
     */
    private static final int K_X962_UNCOMPRESSED = 4;
    
    public static byte[] encodeCOSEAsX962(byte[] cosePublicKey) throws IOException {
        byte[] data = cosePublicKey;
        DataModel pubKey;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            JavaCborDecoder decoder = new JavaCborDecoder(bis);
            pubKey = decoder.decodeNext();
            // A second decodeNext must return null so the input holds a single CBOR item. Its
            // IOException is thrown inside the try, so it is rewrapped as the parsing error with
            // the trailing-data error as cause.
            DataModel noSecond = decoder.decodeNext();
            if (noSecond != null) {
                throw new IOException(FidoErrorManager.Error.UNEXPECTED_TRAILING_CBOR_DATA.getMessage());
            }
        } catch (IOException e) {
            throw new IOException(FidoErrorManager.Error.ERROR_PARSING_CBOR_DATA.getMessage(), e);
        }
        if (pubKey == null || pubKey.getMajorType() != MajorType.MAP) {
            throw new IOException(FidoErrorManager.Error.UNEXPECTED_CBOR_DATA.getMessage());
        }
        Object pubKeyMap = (MapModel) pubKey;
        
        DataModel kty = ((MapModel) pubKeyMap).get(COSEAlgorithmInfo.KTY);
        if (!COSEAlgorithmInfo.KTY_EC2.equals(kty)) {
            throw new IOException(FidoErrorManager.Error.UNEXPECTED_KTY_VALUE.getMessage());
        }
        
        // the X9.62 requires the curve to be P-256 with sha-256 hash so check the corresponding field in the cose key
        DataModel alg = ((MapModel) pubKeyMap).get(new UnsignedIntegerModel(3L));
        // Two algorithm labels pass this check: ES256, which is only logged, and
        // ECDH_ES_w_HKDF_256. Any other value, or a missing one, throws.
        if (COSEAlgorithmInfo.COSEAlgorithm.ES256.cborLabel.equals(alg)) {
            // An ES256 key is accepted here and treated as if the authenticator had returned an ECDH key.
            // Log the unexpected case:
            Log.d("Rare Case", "Received pinAuth algorithm ES256. This is rare, trying to force ECDH_ES_w_HKDF_256 instead");
        } else if (!COSEAlgorithmInfo.COSEAlgorithm.ECDH_ES_w_HKDF_256.cborLabel.equals(alg)) {
            throw new IOException(FidoErrorManager.Error.UNEXPECTED_ALG_VALUE.getMessage());
        }
        DataModel crv = ((MapModel) pubKeyMap).get(COSEAlgorithmInfo.CRV);
        if (!COSEAlgorithmInfo.CRV_P256.equals(crv)) {
            throw new IOException(FidoErrorManager.Error.UNEXPECTED_CRV_VALUE.getMessage());
        }
        DataModel xModel = ((MapModel) pubKeyMap).get(COSEAlgorithmInfo.X);
        if (xModel == null) {
            throw new IOException(FidoErrorManager.Error.MISSING_CBOR_FIELD_X.getMessage());
        }
        if (xModel.getMajorType() != MajorType.BYTE_STRING) {
            throw new IOException(FidoErrorManager.Error.EXPECTED_CBOR_FIELD_TO_BYTE_STRING.getMessage());
        }
        // Each coordinate must be a byte string of exactly 32 bytes. A shorter big-endian value is
        // not padded and is rejected instead.
        byte[] x = ((ByteStringModel) xModel).getBytes();
        if (x.length != 32) {
            throw new IOException(FidoErrorManager.Error.EXPECTED_X_FIELD_TO_32_BYTES.getMessage());
        }
        DataModel yModel = ((MapModel) pubKeyMap).get(COSEAlgorithmInfo.Y);
        if (yModel == null) {
            throw new IOException(FidoErrorManager.Error.MISSING_CBOR_FIELD_Y.getMessage());
        }
        if (yModel.getMajorType() != MajorType.BYTE_STRING) {
            throw new IOException(FidoErrorManager.Error.EXPECTED_Y_FIELD_TO_BYTE_STRING.getMessage());
        }
        byte[] y = ((ByteStringModel) yModel).getBytes();
        if (y.length != 32) {
            throw new IOException(FidoErrorManager.Error.EXPECTED_X_FIELD_TO_32_BYTES.getMessage());
        }
        // The result is 1 + 32 + 32 = 65 bytes: byte 0 is 4, bytes 1 to 32 are x and bytes 33 to
        // 64 are y. For example, x = 0x11 repeated and y = 0x22 repeated give 04 11…11 22…22.
        byte[] x962publicKey = new byte[65];
        x962publicKey[0] = K_X962_UNCOMPRESSED;
        System.arraycopy(x, 0, x962publicKey, 1, 32);
        System.arraycopy(y, 0, x962publicKey, 33, 32);
        return x962publicKey;
    }
    
    public static byte [] encodeX962AsCOSE(byte [] key, COSEAlgorithmInfo.COSEAlgorithm alg) throws IOException {
        // Only the 65-byte uncompressed layout is accepted, so a 33-byte compressed point fails
        // here before the prefix check.
        if (key.length != 65) {
            throw new IOException(FidoErrorManager.Error.INVALID_LENGTH_FOR_PUBLIC_KEY.getMessage());
        }
        if (key[0] != K_X962_UNCOMPRESSED) {
            throw new IOException(FidoErrorManager.Error.PUBLIC_KEY_UNCOMPRESSED_FORMAT.getMessage());
        }
        byte[] x =  Arrays.copyOfRange(key, 1, 33);
        byte[] y =  Arrays.copyOfRange(key, 33, 65);
        CTap2CborBuilder builder = new CTap2CborBuilder();
        // The map carries the same fields that encodeCOSEAsX962 checks, so its output can be read
        // back by that method when alg is one of the two labels it accepts.
        List<DataModel> modelList = ((CTap2CborBuilder) builder
                .addMap()
                .put(COSEAlgorithmInfo.KTY, COSEAlgorithmInfo.KTY_EC2)
                .put(COSEAlgorithmInfo.ALG, alg.cborLabel)
                .put(COSEAlgorithmInfo.CRV, COSEAlgorithmInfo.CRV_P256)
                .put(COSEAlgorithmInfo.X, new ByteStringModel(x))
                .put(COSEAlgorithmInfo.Y, new ByteStringModel(y))
                .end()).build();
        // Any failure while encoding the built model becomes an unchecked IllegalStateException,
        // so this method throws IOException only for a bad input key.
        try {
            return writeCborDataToBytes(modelList);
        } catch (Exception e) {
            // this should not ever happen.
            throw new IllegalStateException(e);
        }
    }
    
    private static byte[] writeCborDataToBytes(List<DataModel> data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        JavaCborEncoder cborEncoder = new JavaCborEncoder(bos);
        cborEncoder.encode(data);
        return bos.toByteArray();
    }
}
