/*
 * Request body holding a data string plus an optional push id, provider and OS.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.APIManager;

import androidx.annotation.Keep;

@Keep
public class ECDSAAPIDataRequest {
    public String data;
    public String pushid;
    public String os;
    public String provider;

    public ECDSAAPIDataRequest(String data) {
        this.data = data;
    }

    /**
     * Argument order is data, pushid, provider, os, unlike the field order; swapping the last two
     * sets the wrong fields.
     */
    public ECDSAAPIDataRequest(String data, String pushid, String provider, String os) {
        this.data = data;
        this.pushid = pushid;
        this.os = os;
        this.provider = provider;
    }
}
