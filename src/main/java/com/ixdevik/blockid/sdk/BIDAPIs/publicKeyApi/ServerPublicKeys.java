/*
 * Holds the server key reply as mapped by Gson. Each field is bound to its JSON key through
 * @SerializedName and exposed only through getters, so values come only from deserialization.
 * SCEPCertificateManager reads getPublicKey from it, and PublicKeyAPIs passes getMessage on as the
 * callback message.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ServerPublicKeys {

    @SerializedName("message")
    private String message;

    @SerializedName("publicKey")
    private String publicKey;

    @SerializedName("otpSeed")
    private String otpSeed;

    @SerializedName("authBroker")
    private AuthBroker authBroker;

    public String getMessage() {
        return message;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getOtpSeed() {
        return otpSeed;
    }

    public AuthBroker getAuthBroker() {
        return authBroker;
    }

    /**
     * Nested auth broker entry with its own publicKey, id and type, mapped the same way. Being
     * static, it needs no enclosing ServerPublicKeys instance.
     */
    @Keep
    public static class AuthBroker {

        @SerializedName("publicKey")
        private String publicKey;

        @SerializedName("id")
        private String id;

        @SerializedName("type")
        private String type;

        public String getPublicKey() {
            return publicKey;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }
    }
}
