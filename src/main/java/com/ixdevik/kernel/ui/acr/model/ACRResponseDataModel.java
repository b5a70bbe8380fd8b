/*
 * Holds the inner, decrypted layer of the ACR response. ACRWebViewClient fills it with
 * BIDUtil.JSONStringToObject, and that is the only way it gets values, since it has no constructor
 * or setters. Every getter except getIsLinked feeds an argument of BlockIDSDK.addPreLinkedUser.
 */
package com.ixdevik.kernel.ui.acr.model;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.datamodel.BIDAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;

@Keep
public class ACRResponseDataModel {
    private String userId;
    private String scep_hash;
    private String scep_privatekey;
    private String scep_expiry;
    private BIDOrigin origin;
    private BIDAccount account;
    /**
     * isLinked is kept as a string, not a boolean, so callers must compare its text.
     */
    private String isLinked;

    public BIDAccount getAccount() {
        return account;
    }

    public String getIsLinked() {
        return isLinked;
    }

    public BIDOrigin getOrigin() {
        return origin;
    }

    public String getScep_expiry() {
        return scep_expiry;
    }

    public String getScep_hash() {
        return scep_hash;
    }

    public String getScep_privatekey() {
        return scep_privatekey;
    }

    public String getUserId() {
        return userId;
    }
}
