/*
 * Holds a tenant's tag, version, api and community strings; @Keep stops code shrinking from
 * removing or renaming it.
 */
package com.ixdevik.kernel.ui.registerationscreen;

import androidx.annotation.Keep;

@Keep
public class RegisterTenant {

    public String tag;
    public String version;
    public String api;
    public String community;

    public String getTag() {
        return tag;
    }

    public String getVersion() {
        return version;
    }

    public String getApi() {
        return api;
    }

    public String getCommunity() {
        return community;
    }
}
