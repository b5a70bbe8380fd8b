package com.ixdevik.fido2authenticator.iso7816;

import java.util.Arrays;

/**
 * ISO 7816-4 response APDU: response data followed by the two status bytes SW1 SW2.
 */
public class APDUResponse {

    public static final int K_SW_SUCCESS = 0x9000;

    private final byte[] nfcData;
    private final int sw;

    public APDUResponse(byte[] nfcData, int sw) {
        this.nfcData = nfcData;
        this.sw = sw;
    }

    /**
     * Splits raw bytes read from the card; fewer than two bytes is not a response.
     */
    public static APDUResponse create(byte[] bytes) {
        if (bytes == null || bytes.length < 2) {
            throw new IllegalArgumentException("APDU response must hold at least the status word");
        }
        int sw = ((bytes[bytes.length - 2] & 0xFF) << 8) | (bytes[bytes.length - 1] & 0xFF);
        return new APDUResponse(Arrays.copyOf(bytes, bytes.length - 2), sw);
    }

    public byte[] getNFCData() {
        return nfcData;
    }

    public int getSw() {
        return sw;
    }

    public int getSw1() {
        return sw >> 8;
    }

    public int getSw2() {
        return sw & 0xFF;
    }

    public boolean isSuccess() {
        return sw == K_SW_SUCCESS;
    }
}
