/*
 * Read-only model of an access-code redemption result: the account, the SCEP expiry, hash and
 * private key, the origin, the link flag and the user id. With no setters and no constructor, the
 * fields can only be filled by reflection, such as JSON deserialization, which @Keep protects from
 * renaming.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.accessCode;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.datamodel.BIDAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;

@Keep
public class AccessCodeRedeemResponse {
    private BIDAccount account;
    private String scep_expiry, scep_hash, scep_privatekey;
    private BIDOrigin origin;
    private String isLinked;
    private String userId;

    public BIDAccount getAccount() {
        return account;
    }

    public String getScepExpiry() {
        return scep_expiry;
    }

    public String getScep_hash() {
        return scep_hash;
    }

    public String getScep_privatekey() {
        return scep_privatekey;
    }

    public BIDOrigin getOrigin() {
        return origin;
    }

    public String getIsLinked() {
        return isLinked;
    }

    public String getUserId() {
        return userId;
    }
}
