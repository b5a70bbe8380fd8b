/*
 * Caller input for createAccessCode, which copies it into the request; emailID becomes emailTo,
 * and type and version must be non-null.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.accessCode;

import androidx.annotation.Keep;

@Keep
public class CreateAccessCodePayload {
    public String emailSubject;
    public String emailID;
    public String emailTemplate;
    public AccessCodeType type;
    public Version version;
    public String userId;
    public String uid;
    public String authModuleId;
    public String authType;
    public String createdby;
    public long ttl_seconds;
}
