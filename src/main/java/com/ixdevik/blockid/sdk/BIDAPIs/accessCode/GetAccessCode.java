/*
 * Model whose data and publicKey values map from JSON keys of the same names and are exposed only
 * through getters.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.accessCode;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class GetAccessCode {

    @SerializedName("data")
    private String data;

    @SerializedName("publicKey")
    private String publicKey;

    public String getData() {
        return data;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
