package com.ixdevik.kernel.apis.fetchTenantInfo;

import androidx.annotation.Keep;

/**
 * The "tenant" object of the tenant-info response. Unset fields stay null or false.
 */
@Keep
public class Tenant {

    private String id;
    private String tag;
    private String name;
    private String dns;
    private boolean displayTenantInfoForPersona;

    public String getDns() {
        return dns;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public boolean isDisplayTenantInfoForPersona() {
        return displayTenantInfoForPersona;
    }
}
