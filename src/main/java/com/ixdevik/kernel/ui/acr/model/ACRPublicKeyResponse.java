/*
 * Holds an ACR public key response. Gson maps the JSON keys code, tag, api and community onto it
 * through @SerializedName, and it offers read-only getters.
 */
package com.ixdevik.kernel.ui.acr.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ACRPublicKeyResponse {
    @SerializedName("code")
    private final String code;

    @SerializedName("tag")
    private final String tag;

    @SerializedName("api")
    private final String api;

    @SerializedName("community")
    private final String community;

    /**
     * The parameters come in the order tag, community, api, code, not in the order the fields are
     * declared, so callers must pass them by that order.
     */
    public ACRPublicKeyResponse(String tag, String community, String api, String code) {
        this.code = code;
        this.tag = tag;
        this.api = api;
        this.community = community;
    }

    public String getCode() {
        return code;
    }

    public String getTag() {
        return tag;
    }

    public String getApi() {
        return api;
    }

    public String getCommunity() {
        return community;
    }
}
