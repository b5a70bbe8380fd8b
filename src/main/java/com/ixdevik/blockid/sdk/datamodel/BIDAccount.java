/*
 * An account record whose getters return stored identifiers, with a single setter for the OTP
 * seed. getAccountOTP turns that seed into a TOTP code through the shared TotpGenerator instance.
 */
package com.ixdevik.blockid.sdk.datamodel;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.totp.TOTP;
import com.ixdevik.blockid.sdk.totp.TotpGenerator;

@Keep
public class BIDAccount {
    private String uid;
    private String username;
    private String dguid;
    private String authModuleId;
    private String urn;
    private String communityId;
    private String tenantId;
    private String source;
    /**
     * The seed for time-based codes. Among the shown methods, only setOtpSeed assigns it.
     */
    private String otpSeed;


    /**
     * Returns null when the seed is null or empty, so callers must check the result before reading
     * a code from it.
     */
    public TOTP getAccountOTP() {
        if (!TextUtils.isEmpty(otpSeed)) {
            return TotpGenerator.getInstance().generateOtp(otpSeed);
        }
        return null;
    }


    public String getAuthModuleId() {
        return authModuleId;
    }

    public String getCommunityId() {
        return communityId;
    }

    public String getDguid() {
        return dguid;
    }

    public String getSource() {
        return source;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getUid() {
        return uid;
    }

    public String getUrn() {
        return urn;
    }

    public String getUsername() {
        return username;
    }

    public void setOtpSeed(String otpSeed) {
        this.otpSeed = otpSeed;
    }
}
