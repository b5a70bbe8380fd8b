/*
 * Constants for building COSE_Key maps for EC2 P-256 keys as CBOR data models. Positive labels and
 * values use the unsigned integer model and negative ones the negative integer model. Each
 * algorithm carries both its numeric id and a ready-made CBOR value.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

import com.ixdevik.fido2authenticator.fido2.ctap2.model.DataModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.NegativeIntegerModel;
import com.ixdevik.fido2authenticator.fido2.ctap2.model.UnsignedIntegerModel;

/**
 * COSE_Key labels and values (RFC 8152) used for EC2 P-256 keys.
 */
public final class COSEAlgorithmInfo {
    public static final DataModel KTY = new UnsignedIntegerModel(1);
    public static final DataModel ALG = new UnsignedIntegerModel(3);
    /**
     * Labels -1, -2 and -3 stand for the curve and the x and y coordinates of an EC2 key, so they
     * need the negative model.
     */
    public static final DataModel CRV = new NegativeIntegerModel(-1);
    public static final DataModel X = new NegativeIntegerModel(-2);
    public static final DataModel Y = new NegativeIntegerModel(-3);
    public static final DataModel KTY_EC2 = new UnsignedIntegerModel(2);
    public static final DataModel CRV_P256 = new UnsignedIntegerModel(1);

    private COSEAlgorithmInfo() {
    }

    public enum COSEAlgorithm {
        ES256(-7), ECDH_ES_w_HKDF_256(-25);

        public final long value;
        public final DataModel cborLabel;

        /**
         * Both ids are negative, so cborLabel is always a NegativeIntegerModel. An algorithm with
         * a positive id would not fit this constructor.
         */
        COSEAlgorithm(long value) {
            this.value = value;
            this.cborLabel = new NegativeIntegerModel(value);
        }
    }
}
