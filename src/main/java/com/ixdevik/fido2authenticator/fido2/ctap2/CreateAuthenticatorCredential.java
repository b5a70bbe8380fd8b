/*
 * Holds the parameters of a CTAP2 make-credential request, whose code commandValue reports as
 * K_MAKE_CREDENTIAL_COMMAND. The shorter create overloads fill in defaults, and each of them calls
 * the nine-argument create, which passes that same constant as credentialCommand. getResponse
 * hands this request to a new response listener that builds the typed reply. A nested options
 * class carries the boolean flags, and one of its factories fills in defaults for flags left null.
 */
package com.ixdevik.fido2authenticator.fido2.ctap2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class CreateAuthenticatorCredential extends CTap2CommandAndResponseManager<CreateAuthenticatorCredentialResponse> {

    /**
     * Stored as given without copying; clientDataJson keeps the text form separately.
     */
    @NonNull
    private final byte[] clientDataHas;

    @NonNull
    private final String clientDataJson;

    @NonNull
    private final PublicKeyCredentialRp publicKeyCredentialRp;

    @NonNull
    private final PublicKeyCredentialUser publicKeyCredentialUser;

    @NonNull
    private final List<PublicKeyCredentialParameters> publicKeyCredentialParameters;

    /**
     * Set by the constructor; every create factory passes K_MAKE_CREDENTIAL_COMMAND, yet
     * commandValue returns that constant whatever this field holds.
     */
    private final byte credentialCommand;


    /**
     * Null when no list was given; the four- and five-argument factories always leave it null.
     */
    @Nullable
    private final List<PublicKeyCredentialDescriptor> excludeList;

    /**
     * Options, pinAuth and pinProtocol stay null unless the nine-argument factory or the
     * constructor supplies them.
     */
    @Nullable
    private final CreateAuthenticatorCredentialOptions options;

    @Nullable
    private final byte[] pinAuth;

    @Nullable
    private final Integer pinProtocol;


    public CreateAuthenticatorCredential(
            byte credentialCommand,
            @NonNull byte[] clientDataHas,
            @NonNull final String clientDataJson,
            @NonNull PublicKeyCredentialRp publicKeyCredentialRp,
            @NonNull PublicKeyCredentialUser publicKeyCredentialUser,
            @NonNull List<PublicKeyCredentialParameters> publicKeyCredentialParameters,
            @Nullable List<PublicKeyCredentialDescriptor> excludeList,
            @Nullable CreateAuthenticatorCredentialOptions options,
            @Nullable byte[] pinAuth,
            @Nullable Integer pinProtocol) {

        this.credentialCommand = credentialCommand;
        this.clientDataHas = clientDataHas;
        this.clientDataJson = clientDataJson;
        this.publicKeyCredentialRp = publicKeyCredentialRp;
        this.publicKeyCredentialUser = publicKeyCredentialUser;
        this.publicKeyCredentialParameters = publicKeyCredentialParameters;
        this.excludeList = excludeList;
        this.options = options;
        this.pinAuth = pinAuth;
        this.pinProtocol = pinProtocol;
    }


    public static CreateAuthenticatorCredential create(
            @NonNull byte[] clientDataHas,
            @NonNull final String clientDataJson,
            @NonNull PublicKeyCredentialRp publicKeyCredentialRp,
            @NonNull PublicKeyCredentialUser publicKeyCredentialUser) {

        // The algorithm list defaults to PublicKeyCredentialParameters.createDefaultEs256List(),
        // and excludeList, options, pinAuth and pinProtocol stay null.
        return create(clientDataHas, clientDataJson, publicKeyCredentialRp, publicKeyCredentialUser, PublicKeyCredentialParameters.createDefaultEs256List(), null, null, null, null);

    }

    public static CreateAuthenticatorCredential create(
            @NonNull byte[] clientDataHas,
            @NonNull final String clientDataJson,
            @NonNull PublicKeyCredentialRp publicKeyCredentialRp,
            @NonNull PublicKeyCredentialUser publicKeyCredentialUser,
            @NonNull List<PublicKeyCredentialParameters> publicKeyCredentialParameters) {

        return create(clientDataHas, clientDataJson, publicKeyCredentialRp, publicKeyCredentialUser, publicKeyCredentialParameters, null, null, null, null);

    }

    public static CreateAuthenticatorCredential create(
            @NonNull byte[] clientDataHas,
            @NonNull final String clientDataJson,
            @NonNull PublicKeyCredentialRp publicKeyCredentialRp,
            @NonNull PublicKeyCredentialUser publicKeyCredentialUser,
            @NonNull List<PublicKeyCredentialParameters> publicKeyCredentialParameters,
            @Nullable List<PublicKeyCredentialDescriptor> excludeList) {

        return create(clientDataHas, clientDataJson, publicKeyCredentialRp, publicKeyCredentialUser, publicKeyCredentialParameters, excludeList, null, null, null);
    }

    public static CreateAuthenticatorCredential create(
            @NonNull byte[] clientDataHas,
            @NonNull final String clientDataJson,
            @NonNull PublicKeyCredentialRp publicKeyCredentialRp,
            @NonNull PublicKeyCredentialUser publicKeyCredentialUser,
            @NonNull List<PublicKeyCredentialParameters> publicKeyCredentialParameters,
            @Nullable List<PublicKeyCredentialDescriptor> excludeList,
            @Nullable CreateAuthenticatorCredentialOptions options,
            @Nullable byte[] pinAuth,
            @Nullable Integer pinProtocol) {

        // The command byte is fixed at this point, so no caller of create can choose a different
        // one.
        return new CreateAuthenticatorCredential(K_MAKE_CREDENTIAL_COMMAND, clientDataHas, clientDataJson, publicKeyCredentialRp, publicKeyCredentialUser, publicKeyCredentialParameters, excludeList, options, pinAuth, pinProtocol);
    }

    @Override
    public byte commandValue() {
        return K_MAKE_CREDENTIAL_COMMAND;
    }

    public byte[] getClientDataHas() {
        return clientDataHas;
    }

    public String getClientDataJson() {
        return clientDataJson;
    }

    public byte getCredentialCommand() {
        return credentialCommand;
    }

    @Nullable
    public List<PublicKeyCredentialDescriptor> getExcludeList() {
        return excludeList;
    }

    @Nullable
    public CreateAuthenticatorCredentialOptions getOptions() {
        return options;
    }

    @Nullable
    public byte[] getPinAuth() {
        return pinAuth;
    }

    @Nullable
    public Integer getPinProtocol() {
        return pinProtocol;
    }

    @NonNull
    public List<PublicKeyCredentialParameters> getPublicKeyCredentialParameters() {
        return publicKeyCredentialParameters;
    }

    @NonNull
    public PublicKeyCredentialRp getPublicKeyCredentialRp() {
        return publicKeyCredentialRp;
    }

    @NonNull
    public PublicKeyCredentialUser getPublicKeyCredentialUser() {
        return publicKeyCredentialUser;
    }

    @Override
    public CTap2ResponseListener<CreateAuthenticatorCredentialResponse> getResponse() {
        // A new listener is created on each call and is given this request.
        return new CreateAuthenticatorCredentialResponseListener(this);
    }

    /**
     * isUV is required, while every other flag may be null depending on which constructor or
     * factory built the object.
     */
    public static class CreateAuthenticatorCredentialOptions {
        @Nullable
        private final Boolean isRK;
        @NonNull
        private final Boolean isUV;

        /**
         * These three fields are not final, but only the five-argument constructor assigns them;
         * the two-argument constructor leaves them null.
         */
        private Boolean isPlat;
        private Boolean isClientPin;
        private Boolean isUp;


        public CreateAuthenticatorCredentialOptions(@Nullable Boolean isRK, @NonNull Boolean isUV) {
            this.isRK = isRK;
            this.isUV = isUV;
        }

        public CreateAuthenticatorCredentialOptions(@Nullable Boolean isPlat, @Nullable Boolean isRK, @Nullable Boolean isClientPin,
                @Nullable Boolean isUp, @NonNull Boolean isUV) {
            this.isPlat = isPlat;
            this.isRK = isRK;
            this.isClientPin = isClientPin;
            this.isUp = isUp;
            this.isUV = isUV;
        }

        /**
         * isRK passes through unchanged and may stay null, whereas the five-argument factory turns
         * a null isRK into false.
         */
        public static CreateAuthenticatorCredentialOptions create(
                @Nullable Boolean isRK,
                @NonNull Boolean isUV) {

            return new CreateAuthenticatorCredentialOptions(isRK, isUV);
        }

        // Missing isPlat and isRK default to false, missing isUp defaults to true
        public static CreateAuthenticatorCredentialOptions create(
                @Nullable Boolean isPlat,
                @Nullable Boolean isRK,
                @Nullable Boolean isClientPin,
                @Nullable Boolean isUp,
                @NonNull Boolean isUV) {
            // For example, create(null, null, null, null, true) gives isPlat false, isRK false,
            // isClientPin null, isUp true and isUV true; isClientPin is never defaulted.
            return new CreateAuthenticatorCredentialOptions(
                    (isPlat == null) ? Boolean.FALSE : isPlat,
                    (isRK == null) ? Boolean.FALSE : isRK,
                    isClientPin,
                    (isUp == null) ? Boolean.TRUE : isUp,
                    isUV);
        }


        /**
         * The getters return the stored Boolean objects, so callers must allow for null wherever a
         * factory did not fill in a default.
         */
        public Boolean getClientPin() {
            return isClientPin;
        }

        public Boolean getPlat() {
            return isPlat;
        }

        public Boolean getUp() {
            return isUp;
        }

        public Boolean isRK() {
            return isRK;
        }

        public Boolean isUV() {
            return isUV;
        }
    }


}
