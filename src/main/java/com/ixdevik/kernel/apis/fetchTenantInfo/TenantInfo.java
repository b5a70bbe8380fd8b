/*
 * Holds one tenant with its display name, mobile logo and a flag for showing tenant details on a
 * persona, plus one list shared by all instances. Only the four-argument constructor sets the
 * fields; the no-argument constructor leaves them null and false.
 */
package com.ixdevik.kernel.apis.fetchTenantInfo;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

import java.util.List;

@Keep
public class TenantInfo {
    /**
     * Static, so the last setTenantInfoList call wins for every instance, and the stored reference
     * is the caller's own list.
     */
    private static List<TenantInfo> mTenantInfoList;
    private BIDTenant bidTenant;

    private boolean displayTenantInfoForPersona;

    private String mobileLogo;

    private String tenantName;

    public TenantInfo() {
    }

    public TenantInfo(BIDTenant bidTenant, boolean displayTenantInfoForPersona, String mobileLogo, String tenantName) {
        this.bidTenant = bidTenant;
        this.displayTenantInfoForPersona = displayTenantInfoForPersona;
        this.mobileLogo = mobileLogo;
        this.tenantName = tenantName;
    }

    public static void setTenantInfoList(List<TenantInfo> tenantInfoList) {
        mTenantInfoList = tenantInfoList;
    }

    public BIDTenant getBidTenant() {
        return bidTenant;
    }

    public String getMobileLogo() {
        return mobileLogo;
    }

    /**
     * An instance method that reads the static list; it returns null until setTenantInfoList has
     * run.
     */
    public List<TenantInfo> getTenantInfoList() {
        return mTenantInfoList;
    }

    public String getTenantName() {
        return tenantName;
    }

    public boolean isDisplayTenantInfoForPersona() {
        return displayTenantInfoForPersona;
    }
}
