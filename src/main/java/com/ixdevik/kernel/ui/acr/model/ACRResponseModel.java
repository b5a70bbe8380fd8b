/*
 * Holds the outer layer of the ACR response. data is still encrypted, and ACRWebViewClient
 * decrypts it with publickey to get an ACRResponseDataModel.
 */
package com.ixdevik.kernel.ui.acr.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ACRResponseModel {

    @SerializedName("data")
    private final String data;

    /**
     * The JSON key is the all-lowercase "publickey", and the field and getter use the same
     * spelling.
     */
    @SerializedName("publickey")
    private final String publickey;

    public ACRResponseModel(String data, String publickey) {
        this.data = data;
        this.publickey = publickey;
    }

    public String getData() {
        return data;
    }

    public String getPublickey() {
        return publickey;
    }
}
