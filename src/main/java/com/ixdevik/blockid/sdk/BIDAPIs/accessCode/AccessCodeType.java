/*
 * Kinds of access code; createAccessCode sends the chosen constant's string as the request's type
 * field.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.accessCode;

import androidx.annotation.Keep;

@Keep
public enum AccessCodeType {

    USER_INVITATION("user_invitation"),
    EMAIL_VERIFICATION("verification_link");

    private final String type;

    AccessCodeType(String type) {
        this.type = type;
    }

    public String getAccessCodeType() {
        return type;
    }
}
