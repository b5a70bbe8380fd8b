/*
 * Keeps one lazily created LicenseManager and starts the license check chain. fetchLicense looks
 * up the tenant's service directory by its DNS. A ResponseForwarder then runs the public key
 * lookup and the license request, and the result reaches the given callback.
 */
package app.license;

import android.content.Context;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.datamodel.BIDLicense;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;

public final
class LicenseManager {
    public static LicenseManager instance;

    public static LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    public final void fetchLicense(final Context context, final BIDTenant tenant, final APIKeyPair keyPair, final ApiResponseCallback<BIDLicense> apiResponseCallback) {
        CaaSAPIs.getInstance().fetchSD(tenant.getDns(), new ResponseForwarder(this, keyPair, context, tenant, apiResponseCallback));
    }
}
