/*
 * Model of an access-code lookup response, with a nested payload that holds the invite email, user
 * id, OTP email and auth type. Only some fields have getters, so type, createdBy, id, ttl,
 * createdTime and status cannot be read from outside.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.accessCode;

import androidx.annotation.Keep;

@Keep
public class GetAccessCodeResponse {

    private String type;
    private String createdBy;
    /**
     * Mapped from the all-lowercase accesscodepayload key, though its getter is named
     * getAccessCodePayload.
     */
    private AccessCodePayload accesscodepayload;
    private String id;
    private String ttl;
    private String communityId;
    private String tenantId;
    private String createdTime;
    private String uuid;
    private String status;
    private String smsServiceNumber;
    /**
     * A primitive, so it reads false whenever no value is set.
     */
    private boolean phoneRequired;

    public AccessCodePayload getAccessCodePayload() {
        return accesscodepayload;
    }

    public String getCommunityId() {
        return communityId;
    }

    public String getSmsServiceNumber() {
        return smsServiceNumber;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isPhoneRequired() {
        return phoneRequired;
    }

    @Keep
    public class AccessCodePayload {
        private String invite_email;
        private String userid;
        private String otp_email;
        private String authType;

        public String getAuthType() {
            return authType;
        }

        public String getInvite_email() {
            return invite_email;
        }

        public String getOtp_email() {
            return otp_email;
        }

        public String getUserid() {
            return userid;
        }
    }

}
