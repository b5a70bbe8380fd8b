/*
 * Subclasses Gson's TypeToken to capture ArrayList<TenantInfo>, so setupAccountList can decode
 * stored tenant JSON into typed entries.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import com.google.gson.reflect.TypeToken;
import com.ixdevik.kernel.apis.fetchTenantInfo.TenantInfo;

import java.util.ArrayList;

class TenantInfoListToken extends TypeToken<ArrayList<TenantInfo>> {
    final AccountOTPActivity activity;

    public TenantInfoListToken(AccountOTPActivity activity) {
        this.activity = activity;
    }
}
