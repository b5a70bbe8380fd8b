/*
 * Holds one static BIDTenant, created once during class initialization from three values returned
 * by StringLookup.get.
 */
package app.push;

import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

import strings.StringLookup;

public final class TenantConfig {

    public static final BIDTenant tenant;

    static {
        StringLookup.get((-141118819386987L));
        tenant = new BIDTenant(StringLookup.get((-141277733176939L)), StringLookup.get((-141243373438571L)), StringLookup.get((-141209013700203L)));
    }
}
