/*
 * A tenant descriptor built from tag, community and DNS. community and dns are fixed at
 * construction, while the tag, tenant id and community id can be set later.
 */
package com.ixdevik.blockid.sdk.datamodel;

import androidx.annotation.Keep;

@Keep
public class BIDTenant {
    private String tenantTag;
    private final String community;
    private final String dns;
    /**
     * Null until setTenantId and setCommunityId are called, because the constructor does not take
     * them.
     */
    private String tenantId;
    private String communityId;

    public BIDTenant(String tenantTag, String community, String dns) {
        this.tenantTag = tenantTag;
        this.community = community;
        this.dns = dns;
    }

    public String getCommunity() {
        return community;
    }

    public String getCommunityId() {
        return communityId;
    }

    public String getDns() {
        return dns;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantTag() {
        return tenantTag;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setTenantTag(String tenantTag) {
        this.tenantTag = tenantTag;
    }
}
