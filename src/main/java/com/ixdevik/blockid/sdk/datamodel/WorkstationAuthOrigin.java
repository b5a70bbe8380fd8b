/*
 * An immutable workstation origin whose api, tag, community, publicKey and scopes are fixed in the
 * constructor. BIDLinkedAccount.ifOfflineAuthSupported requires all five to be non-empty.
 */
package com.ixdevik.blockid.sdk.datamodel;

import androidx.annotation.Keep;

@Keep
public class WorkstationAuthOrigin {
    private final String api;
    private final String tag;
    private final String community;
    private final String publicKey;
    /**
     * Held as one string, so emptiness is the only test BIDLinkedAccount applies to it.
     */
    private final String scopes;

    public WorkstationAuthOrigin(String api, String tag, String community, String publicKey,
                                 String scopes) {
        this.api = api;
        this.tag = tag;
        this.community = community;
        this.publicKey = publicKey;
        this.scopes = scopes;
    }

    public String getApi() {
        return api;
    }

    public String getCommunity() {
        return community;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getScopes() {
        return scopes;
    }

    public String getTag() {
        return tag;
    }
}
