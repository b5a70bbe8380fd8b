package com.ixdevik.blockid.sdk.BIDAPIs.accessCode;

import androidx.annotation.Keep;

@Keep
public enum Version {

    /**
     * These strings are what the create request sends as its version; ATHENA's is also the source
     * name of accounts that come from that directory.
     */
    DEFAULT("default"),
    ATHENA("athena");

    private final String versionName;

    Version(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }
}
