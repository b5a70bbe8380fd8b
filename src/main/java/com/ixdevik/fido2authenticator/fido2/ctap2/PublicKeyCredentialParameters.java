/*
 * Pairs a credential type with a COSE algorithm id. The encoder writes each pair as an alg/type
 * map, with negative ids as CBOR negative integers.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

import java.util.Collections;
import java.util.List;

/**
 * One accepted credential type and COSE algorithm of a makeCredential request.
 */
public class PublicKeyCredentialParameters {
    /**
     * -7 is the COSE id for ES256, the same value as COSEAlgorithm.ES256.
     */
    private static final long K_ES256 = -7;

    private final PublicKeyCredentialType type;
    private final long alg;

    public PublicKeyCredentialParameters(PublicKeyCredentialType type, long alg) {
        this.type = type;
        this.alg = alg;
    }

    public static PublicKeyCredentialParameters create(PublicKeyCredentialType type, long alg) {
        return new PublicKeyCredentialParameters(type, alg);
    }

    /**
     * A list holding only public-key with ES256 (-7).
     */
    public static List<PublicKeyCredentialParameters> createDefaultEs256List() {
        // singletonList is immutable, so callers cannot add further algorithms to the returned
        // list.
        return Collections.singletonList(create(PublicKeyCredentialType.PUBLIC_KEY, K_ES256));
    }

    public PublicKeyCredentialType type() {
        return type;
    }

    public long alg() {
        return alg;
    }
}
