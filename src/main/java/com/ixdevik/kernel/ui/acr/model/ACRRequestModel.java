/*
 * Pairs a data string with a public key in an immutable request object that has no getters.
 */
package com.ixdevik.kernel.ui.acr.model;

import androidx.annotation.Keep;

@Keep
public class ACRRequestModel {

    private final String data;
    private final String publicKey;

    public ACRRequestModel(String data, String publicKey) {
        this.data = data;
        this.publicKey = publicKey;
    }
}
