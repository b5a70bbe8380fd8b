/*
 * Gathers the SDK's error types. ErrorResponse carries a code, a message and an optional object,
 * and each nested enum pairs a fixed numeric code with a default message. Every enum stores its
 * pair in final fields set by its constructor and exposes only getters, so the constants cannot
 * change at run time. Most enums own one block of six-digit codes, such as 200001 to 200006 for
 * License, while CustomErrors mixes several lengths and blocks. An ErrorResponse can be built
 * straight from a constant's getCode() and getMessage().
 */
package com.ixdevik.blockid.sdk.BIDAPIs.APIManager;

import androidx.annotation.Keep;

@Keep
public class ErrorManager {

    /**
     * Value type that ApiResponseCallback.apiResponse receives alongside the success flag; code
     * and message are fixed at construction, and object is the only field that can be left unset.
     */
    @Keep
    public static class ErrorResponse {
        private final String message;
        private final int code;
        /**
         * Not final because it is set only by the three-argument constructor; after the
         * two-argument one, getObject() returns null, so callers must check for null before using
         * it.
         */
        private String object;

        /**
         * Use this when there is no extra payload; for example, new
         * ErrorResponse(HttpErrors.K_NOT_FOUND.getCode(), HttpErrors.K_NOT_FOUND.getMessage())
         * gives code 404, that message, and a null object.
         */
        public ErrorResponse(int code, String message) {
            this.message = message;
            this.code = code;
        }

        public ErrorResponse(int code, String message, String object) {
            this.message = message;
            this.code = code;
            this.object = object;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getObject() {
            return object;
        }
    }

    /**
     * General SDK errors, not kept in one block: 0 for connectivity, 1001 to 1111 for tenant, user
     * and access issues, 401 to 439 for document and LiveID rules, 100001 to 100009 for passport
     * scanning, 510 to 611 for offline login and restore, 1201 and 1202 for encryption, 412000 to
     * 414001 for LiveID and setup checks, and 120 for reset.
     */
    public enum CustomErrors {
        /**
         * Code 0 is a real error here, so a zero code on an ErrorResponse does not by itself mean
         * that nothing failed.
         */
        K_CONNECTION_ERROR(0, "No internet connection"),
        K_TENANT_REGISTRATION_FAIL(1001, "Tenant registration fail"),
        K_USERID_ALREADY_EXITS(1005, "UserId already exists"),
        /**
         * The message holds a line break, so it spans two lines when it is shown or logged.
         */
        K_SOMETHING_WENT_WRONG(1007, "Something went wrong!\nPlease try again!"),
        K_UNAUTHORIZED_ACCESS(1111, "Unauthorized access"),
        K_LIVE_ID_NOT_MATCH(401, "LiveID did not match"),
        K_LIVEID_DOC_FACE_NOT_MATCH(411, "Your photo on the document does not match with LiveID enrolled on this device."),
        K_DOCUMENT_ALREADY_EXPIRED(415, "The document you are trying to enroll is already expired."),
        K_DOCUMENT_ENROLLED(416, "Document is already enrolled"),

        /**
         * Codes 420 to 439 form a contiguous run, one per required field or enrollment rule, and
         * each appears only once.
         */
        K_NOT_TRUSTED_SESSION_SOURCE(420, "Session Url is not a trusted session source"),
        K_LIVEID_IS_MANDATORY(421, "LiveID is mandatory"),
        K_ID_IS_MANDATORY(422, "Document ID is mandatory"),
        K_TYPE_IS_MANDATORY(423, "Document type is mandatory"),
        K_CATEGORY_IS_MANDATORY(424, "Document category is mandatory"),
        K_PROOFED_IS_MANDATORY(425, "Document proofed by is mandatory"),
        K_LIVE_ID_NOT_UN_ENROLLED(426, "LiveID can't be un-enrolled"),
        K_INVALID_CATEGORY(427, "Document category is invalid"),
        K_DOCUMENT_NOT_EXISTS(428, "Document does not exist"),
        K_FIRSTNAME_IS_MANDATORY(429, "Document firstname is mandatory"),
        K_LASTNAME_IS_MANDATORY(430, "Document lastname is mandatory"),
        K_DOB_IS_MANDATORY(431, "Document date of birth is mandatory."),
        K_DOE_IS_MANDATORY(432, "Document date of expiry is mandatory."),
        K_FACE_IS_MANDATORY(433, "Document face is mandatory"),
        K_IMAGE_IS_MANDATORY(434, "Document image is mandatory"),
        K_LIVEID_ENROLLED(435, "LiveID is already enrolled"),
        K_DOCUMENT_DATA_MIS_MATCH(436, "Your document data doesn't match with enrolled document"),
        K_LIVEID_CANNOT_BE_ENROLLED(437, "LiveID can only be enrolled using setLiveID and registerDocument(with LiveID) methods"),
        K_SSN_IS_MANDATORY(438, "SSN is mandatory"),
        K_REGISTRATION_NOT_ALLOWED(439, "Registration is not allowed during restoration."),

        // passport scanning
        K_PP_ABOUT_TO_EXPIRE(100001, "This document is about to expire."),
        /**
         * The passport block uses 100001, 100002, 100004, 100005 and 100009; the codes in between
         * are not assigned in this enum.
         */
        K_PP_ALREADY_EXPIRED(100002, "Expired passport."),
        K_INVALID_PP_BIO_DATA(100004, "Passport Bio-Data not scanned properly"),
        K_INVALID_PP_E_CHIP_DATA(100005, "Invalid E-Passport Chip Data"),
        K_PP_RFID_TIMEOUT(100009, "E-Passport Chip scan timeout."),

        K_OFFLINE_AUTH_UNSUPPORTED(510, "Unable to login offline with selected account."),
        K_RESTORE_DOCS_FAILED(610, "Account restoration failed."),
        K_RESTORE_LIVE_ID_FAILED(611, "Your LiveID verification failed."),

        // encryption/decryption error
        K_ENCRYPTION(1201, "Something went wrong with encrypting information"),
        K_DECRYPTION(1202, "Something went wrong with decrypting information"),

        // ------------- LiveID Errors ------------------
        K_DOCUMENT_DATA_MANDATORY(412000, "Document data is mandatory"),
        K_DOCUMENT_VERIFICATION_FAILED(412004, "Scanned document verification failed"),
        K_LIVENESS_CHECK_FAILED(412006, "LiveID liveness check failed"),
        K_LIVEID_TOKEN_VALIDATION_FAIL(412007, "LiveID token validation failed"),

        /**
         * Code 120 is three digits and stands apart from the 413001 to 413006 block that follows;
         * it is distinct from the LiveIDSelfie codes, which start at 120001.
         */
        K_SDK_RESET(120, "Reset SDK"),
        K_NULL_ACTIVITY(413001, "Activity object is mandatory"),
        K_USERNAME_IS_MANDATORY(413002, "Username is mandatory"),
        K_TENANT_DNS_IS_MANDATORY(413003, "Tenant DNS is mandatory"),
        K_COMMUNITY_NAME_IS_MANDATORY(413004, "Community name is mandatory"),
        K_CANCELED_PROCESS(413005, "The process is terminated by user"),
        K_SESSION_EXPIRED(413006, "Session has expired"),
        K_SERVICE_URL_NOT_SET(414001, "Document verification service URL is not set for environment")
        ;

        /**
         * Both fields are final and are set once by the constructor; enum constructors are
         * implicitly private, so the constants listed above are the only instances.
         */
        private final int code;
        private final String message;

        CustomErrors(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * LiveIDSelfie uses 120001 to 120004. CANCELED also appears in DocumentScanner (900001) and
     * FIDO2 (300007) with the same text "Canceled", so a cancellation must be told apart by its
     * code or enum type, not by its message.
     */
    public enum LiveIDSelfie {
        CANCELED(120001, "Canceled"),
        WALLETAPI_URL_NOT_SET(120002, "WalletAPI URL is not set for environment"),
        WALLET_RESTORATION_FAILED(120003, "Wallet restoration failed."),
        GENERATE_SESSION_FAILED(120004, "Generate new session for LiveID Selfie failed.")
        ;

        private final int code;
        private final String message;

        LiveIDSelfie(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Face-capture feedback, codes 130001 to 130006. The comma after the last constant is legal
     * Java before the semicolon.
     */
    public enum LiveIDScanningError {
        FACE_IS_NOT_FOUND(130001, "Face is not found."),
        UNABLE_TO_DETECT_EYES(130002, "Unable to detect eyes."),
        UNABLE_TO_DETECT_LIPS(130003, "Unable to detect lips."),
        HEAD_TURNED_TOO_FAR(130004, "Head turned too far."),
        PLEASE_ALIGN_THE_FACE_IN_THE_CENTER(130005, "Please align the face in the center."),
        MULTIPLE_FACES_FOUND(130006, "Multiple faces found."),
        ;

        private final int code;
        private final String message;

        LiveIDScanningError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * A single constant, 110001. FIDO2 has a deprecated constant with the same message but code
     * 3000013, so equal messages do not mean equal codes.
     */
    public enum CaaS {
        GLOBAL_CAAS_URL_NOT_SET(110001, "Global caas URL is not set for environment")
        ;

        private final int code;
        private final String message;

        CaaS(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Document scanning outcomes, codes 900001 to 900003.
     */
    public enum DocumentScanner {
        CANCELED(900001, "Canceled"),
        INVALID_DOC_TYPE(900002, "Invalid document type"),
        TIMEOUT(900003, "Scanning time exceeded")
        ;

        private final int code;
        private final String message;

        DocumentScanner(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Codes 800001 and 800002. FIDO2 also has a SERVICE_URL_NOT_SET constant, with code 300002, so
     * that name has to be qualified by its enum.
     */
    public enum VCs {
        SERVICE_URL_NOT_SET(800001, "VCS service URL is not set for environment"),
        INVALID_VC_DATA(800002, "Invalid VC Data")
        ;

        private final int code;
        private final String message;

        VCs(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Codes 700001 and 700002, for a missing account or an empty account lookup.
     */
    public enum Account {
        INVALID_ACCOUNT(700001, "Account is mandatory"),
        ACCOUNTS_NOT_FOUND(700002, "Accounts not found")
        ;

        private final int code;
        private final String message;

        Account(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * A single constant, 600001.
     */
    public enum KYC {
        KYC_NOT_COMPLETE(600001, "KYC process not complete")
        ;

        private final int code;
        private final String message;

        KYC(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Codes 400001 and 400002, for a non-SCEP account and an unlinked account.
     */
    public enum SCEPAccount {
        INVALID(400001, "Not a SCEP account account"),
        NOT_LINKED(400002, "Account is not linked")
        ;

        private final int code;
        private final String message;

        SCEPAccount(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * FIDO2 codes run from 300001 to 300010 and then go on as seven-digit values from 3000011 to
     * 3000022, so any test by digit count or numeric range has to accept both forms.
     */
    public enum FIDO2 {
        USER_NOT_LINKED(300001, "User is not linked"),
        SERVICE_URL_NOT_SET(300002, "WebAuthN service URL is not set for environment"),
        ATTESTATION_OPTIONS_FAILED(300003, "FIDO2 attestation options failed"),
        ATTESTATION_RESULT_FAILED(300004, "FIDO2 attestation result failed"),
        LINKING_FAILED(300005, "FIDO2 key linking failed"),
        UNLINKING_FAILED(300006, "FIDO2 key unlinking failed"),
        CANCELED(300007, "Canceled"),
        INVALID(300008, "Unable to create credential"),
        INVALID_OBSERVER(300009, "Observer is mandatory"),
        INVALID_USER(300010, "Invalid user name"),
        /**
         * This is the first seven-digit code in the enum; the same form continues to
         * PIN_MANAGEMENT_FAILED at 3000022.
         */
        ASSERTION_OPTIONS_FAILED(3000011, "FIDO2 assertion options failed"),
        ASSERTION_RESULT_FAILED(3000012, "FIDO2 assertion result failed"),
        /**
         * The deprecated constant still compiles and keeps code 3000013, but each use of it raises
         * a deprecation warning.
         */
        @Deprecated GLOBAL_CAAS_URL_NOT_SET(3000013, "Global caas URL is not set for environment"),
        ADMIN_CONSOLE_URL_NOT_SET(3000014, "Admin console URL is not set for global caas"),
        KEY_ALREADY_REGISTERED(3000015, "The security key has already been registered"),
        KEY_NOT_REGISTERED(3000016, "The security key is not registered for the user"),
        DEVICE_AS_FIDO2_KEY_NOT_REGISTERED(3000017, "The device as FIDO2 key is not registered for the user"),
        WEBAUTHN_CHALLENGE_REQUIRED(3000018, "Webauthn challenge is required"),
        ALLOWED_CREDENTIALS_REQUIRED(3000019, "Allowed credentials is required"),
        ALLOWED_CREDENTIALS_NOT_MATCHED(3000020, "Allowed credentials is not matched"),
        SIGNING_CHALLENGE_FAILED(3000021, "Signing challenge failed"),
        PIN_MANAGEMENT_FAILED(3000022, "Pin management failure")
        ;

        private final int code;
        private final String message;

        FIDO2(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * License check failures, codes 200001 to 200006.
     */
    public enum License {
        UNAUTHORIZED(200001, "The license key is not authorized"),
        EXPIRED(200002, "The license key is expired"),
        MODULES_EMPTY(200003, "The license key is not enabled with required modules"),
        MODULE_NOT_ENABLED(200004, "The license key is not enabled for this module"),
        BAD_REQUEST(200005, "Bad request"),
        INVALID(200006, "The license key is invalid")
        ;

        private final int code;
        private final String message;

        License(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * The single code, 404, is the standard HTTP status number for Not Found.
     */
    public enum HttpErrors {
        K_NOT_FOUND(404, "The requested resource is not found")
        ;

        private final int code;
        private final String message;

        HttpErrors(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
