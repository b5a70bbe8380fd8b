/*
 * Holds a generated code and the seconds left in its time step; they start as an empty string and
 * zero until the setters fill them.
 */
package com.ixdevik.blockid.sdk.totp;

import androidx.annotation.Keep;

@Keep
public class TOTP {
    private String mOTP = "";
    private long mRemainingSecs = 0;

    public String getOTP() {
        return mOTP;
    }

    public long getRemainingSecs() {
        return mRemainingSecs;
    }

    public void setOTP(String otp) {
        this.mOTP = otp;
    }

    public void setRemainingSecond(long secs) {
        this.mRemainingSecs = secs;
    }
}
