/*
 * Result of createAccessCode: the generated link and code, plus an email result whose Object-typed
 * fields hold whatever JSON value arrives.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.accessCode;

import androidx.annotation.Keep;

@Keep
public class CreateAccessCodeResponse {

    public String link;
    public String code;
    public EmailResult emailResult;
    @Keep
    public class EmailResult {
        public boolean status;
        public int statusCode;
        public Object gatewayName;
        public String resultId;
        public String message;
        public int ts;
        public Object error;
        public String messageId;
        public Object gatewayId;
    }
}
