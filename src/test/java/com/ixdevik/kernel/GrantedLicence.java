/*
 * Robolectric shadow for LicenseManager: tests that register it get a licence fetch that succeeds
 * at once, without a network call.
 */
package com.ixdevik.kernel;

import android.content.Context;

import app.license.LicenseManager;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.datamodel.BIDLicense;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The licence step answered as a granted licence would be (the stand-in itself always refuses). */
@Implements(LicenseManager.class)
public class GrantedLicence {
    /**
     * Calls back on the calling thread with success and a parsed licence that is authorized and
     * lists only mod_pin and mod_misc.
     */
    @Implementation
    protected void fetchLicense(Context context, BIDTenant tenant, APIKeyPair keyPair, ApiResponseCallback<BIDLicense> callback) {
        callback.apiResponse(true, null, null, BIDUtil.JSONStringToObject(
                "{\"isAuthorized\":true,\"expiry\":\"2099-01-01T00:00:00.000Z\",\"modules\":{\"mod_pin\":true,\"mod_misc\":true}}", BIDLicense.class));
    }
}
