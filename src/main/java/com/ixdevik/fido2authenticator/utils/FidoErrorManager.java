/*
 * Defines the FIDO2 authenticator's error catalogue and a small holder for error replies. Each
 * Error constant pairs a numeric code with a user-facing message. getEnumFromErrorMessage turns a
 * constant's name back into the constant, and gives null instead of an exception when the name is
 * unknown. FidoAuthnErrorResponse carries a code and a message, so a caller can fill it from an
 * Error's getCode and getMessage, or pass only a message. Nothing here holds shared mutable state.
 */
package com.ixdevik.fido2authenticator.utils;

public class FidoErrorManager {

    /**
     * Looks up by constant name through Enum.valueOf, not by message text. For example,
     * "NFC_DISABLED" yields NFC_DISABLED, while "Please, turn on the NFC" matches nothing. The
     * match is exact and case-sensitive.
     */
    public static Error getEnumFromErrorMessage(String message) {

        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // a null one. Both are caught, so the method returns null, and callers must check for null
        // before calling getCode or getMessage.
        try {
            return Error.valueOf(message);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Plain value holder for an error reply. It has no setters, so its contents are fixed once
     * constructed.
     */
    public static class FidoAuthnErrorResponse {

        private final String message;
        /**
         * Not final because the message-only constructor leaves it unassigned. In that case
         * getCode returns Java's default of 0, a value no Error constant uses.
         */
        private int code;

        public FidoAuthnErrorResponse(int code, String message) {
            this.message = message;
            this.code = code;
        }

        /**
         * For messages with no catalogue code; the code stays 0.
         */
        public FidoAuthnErrorResponse(String message) {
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
     * Codes run in order from 300101 to 300179, one per constant with none repeated, so a code
     * identifies exactly one constant. A new constant should take the next free number to keep
     * that true.
     */
    public enum Error {

        INVALID_LENGTH_FOR_PUBLIC_KEY(300101, "Invalid length for X9.62 public key!"),
        PUBLIC_KEY_UNCOMPRESSED_FORMAT(300102, "X9.62 public key must be uncompressed format!"),
        SIGNATURE_LENGTH_MUST_BE_71_TO_71(300103, "Signature length must be 71-73 bytes!"),
        INVALID_U2F_RESPONSE(300104, "Invalid U2F response, first byte must be 0x05!"),
        INVALID_DER_LENGTH_MISSING(300105, "Invalid DER: length missing"),
        INVALID_DER_LENGTH_BIG(300106, "Invalid DER: length field too big"),
        INVALID_DER_LENGTH_SHORT(300107, "Invalid DER: length too short"),
        UNEXPECTED_END_OF_STREAM(300108, "Unexpected end of stream"),
        UNEXPECTED_MAJOR_TYPE(300109, "Unexpected major type"),
        UNEXPECTED_END_OF_STREAM_WITHOUT_TAG(300110, "Unexpected end of stream tag without following data item"),
        NOT_IMPLEMENTED_MAJOR_TYPE(300111, "Not implemented major type"),
        ERROR_DECODING_LANGUAGE_TAGGED_STRING(300112, "Error decoding LanguageTaggedString"),
        ERROR_DECODING_RATIONAL_NUMBER(300113, "Error decoding RationalNumber"),
        RESERVED_ADDITIONAL_INFO(300114, "Reserved additional information"),
        DUPLICATE_KEY_FOUND_IN_MAP(300115, "Duplicate key found in map"),
        NOT_IMPLEMENTED(300116, "Not implemented"),
        UNALLOCATED_SPECIAL_TYPE(300117, "Unallocated special type"),
        WRONG_DATA_ITEM_TYPE(300118, "Wrong data item type"),
        MAJOR_TYPE_SHOULD_NOT_BE_NULL(300119, "MajorType should not be null"),
        TAG_MUST_BE_ZERO_OR_GREATER(300120, "tag number must be 0 or greater"),
        TAG_SHOULD_NOT_BE_NULL(300121, "Tag Should not be null"),
        NUMERATOR_IS_NULL(300122, "Numerator is null"),
        DENOMINATOR_IS_NULL(300123, "Denominator is null"),
        DENOMINATOR_IS_ZERO(300124, "Denominator is zero"),
        RECEIVED_INCORRECT_CLASS(300125, "Received incorrectly formatted GetAuthenticatorAssertionResponse"),
        UNEXPECTED_TRAILING_CBOR_DATA(300126, "Unexpected trailing CBOR data"),
        ERROR_PARSING_CBOR_DATA(300127, "Error parsing CBOR data for COSE public key!"),
        UNEXPECTED_CBOR_DATA(300128, "Unexpected CBOR data"),
        UNEXPECTED_KTY_VALUE(300129, "Unexpected kty value."),
        UNEXPECTED_ALG_VALUE(300130, "Unexpected alg value."),
        UNEXPECTED_CRV_VALUE(300131, "Unexpected crv value."),
        MISSING_CBOR_FIELD_X(300132, "Missing CBOR field X in COSE public key!"),
        EXPECTED_CBOR_FIELD_TO_BYTE_STRING(300133, "Expected X CBOR field to be a ByteString!"),
        EXPECTED_X_FIELD_TO_32_BYTES(300134, "Expected X field to be 32 bytes"),
        MISSING_CBOR_FIELD_Y(300135, "Missing CBOR field y in COSE public key!"),
        EXPECTED_Y_FIELD_TO_BYTE_STRING(300136, "Expected Y CBOR field to be a ByteString!"),
        FAILED_TO_PARSE_PUBLIC_KEY_CRED_DESCRIPTOR(300137, "Failed to parse PublicKeyCredentialDescriptor, expected 1 element!"),
        ERROR_READING_CBOR_CRED_DATA(300138, "Error reading CBOR-encoded credential data!"),
        TRANSMITTER_NOT_CONNECTED(300139, "Transmitter is no longer connected"),
        RESIDENT_KEY_IS_NOT_SUPPORTED(300140, "Resident Key is not supported"),
        AUTHENTICATOR_FAILED_TO_TRANSMIT_CREDS(300141, "Authenticator failed to transmit credential!"),
        PIN_LENGTH_IS_SHORT(300142, "Pin length is short"),
        PIN_UTF_ENCODING_NOT_EXCEED_63_BYTES(300143, "PIN UTF-8 encoding must not exceed 63 bytes length!"),
        ERROR_DECRYPTING_PIN_TOKEN(300144, "Error decrypting pinToken from authenticator"),
        MISSING_ECDH_ALG(300145, "Missing ECDH algorithm in crypto provider! This is a build system bug, perhaps proguard stripped the crypto provider."),
        FAILED_DECODING_AUTHENTICATOR_PUBLIC_KEY(300146, "Failed decoding authenticator public key"),
        INVALID_KEY_USED_FOR_ECDH(300147, "Invalid key used for ECDH. This is a bug, perhaps a PrivateKey or PublicKey from a different provider was used?"),
        AUTHENTICATOR_BLOCKED_NEED_RESET(300148, "This authenticator is blocked, it must be reset before use."),
        ONLY_ONE_ATTEMPT_LEFT_FOR_PIN(300149, "Only one client PIN attempt left, need explicit confirmation."),
        /**
         * The message ends with a colon and holds no retry count of its own.
         */
        INVALID_PIN_RETRIES_LEFT(300150, "Invalid PIN. Retries left:"),
        FAILED_TO_RETRIEVES_RETRIES(300151, "Failed to retrieve retries from authenticator."),
        POINT_IS_AT_INFINITY(300152, "point is at infinity"),
        X_IS_OUT_OF_RANGE(300153, "x is out of range"),
        Y_IS_OUT_OF_RANGE(300154, "y is out of range"),
        PUBLIC_KEY_IS_NOT_ECPUBLIC_KEY(300155, "publicKey is not of type ECPublicKey"),
        PUBLIC_KEY_IS_THE_WRONG_SIZE(300156, "publicKey is the wrong size"),
        EC_POINT_IS_NOT_ON_CURVE(300157, "EC point is not on the curve"),
        ARRAY_IS_TOO_SMALL_FOR_BIGINTEGER(300158, "Array is too small to hold this BigInteger"),
        MALFORMED_ORIGIN(300159, "Malformed origin"),
        RPID_IS_NOT_VALID(300160, "Security error: rpId is not a valid subdomain of caller origin!"),
        FIDO_2_METHOD_CANNOT_BE_NULL(300161, "Fido2 method cannot be null"),
        DOES_NOT_SUPPORT_NFC(300162, "Sorry! This device do not support NFC"),
        NFC_DISABLED(300163, "Please, turn on the NFC"),
        CURRENT_ORIGIN_SHOULD_HAVE_HTTPS(300164, "Current origin should contain https"),
        ORIGIN_CANNOT_BE_NULL(300165, "Current Origin cannot be null"),
        ATTESTATION_OPTION_CANNOT_BE_NULL(300166, "Attestation options cannot be null"),
        ASSERTION_OPTION_CANNOT_BE_NULL(300167, "Assertion options cannot be null"),
        SECURITY_KEY_NO_LONGER_CONNECTED(300168, "Security Key is no longer connected (NFC: it has been taken away from the reader, USB: it has been plugged out)"),
        TAG_DOES_NOT_SUPPORT_ISO_DEP(300169, "Tag does not support ISO-DEP (ISO 14443-4)"),
        ACTIVITY_CANNOT_BE_NULL(300170, "Activity config cannot be null"),
        INIT_SHOULD_BE_CALLED_FROM_MAIN_THREAD(300171, "BIDSecurityKeyHelper.init() must be called on the main thread"),
        NFC_TRANSPORT_NOT_CONNECTED(300172, "Transport no longer connected!"),
        IS_NOT_SECURITY_KEY_PRIVATE_KEY(300173, "PrivateKey is not a SecurityKeyPrivateKey"),
        INVALID_INPUT_PARAMETERS(300174, "Invalid input parameters!"),
        INCOMPATIBLE_TRANSPORT(300175, "Received incompatible NFC transport!"),
        PIN_NOT_SUPPORTED(300176, "User verification is required, but PIN not supported by authenticator!"),
        PIN_NOT_SET(300177, "User verification is required, but PIN not set!"),
        PIN_NOT_PROVIDED(300178, "User verification is required, but PIN not provided!"),
        /**
         * The semicolon after the last constant is required before the enum's fields and
         * constructor, so new constants go above it.
         */
        SOMETHING_WENT_WRONG(300179, "Something went wrong!");

        private final int code;
        private final String message;

        /**
         * Enum constructors are implicitly private, so the pairs listed above are the only
         * instances that can exist.
         */
        Error(int code, String message) {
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
