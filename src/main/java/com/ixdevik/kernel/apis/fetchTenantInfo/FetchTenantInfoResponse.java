/*
 * Pairs a message with a Tenant and a Community. Every field is null until filled from outside, so
 * callers must check before use.
 */
package com.ixdevik.kernel.apis.fetchTenantInfo;

import androidx.annotation.Keep;

@Keep
public class FetchTenantInfoResponse {
    private String message;
    private Tenant tenant;
    private Community community;

    public Community getCommunity() {
        return community;
    }

    public String getMessage() {
        return message;
    }

    public Tenant getTenant() {
        return tenant;
    }
}
