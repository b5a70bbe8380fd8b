/*
 * Read-only holder for a community's id, name, logo, mobile logo, public key and tenant id.
 * Nothing in the class assigns the fields, so each getter returns null until the object is filled
 * from outside.
 */
package com.ixdevik.kernel.apis.fetchTenantInfo;

import androidx.annotation.Keep;

@Keep
public class Community {
    private String id;
    private String logo;
    private String mobileLogo;
    private String name;
    private String publicKey;
    private String tenantid;

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getMobileLogo() {
        return mobileLogo;
    }

    public String getName() {
        return name;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getTenantid() {
        return tenantid;
    }
}
