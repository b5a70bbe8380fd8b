/*
 * Holds the metadata of an authentication request. It covers the consent type, the requesting
 * application, network details, location, user agent, a WebAuthn challenge, title, message and
 * challenge options. getConsentTypeEnum turns the raw consentType string into a ConsentType.
 */
package com.ixdevik.kernel.ui.addaccount;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Locale;

@Keep
public class AuthRequestMetadata {
    public String consentType;
    public Application application;
    public Network network;
    public Location location;
    public UserAgent user_agent;
    public WebauthnChallenge webauthn_challenge;
    public String title;
    public String message;
    public ArrayList<String> challengeOptions;

    public ConsentType getConsentTypeEnum() {
        return ConsentType.fromString(consentType);
    }

    @Keep
    public enum ConsentType{
        EXPLICIT,
        IMPLICIT;

        /**
         * A null or empty string gives EXPLICIT. Matching ignores case, so "IMPLICIT" or
         * "Implicit" gives IMPLICIT. Any other text, such as "none", also gives EXPLICIT.
         */
        public static ConsentType fromString(String consentType) {
            if(TextUtils.isEmpty(consentType))
                return EXPLICIT;

            // Locale.ROOT keeps lowercasing independent of the device language, so "IMPLICIT"
            // cannot turn into a dotless-i form under a Turkish locale.
            switch (consentType.toLowerCase(Locale.ROOT)) {
                case "implicit":
                    return ConsentType.IMPLICIT;
                case "explicit":
                default:
                    return ConsentType.EXPLICIT;
            }
        }
    }

    @Keep
    public class Application {
        public String type;
        public String name;
        public String logo;
    }

    @Keep
    public class Network {
        public String isp_name;
        public boolean is_vpn;
        public String ipAddress;
    }

    @Keep
    public class Location {
        public double latitude;
        public double longitude;
        public String city; //City of Request place
        public String country; //Country of the Request place
        public String region;
    }

    @Keep
    public class UserAgent {
        public String raw;
    }

    /**
     * This is the only nested class that is static. Its private constructor means outside code
     * cannot create it with new, so it is filled by reflection.
     */
    @Keep
    public static class AllowCredential {
        public String id;
        public String type;

        private AllowCredential() {}
    }

    @Keep
    public class WebauthnChallenge {
        public String challenge;
        public long timeout;
        public String userVerification;
        public ArrayList<AllowCredential> allowCredentials;
        public String rpId;
        public String status;
        public String errorMessage;
    }
}
