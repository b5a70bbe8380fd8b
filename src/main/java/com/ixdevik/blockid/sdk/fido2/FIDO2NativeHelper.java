/*
 * Registers, uses and removes FIDO2 keys for BlockID accounts against a tenant's WebAuthn service.
 * It drives either an on-device authenticator through Fido2Client or a separate credential helper
 * for the non-platform case. Registration and deletion begin with fetchTenantInfo, which yields
 * the WebAuthn service URL and a key pair carrying that service's public key. After that, server
 * calls and authenticator calls are chained through callbacks: each stage passes its outcome to
 * the next method, or ends the chain by reporting failure on the caller's callback. Non-platform
 * registration adds a managed-wallet and access-code stage before the key is linked. The one piece
 * of shared state is credentialManager, which the entry points replace before a non-platform path
 * uses it.
 */
package com.ixdevik.blockid.sdk.fido2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.AccessCodeAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.AccessCodeRedeemResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.AccessCodeType;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.CreateAccessCodePayload;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.CreateAccessCodeResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.Version;
import com.ixdevik.blockid.sdk.BIDAPIs.fido2.FIDO2NativeAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.managedWallets.ManagedWalletsAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.ServerPublicKeys;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import app.auth.AuthController;

import fidoclient.Fido2Client;

import fidodata.AssertionResponse;
import fidodata.AttestationResponse;
import fidodata.ClientResult;
import fidodata.CreationOptions;
import fidodata.CredDescriptor;
import fidodata.CredParam;
import fidodata.RequestOptions;
import fidodata.RpEntity;
import fidodata.SelectionCriteria;
import fidodata.Transport;
import fidodata.UserEntity;

import fidooperation.PendingRegistration;
import fidooperation.RegistrationContinuation;

import fidoplatform.ClientPlatform;

import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Objects;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Triple;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import launcher.BackgroundScope;
import launcher.CoroutineLauncher;

import org.json.JSONObject;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import webauthnkit.core.data.CollectedClientData;

/**
 * Process-wide singleton reached through getInstance. The flows return nothing directly; their
 * results arrive only through the callback interfaces declared at the bottom of the class.
 */
public class FIDO2NativeHelper {
    /**
     * Helper used by every non-platform branch; it starts out null. registerKey,
     * registerKeyForUser and registerKeyForTenant replace it only when the type is CROSS_PLATFORM,
     * and the assertion methods replace it on their non-platform branch. registerFido2Key's
     * non-platform branch does not create one, so it depends on an earlier entry point in the same
     * flow having set it.
     */
    private Fido2KeyHelper credentialManager = null;
    private static FIDO2NativeHelper instance;
    private FIDO2NativeHelper(){}

    /**
     * Creates the instance on the first call and returns that same object afterwards, so every
     * caller shares one credentialManager.
     */
    public static FIDO2NativeHelper getInstance() {
        if (instance == null) {
            instance = new FIDO2NativeHelper();
        }
        return instance;
    }

    /**
     * Registers a key for an existing linked account in stages: tenant lookup, attestation
     * options, authenticator run and result submission in registerFido2Key, then linking. On
     * success isFdk receives the requestId for platform keys. For other types it receives null,
     * because finishRegistration reports through relayKeyOutcome, which drops the value.
     */
    public void registerKey(Context activity, APIKeyPair keyPair, BIDLinkedAccount linkedAccount, FIDO2KeyType authType, String origin, String userName, ResultCallback isFdk) {
        // A fresh helper is created and released before any network call, so the non-platform step
        // inside registerFido2Key later uses this instance.
        if (authType.getValue().equalsIgnoreCase(FIDO2KeyType.CROSS_PLATFORM.getValue())) {
            credentialManager = new Fido2KeyHelper();
            credentialManager.release();
        }
        // Only tag, community and DNS come from the account origin; tenant and community ids are
        // supplied by fetchTenantInfo through tenant1.
        BIDTenant tenant = new BIDTenant(linkedAccount.getOrigin().tag, linkedAccount.getOrigin().community, linkedAccount.getOrigin().api);
        // On success, serviceUrl is the tenant's WebAuthn URL and keyPair1 carries that service's
        // public key; both are threaded through every later stage.
        fetchTenantInfo(tenant, keyPair, (done, serviceUrl, tenant1, keyPair1, error) -> {
            if (!done){
                isFdk.onResult(false, null, error);
                return;
            }
            FIDO2NativeAPIs.AttestationOptionsRequest attestationOptionsRequest = new FIDO2NativeAPIs.AttestationOptionsRequest();
            attestationOptionsRequest.dns = tenant1.getDns().replace("https://", "").replace("http://", "");
            if (authType.getValue().equalsIgnoreCase(FIDO2KeyType.PLATFORM.getValue())) {
                attestationOptionsRequest.dns = attestationOptionsRequest.dns + "/" + tenant1.getCommunity();
            }
            // The account's dguid is preferred as the username; when the account is null or the
            // dguid is empty, the userId is used instead. The raw and possibly null dguid, not the
            // fallback, is what gets passed on as the dguid argument of the next stage.
            String username = linkedAccount.getAccount() != null ? linkedAccount.getAccount().getDguid() : null;
            attestationOptionsRequest.username = TextUtils.isEmpty(username) ? linkedAccount.getUserId() : username;
            attestationOptionsRequest.displayName = linkedAccount.getUserId();
            attestationOptionsRequest.communityId = tenant1.getCommunityId();
            attestationOptionsRequest.tenantId = tenant1.getTenantId();
            attestationOptionsRequest.attestation = "direct";

            // Only the cross-platform case asks the server to require a resident key; platform
            // requests carry no authenticator selection.
            if (authType.getValue().equalsIgnoreCase(FIDO2KeyType.CROSS_PLATFORM.getValue())) {
                FIDO2NativeAPIs.AuthenticatorSelection authenticatorSelection = new FIDO2NativeAPIs.AuthenticatorSelection();
                authenticatorSelection.requireResidentKey = true;
                attestationOptionsRequest.authenticatorSelection = authenticatorSelection;
            }

            // Every value the later stages need is captured here and handed to
            // onLinkedAccountAttestationOptions along with the server's options.
            FIDO2NativeAPIs.getInstance().requestAttestationOptions(activity, serviceUrl, keyPair1, attestationOptionsRequest,
                    (optionsDone, optionsMessage, optionsError, attestationOptions) -> FIDO2NativeHelper.this.onLinkedAccountAttestationOptions(
                            isFdk, activity, serviceUrl, keyPair1, tenant1, authType, origin, username, linkedAccount, userName,
                            optionsDone, optionsMessage, optionsError, attestationOptions));
        });
    }

    /**
     * Second stage of registerKey. A failed options call ends the flow with the server's error.
     * Otherwise the authenticator is run through registerFido2Key, and its outcome is sent on to
     * onLinkedAccountAttestation.
     */
    public void onLinkedAccountAttestationOptions(
            ResultCallback isFdk,
            Context activity,
            String serviceUrl,
            APIKeyPair keyPair1,
            BIDTenant tenant,
            FIDO2KeyType authType,
            String origin,
            String dguid,
            BIDLinkedAccount linkedAccount,
            String userName,
            boolean done,
            String statusMessage,
            ErrorManager.ErrorResponse error,
            FIDO2NativeAPIs.AttestationOptionsData data) {
        if (!done) {
            isFdk.onResult(false, null, error);
            return;
        }
        registerFido2Key(activity, serviceUrl, keyPair1, tenant, authType, origin, data,
                (attestationDone, requestId, authenticatorId, attestationError) -> onLinkedAccountAttestation(
                        isFdk, dguid, linkedAccount, authType, activity, serviceUrl, keyPair1, tenant, userName,
                        attestationDone, requestId, authenticatorId, attestationError));
    }

    /**
     * Third stage of registerKey, reached after the server has accepted the attestation. requestId
     * and authenticatorId are the values submitAttestationResult reported.
     */
    public void onLinkedAccountAttestation(
            ResultCallback isFdk,
            String dguid,
            BIDLinkedAccount linkedAccount,
            FIDO2KeyType authType,
            Context activity,
            String serviceUrl,
            APIKeyPair keyPair1,
            BIDTenant tenant,
            String userName,
            boolean done,
            String requestId,
            String authenticatorId,
            ErrorManager.ErrorResponse error) {
        if (!done) {
            isFdk.onResult(false, null, error);
            return;
        }
        // The SDK's own DID is used only on the platform branch; the other branch links the key to
        // the DID of a managed wallet created for it.
        String did = BlockIDSDK.getInstance().getDID();
        String userId;
        // The same choice as the options request: dguid when it is non-empty, otherwise the linked
        // account's userId.
        if (TextUtils.isEmpty(dguid)) {
            userId = linkedAccount.getUserId();
        } else {
            userId = dguid;
        }
        if (authType.getValue().equalsIgnoreCase(FIDO2KeyType.PLATFORM.getValue())) {
            // The key is linked to the SDK DID under BIDUtil's SHA-512 hash of the requestId. The
            // plain requestId is what the caller gets back on success, so the stored link and the
            // returned id differ.
            FIDO2NativeAPIs.getInstance().linkFidoKey(activity, serviceUrl, keyPair1, tenant, did, userId, BIDUtil.getSHA512Hash(requestId),
                    (linkDone, linkMessage, linkError, linkResponse) -> isFdk.onResult(linkDone, !linkDone ? null : requestId, linkError));
            return;
        }
        // For non-platform keys, the server keys, access code, wallet creation and redemption run
        // first. finishRegistration then links the key to the new wallet's DID. userName becomes
        // the username sent when the access code is redeemed.
        fetchServerPublicKeys(activity, tenant, keyPair1, linkedAccount, requestId, authenticatorId, userName,
                (walletDone, walletDid, walletError) -> finishRegistration(isFdk, activity, serviceUrl, keyPair1, tenant, userId, requestId, walletDone, walletDid, walletError));
    }

    /**
     * Signs a WebAuthn challenge taken from params for a linked account and returns the signed
     * challenge as JSON through onAssertionOutcome. No tenant lookup happens: tenant and community
     * ids come from the stored account, so the authenticator runs before any network call from
     * this class.
     */
    @SuppressLint("UnsafeOptInUsageWarning")
    public void assertWithLinkedAccount(
            Context activity,
            FIDO2KeyType authType,
            BIDLinkedAccount linkedAccount,
            String origin,
            LinkedHashMap<String, Object> params,
            AssertionCallback isFdk) {
        BIDTenant tenant = new BIDTenant(linkedAccount.getOrigin().tag, linkedAccount.getOrigin().community, linkedAccount.getOrigin().api);
        BIDAccount account = linkedAccount.getAccount();
        // With no stored account, both ids stay null and are carried into the signed challenge as
        // null.
        tenant.setTenantId(account != null ? account.getTenantId() : null);
        tenant.setCommunityId(account != null ? account.getCommunityId() : null);


        // When BIDUtil.validateMapKeys returns true for the challenge key, the call ends at once
        // with WEBAUTHN_CHALLENGE_REQUIRED.
        if (BIDUtil.validateMapKeys(params, "webauthn_challenge")) {
            ErrorManager.FIDO2 fidO2 = ErrorManager.FIDO2.WEBAUTHN_CHALLENGE_REQUIRED;
            isFdk.onAssertionOutcome(false, null, new ErrorManager.ErrorResponse(fidO2.getCode(), fidO2.getMessage()));
            return;
        }
        // The parameter value is serialized to JSON and read back, turning whatever object params
        // holds into a WebauthnChallenge. A null result ends with the same error as a missing key.
        WebauthnChallenge webauthnChallengeObj = BIDUtil.JSONStringToObject(BIDUtil.objectToJSONString(params.get("webauthn_challenge"), true), WebauthnChallenge.class);
        if (webauthnChallengeObj == null) {
            ErrorManager.FIDO2 fidO2 = ErrorManager.FIDO2.WEBAUTHN_CHALLENGE_REQUIRED;
            isFdk.onAssertionOutcome(false, null, new ErrorManager.ErrorResponse(fidO2.getCode(), fidO2.getMessage()));
            return;
        }
        ArrayList<AllowCredential> allowCredentials = webauthnChallengeObj.allowCredentials;
        // A null or empty list fails before either branch runs, so both the platform and
        // non-platform paths always see at least one entry.
        if (allowCredentials == null || allowCredentials.size() == 0) {
            ErrorManager.FIDO2 fidO2 = ErrorManager.FIDO2.ALLOWED_CREDENTIALS_REQUIRED;
            isFdk.onAssertionOutcome(false, null, new ErrorManager.ErrorResponse(fidO2.getCode(), fidO2.getMessage()));
            return;
        }
        if (authType.getValue().equalsIgnoreCase(FIDO2KeyType.PLATFORM.getValue())) {
            // The platform path needs a key id stored on the account. That id must also appear
            // among the allowed credentials before the authenticator is asked to sign.
            if (TextUtils.isEmpty(linkedAccount.getFidoKeyId())) {
                ErrorManager.FIDO2 fidO2 = ErrorManager.FIDO2.DEVICE_AS_FIDO2_KEY_NOT_REGISTERED;
                isFdk.onAssertionOutcome(false, null, new ErrorManager.ErrorResponse(fidO2.getCode(), fidO2.getMessage()));
                return;
            }

            boolean matched = false;
            // The loop stops at the first entry for which isAllowedCredential matches the stored
            // key id.
            for (AllowCredential allowCredential : allowCredentials) {
                if (isAllowedCredential(linkedAccount, allowCredential)) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                ErrorManager.FIDO2 fidO2 = ErrorManager.FIDO2.ALLOWED_CREDENTIALS_NOT_MATCHED;
                isFdk.onAssertionOutcome(false, null, new ErrorManager.ErrorResponse(fidO2.getCode(), fidO2.getMessage()));
                return;
            }
            Fido2Client fido2Client = buildFido2Client(activity, tenant.getDns() + "/" + tenant.getCommunity());
            RequestOptions requestOptions = new RequestOptions();
            // The challenge arrives as unpadded URL-safe Base64 on a single line; for example, a
            // 43-character string decodes to 32 bytes.
            requestOptions.challenge = Base64.decode(webauthnChallengeObj.challenge, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            requestOptions.rpId = webauthnChallengeObj.rpId;
            requestOptions.timeout = webauthnChallengeObj.timeout;
            requestOptions.userVerification = 3;
            // Every allowed credential is offered, not only the matched one. All descriptors share
            // one list holding just the Internal transport.
            ArrayList<CredDescriptor> creds = new ArrayList<>(allowCredentials.size());
            ArrayList<Transport> transports = new ArrayList<>();
            transports.add(Transport.Internal);
            for (int i = 0; i < allowCredentials.size(); i++) {
                creds.add(new CredDescriptor(Base64.decode(allowCredentials.get(i).credentialId, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), transports));
            }
            requestOptions.allowCredentials = creds;
            SignedFIDO2Challenge signedFIDO2Challenge = new SignedFIDO2Challenge();
            // The outcome arrives through resumeWith. A Kotlin Result.Failure reports
            // SIGNING_CHALLENGE_FAILED, and a ClientResult is turned into the signed challenge.
            // This continuation does not post to the main looper, so isFdk runs on whatever thread
            // resumes it.
            fido2Client.getAssertion(requestOptions, new Continuation<ClientResult<AssertionResponse>>() {
                @Override
                public void resumeWith(Object response) {
                    if (response instanceof Result.Failure) {
                        ErrorManager.FIDO2 fidO2 = ErrorManager.FIDO2.SIGNING_CHALLENGE_FAILED;
                        isFdk.onAssertionOutcome(false, null, new ErrorManager.ErrorResponse(fidO2.getCode(), fidO2.getMessage()));
                        return;
                    }
                    if (response instanceof ClientResult) {
                        ClientResult<AssertionResponse> cr = (ClientResult<AssertionResponse>) response;
                        AssertionResponse assertionResponse = cr.response;
                        Response response1 = new Response();
                        // Binary fields are re-encoded with toBase64, so any null field stays
                        // null. The client data JSON is taken as bytes in the platform default
                        // charset, which on Android is UTF-8.
                        response1.authenticatorData = toBase64(assertionResponse.authenticatorData);
                        response1.signature = toBase64(assertionResponse.signature);
                        response1.userHandle = toBase64(assertionResponse.userHandle);
                        response1.clientDataJSON = toBase64(assertionResponse.clientDataJson.getBytes());
                        signedFIDO2Challenge.response = response1;
                        // id and rawId both hold the encoded raw credential id; type is the fixed
                        // WebAuthn credential type.
                        signedFIDO2Challenge.rawId = toBase64(cr.rawId);
                        signedFIDO2Challenge.id = toBase64(cr.rawId);
                        signedFIDO2Challenge.type = "public-key";
                        signedFIDO2Challenge.tenantId = tenant.getTenantId();
                        signedFIDO2Challenge.communityId = tenant.getCommunityId();
                        signedFIDO2Challenge.dns = tenant.getDns();
                        // The serialized object becomes the ssoData passed to the caller; for this
                        // path the error is null on success.
                        isFdk.onAssertionOutcome(true, BIDUtil.objectToJSONString(signedFIDO2Challenge, true), null);
                    }
                }

                @Override
                public CoroutineContext getContext() {
                    // An empty context has no dispatcher or interceptor, so nothing switches
                    // threads before resumeWith runs.
                    return EmptyCoroutineContext.INSTANCE;
                }
            });
        } else {
            // The non-platform path checks only the account's external-key flag; it does not match
            // the allowed credentials against any stored id.
            if (!linkedAccount.isExternalKeyRegistered()) {
                ErrorManager.FIDO2 fidO2 = ErrorManager.FIDO2.KEY_NOT_REGISTERED;
                isFdk.onAssertionOutcome(false, null, new ErrorManager.ErrorResponse(fidO2.getCode(), fidO2.getMessage()));
                return;
            }
            credentialManager = new Fido2KeyHelper();
            credentialManager.release();
            // The context is cast to Activity here, so a non-Activity context throws
            // ClassCastException. The helper receives the whole challenge object along with the
            // origin.
            credentialManager.authenticateKey((Activity) activity, webauthnChallengeObj, origin, (isSuccess, mData, err) -> {
                if (isSuccess) {
                    SignedFIDO2Challenge signedFIDO2Challenge = new SignedFIDO2Challenge();
                    Response response = new Response();
                    // The helper already returns Base64 strings, so they are copied without
                    // toBase64. userHandle, rawId and id all take the credential id from
                    // mData.getId().
                    response.authenticatorData = mData.getResponse().getAuthenticatorDataB64();
                    response.signature = mData.getResponse().getSignatureB64();
                    response.userHandle = mData.getId();
                    response.clientDataJSON = mData.getResponse().getClientDataJsonB64();
                    signedFIDO2Challenge.response = response;
                    signedFIDO2Challenge.rawId = mData.getId();
                    signedFIDO2Challenge.id = mData.getId();
                    signedFIDO2Challenge.type = "public-key";
                    signedFIDO2Challenge.tenantId = tenant.getTenantId();
                    signedFIDO2Challenge.communityId = tenant.getCommunityId();
                    signedFIDO2Challenge.dns = tenant.getDns();
                    isFdk.onAssertionOutcome(true, BIDUtil.objectToJSONString(signedFIDO2Challenge, true), null);
                } else {
                    isFdk.onAssertionOutcome(false, null, err);
                }
            });
        }
    }

    /**
     * Compares the credential id with the account's stored key id, ignoring case. A null stored id
     * gives false; the credential's own id must be non-null.
     */
    public static boolean isAllowedCredential(BIDLinkedAccount account, AllowCredential credential) {
        return credential.credentialId.equalsIgnoreCase(account.getFidoKeyId());
    }

    /**
     * Signs an already-parsed challenge for a given tenant; onAssertionOptions uses it. Unlike
     * assertWithLinkedAccount, it checks only that allowCredentials is non-empty: there is no
     * stored-key or credential-match check.
     */
    @SuppressLint("UnsafeOptInUsageWarning")
    public void assertWithChallenge(
            Context activity,
            FIDO2KeyType authType,
            BIDTenant tenant,
            String origin,
            WebauthnChallenge webauthnChallengeObj,
            AssertionCallback isFdk) {
        ArrayList<AllowCredential> allowCredentials = webauthnChallengeObj.allowCredentials;
        if (allowCredentials == null || allowCredentials.size() == 0) {
            ErrorManager.FIDO2 fidO2 = ErrorManager.FIDO2.ALLOWED_CREDENTIALS_REQUIRED;
            isFdk.onAssertionOutcome(false, null, new ErrorManager.ErrorResponse(fidO2.getCode(), fidO2.getMessage()));
            return;
        }
        if (authType.getValue().equalsIgnoreCase(FIDO2KeyType.PLATFORM.getValue())) {
            ArrayList<AllowCredential> allowCredentials1 = webauthnChallengeObj.allowCredentials;
            Fido2Client fido2Client = buildFido2Client(activity, tenant.getDns() + "/" + tenant.getCommunity());
            RequestOptions requestOptions = new RequestOptions();
            // Decoded exactly as in assertWithLinkedAccount; every allowed credential is again
            // offered with the Internal transport only.
            requestOptions.challenge = Base64.decode(webauthnChallengeObj.challenge, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            requestOptions.rpId = webauthnChallengeObj.rpId;
            requestOptions.timeout = webauthnChallengeObj.timeout;
            requestOptions.userVerification = 3;
            ArrayList<CredDescriptor> creds = new ArrayList<>(allowCredentials1.size());
            ArrayList<Transport> transports = new ArrayList<>();
            transports.add(Transport.Internal);
            for (int i = 0; i < allowCredentials1.size(); i++) {
                creds.add(new CredDescriptor(Base64.decode(allowCredentials1.get(i).credentialId, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), transports));
            }
            requestOptions.allowCredentials = creds;
            SignedFIDO2Challenge signedFIDO2Challenge = new SignedFIDO2Challenge();
            // The continuation mirrors the one in assertWithLinkedAccount, including running isFdk
            // on the resuming thread.
            fido2Client.getAssertion(requestOptions, new Continuation<ClientResult<AssertionResponse>>() {
                @Override
                public void resumeWith(Object response) {
                    if (response instanceof Result.Failure) {
                        ErrorManager.FIDO2 fidO2 = ErrorManager.FIDO2.SIGNING_CHALLENGE_FAILED;
                        isFdk.onAssertionOutcome(false, null, new ErrorManager.ErrorResponse(fidO2.getCode(), fidO2.getMessage()));
                        return;
                    }
                    if (response instanceof ClientResult) {
                        ClientResult<AssertionResponse> cr = (ClientResult<AssertionResponse>) response;
                        AssertionResponse assertionResponse = cr.response;
                        Response response1 = new Response();
                        response1.authenticatorData = toBase64(assertionResponse.authenticatorData);
                        response1.signature = toBase64(assertionResponse.signature);
                        response1.userHandle = toBase64(assertionResponse.userHandle);
                        response1.clientDataJSON = toBase64(assertionResponse.clientDataJson.getBytes());
                        signedFIDO2Challenge.response = response1;
                        signedFIDO2Challenge.rawId = toBase64(cr.rawId);
                        signedFIDO2Challenge.id = toBase64(cr.rawId);
                        signedFIDO2Challenge.type = "public-key";
                        signedFIDO2Challenge.tenantId = tenant.getTenantId();
                        signedFIDO2Challenge.communityId = tenant.getCommunityId();
                        signedFIDO2Challenge.dns = tenant.getDns();
                        isFdk.onAssertionOutcome(true, BIDUtil.objectToJSONString(signedFIDO2Challenge, true), null);
                    }
                }

                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }
            });
        } else {
            // A fresh helper is created and released on each non-platform assertion, replacing any
            // instance left by an earlier flow.
            credentialManager = new Fido2KeyHelper();
            credentialManager.release();
            credentialManager.authenticateKey((Activity) activity, webauthnChallengeObj, origin, (isSuccess, mData, err) -> {
                if (isSuccess) {
                    SignedFIDO2Challenge signedFIDO2Challenge = new SignedFIDO2Challenge();
                    Response response = new Response();
                    response.authenticatorData = mData.getResponse().getAuthenticatorDataB64();
                    response.signature = mData.getResponse().getSignatureB64();
                    response.userHandle = mData.getId();
                    response.clientDataJSON = mData.getResponse().getClientDataJsonB64();
                    signedFIDO2Challenge.response = response;
                    signedFIDO2Challenge.rawId = mData.getId();
                    signedFIDO2Challenge.id = mData.getId();
                    signedFIDO2Challenge.type = "public-key";
                    signedFIDO2Challenge.tenantId = tenant.getTenantId();
                    signedFIDO2Challenge.communityId = tenant.getCommunityId();
                    signedFIDO2Challenge.dns = tenant.getDns();
                    isFdk.onAssertionOutcome(true, BIDUtil.objectToJSONString(signedFIDO2Challenge, true), null);
                } else {
                    isFdk.onAssertionOutcome(false, null, err);
                }
            });
        }
    }

    /**
     * Handles the server's assertion-options reply, whose data is a JSON string. The reply is
     * parsed, the challenge signed through assertWithChallenge, and the signed JSON submitted back
     * to the service. The caller's value is always null; success only means the server accepted
     * the assertion.
     */
    private void onAssertionOptions(
            ResultCallback isFdk,
            Context activity,
            FIDO2KeyType authType,
            BIDTenant tenant,
            String origin,
            String serviceUrl,
            APIKeyPair keyPair1,
            boolean done,
            String statusMessage,
            ErrorManager.ErrorResponse error,
            String data)
    {
        if (!done) {
            isFdk.onResult(done, null, error);
        } else {
            WebauthnChallenge webauthnChallengeObj = BIDUtil.JSONStringToObject(data, WebauthnChallenge.class);
            ErrorManager.FIDO2 fidO2 = ErrorManager.FIDO2.ASSERTION_OPTIONS_FAILED;
            // One error object serves both rejection cases below: a body that does not parse, and
            // a status other than "ok" (compared ignoring case).
            ErrorManager.ErrorResponse err = new ErrorManager.ErrorResponse(fidO2.getCode(), fidO2.getMessage());
            if (webauthnChallengeObj == null) {
                isFdk.onResult(false, null, err);
                return;
            }
            if (!webauthnChallengeObj.status.equalsIgnoreCase("ok")) {
                isFdk.onResult(false, null, err);
                return;
            }
            // On success, assertStatusMessage holds the JSON of the signed challenge, and it is
            // submitted unchanged.
            FIDO2NativeHelper.this.assertWithChallenge(activity, authType, tenant, origin, webauthnChallengeObj, (assertDone, assertStatusMessage, assertError) -> {
                if (!assertDone) {
                    isFdk.onResult(false, null, assertError);
                    return;
                }
                FIDO2NativeAPIs.getInstance().submitAssertionResult(activity, serviceUrl, keyPair1, assertStatusMessage, (resultDone, resultMessage, resultError, resultResponse) -> isFdk.onResult(resultDone, null, resultError));
            });
        }
    }

    /**
     * Runs the authenticator against the server's attestation options and submits the attestation.
     * On success the callback receives the requestId as its message and the server's
     * authenticatorId. The platform branch uses Fido2Client; the other branch uses
     * credentialManager.
     */
    @SuppressLint("UnsafeOptInUsageWarning")
    private void registerFido2Key(Context activity,
                                  String serviceUrl,
                                  APIKeyPair keyPair1,
                                  BIDTenant tenant,
                                  FIDO2KeyType authType,
                                  String origin,
                                  FIDO2NativeAPIs.AttestationOptionsData mData,
                                  AttestationCallback isFdk) {
        // The DNS on the result request is the relying-party name from the server's options, not
        // the tenant DNS used elsewhere.
        String originUrl = mData.attestationRp.name;
        FIDO2NativeAPIs.AttestationResultRequest attestationResultRequest = new FIDO2NativeAPIs.AttestationResultRequest();
        attestationResultRequest.dns = originUrl;
        attestationResultRequest.communityId = tenant.getCommunityId();
        attestationResultRequest.tenantId = tenant.getTenantId();
        attestationResultRequest.type = "public-key";
        attestationResultRequest.authenticatorAttachment = authType.getValue();
        if (authType.getValue().equalsIgnoreCase(FIDO2KeyType.PLATFORM.getValue())) {
            Fido2Client fido2Client = buildFido2Client(activity, tenant.getDns() + "/" + tenant.getCommunity());
            CreationOptions registrationParams = buildRegistrationParams(mData);
            // Each outcome is posted to the main looper, so submitAttestationResult and isFdk
            // start on the main thread. Any object that is not a ClientResult, including a Kotlin
            // failure, reports ATTESTATION_RESULT_FAILED.
            Continuation<ClientResult<AttestationResponse>> conti = new Continuation<ClientResult<AttestationResponse>>() {
                @Override
                public void resumeWith(Object response) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (response instanceof ClientResult) {
                            ClientResult<AttestationResponse> cr = (ClientResult<AttestationResponse>) response;
                            // The client's requestId serves as the attestation request id, is
                            // returned to the caller, and is hashed later when the key is linked.
                            attestationResultRequest.attestationResultRequestId = cr.requestId;
                            attestationResultRequest.rawId = toBase64(cr.rawId);
                            AttestationResponse cResponse = cr.response;
                            FIDO2NativeAPIs.AuthenticatorResponse authResponse = new FIDO2NativeAPIs.AuthenticatorResponse();
                            authResponse.clientDataJSON = toBase64(cResponse.clientDataJson.getBytes());
                            authResponse.attestationObject = toBase64(cResponse.attestationObject);
                            attestationResultRequest.response = authResponse;
                            submitAttestationResult(activity, serviceUrl, keyPair1, attestationResultRequest, cr.requestId, isFdk);
                        } else {
                            ErrorManager.FIDO2 fidO2 = ErrorManager.FIDO2.ATTESTATION_RESULT_FAILED;
                            isFdk.onAttestationOutcome(false, null, null, new ErrorManager.ErrorResponse(fidO2.getCode(), fidO2.getMessage()));
                        }
                    });
                }

                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }
            };
            // The server timeout is converted by the client itself, so its rules for a missing or
            // out-of-range value apply.
            long timeoutMillis = fido2Client.timeoutMillis(registrationParams.timeout);
            String rpId = registrationParams.rp.id;
            // When the options carry no relying-party id, the client's origin (the stripped
            // "host/community" string) stands in.
            if (rpId == null) {
                rpId = fido2Client.origin;
            }
            byte[] kmChallengeBytes = registrationParams.challenge;
            // The decoded challenge bytes are encoded again as unpadded URL-safe Base64 for the
            // client data; a 32-byte challenge becomes 43 characters.
            String challenge = Base64.encodeToString(kmChallengeBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            Triple<CollectedClientData, String, byte[]> pair = fido2Client.buildClientData(1, challenge);
            // The pending registration bundles the options, the relying-party id, a new platform
            // session, the three parts of the client data and the timeout.
            PendingRegistration pending = new PendingRegistration(
                    registrationParams,
                    rpId,
                    fido2Client.platform.createSession(),
                    pair.getFirst(),
                    pair.getSecond(),
                    pair.getThird(),
                    timeoutMillis);
            pending.client = fido2Client;

            // The operation is stored in the client's pendingOperations under its requestId, and
            // its client field points back to fido2Client.
            fido2Client.pendingOperations.put(pending.requestId, pending);

            // The continuation is wrapped in a SafeContinuation around the intercepted conti. The
            // outcome of this branch reaches isFdk only through conti's resumeWith: work that has
            // finished before getOrThrow leaves its outcome in safe, so it is handed on here.
            SafeContinuation<ClientResult<AttestationResponse>> safe = new SafeContinuation<>(IntrinsicsKt.intercepted(conti));
            // The registration runs in the background scope and resumes safe when it completes or
            // fails.
            CoroutineLauncher.launch(BackgroundScope.INSTANCE, new RegistrationContinuation(pending, safe, null));
            Object outcome;
            try {
                // getOrThrow returns the result if safe was already resumed, returns
                // COROUTINE_SUSPENDED while the work is still running, and throws a stored
                // failure. Catching the throw as a Kotlin failure lets conti still report it.
                outcome = safe.getOrThrow();
            } catch (Throwable failure) {
                outcome = ResultKt.createFailure(failure);
            }
            // While the work is still suspended nothing is delivered here: the later resume of
            // safe reaches conti through the intercepted continuation, which for an empty context
            // is conti itself. Either way the outcome reaches isFdk once.
            if (outcome != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                conti.resumeWith(outcome);
            }
         } else {
            // This branch relies on credentialManager having been set by the entry point for a
            // CROSS_PLATFORM type. The credential id from the helper serves as request id, raw id
            // and the requestId returned.
            credentialManager.registerKey((Activity) activity, mData, origin, (isSuccess, mDt, err) -> {
                if (isSuccess) {
                    attestationResultRequest.attestationResultRequestId = mDt.getId();
                    attestationResultRequest.rawId = mDt.getId();
                    FIDO2NativeAPIs.AuthenticatorResponse authResponse = new FIDO2NativeAPIs.AuthenticatorResponse();
                    authResponse.clientDataJSON = mDt.getResponse().getClientDataJsonB64();
                    authResponse.attestationObject = mDt.getResponse().getAttestationObjectB64();
                    attestationResultRequest.response = authResponse;
                    submitAttestationResult(activity, serviceUrl, keyPair1, attestationResultRequest, mDt.getId(), isFdk);
                } else {
                    isFdk.onAttestationOutcome(false, null, null, err);
                }
            });
        }
    }
    /**
     * Encodes bytes as URL-safe Base64 with no padding and no line breaks, returning null for null
     * input. Three bytes give four characters, and one byte gives two characters instead of four.
     */
    private String toBase64(byte[] message) {
        if (message == null) {
            return null;
        }
        return Base64.encodeToString(message, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Resolves a tenant in four steps: tenant info, service directory, WebAuthn URL check, then
     * the WebAuthn service's public key. Each failure ends with onTenantResult(false) carrying
     * that step's error. On success the statusMessage slot carries the WebAuthn URL, which callers
     * treat as serviceUrl.
     */
    private void fetchTenantInfo(BIDTenant tenant,
                                 APIKeyPair keyPair,
                                 TenantCallback isFdk) {
        TenantInfoApi.getInstance().fetchTenantInfo(tenant, (b, s, err, tenantInfo) -> {
            if (b) {
                // The returned tenant takes its tag and ids from the server, while the community
                // and DNS are kept from the input. This is how the entry points that pass a null
                // tag get one filled in.
                BIDTenant tenant2 = new BIDTenant(tenantInfo.getTenant().tenanttag, tenant.getCommunity(), tenant.getDns());
                tenant2.setTenantId(tenantInfo.getTenant().id);
                tenant2.setCommunityId(tenantInfo.getCommunity().id);
                CaaSAPIs.getInstance().fetchSD(tenant2.getDns(), (bb, ss, ee, sdata) -> {
                    if (!bb) {
                        isFdk.onTenantResult(false, null, null, null, ee);
                        return;
                    }
                    // An empty WebAuthn entry in the service directory ends the lookup with
                    // SERVICE_URL_NOT_SET.
                    if(TextUtils.isEmpty(sdata.webauthn)){
                        ErrorManager.FIDO2 fidO2 = ErrorManager.FIDO2.SERVICE_URL_NOT_SET;
                        isFdk.onTenantResult(false, null, null, null, new ErrorManager.ErrorResponse(fidO2.getCode(), fidO2.getMessage()));
                        return;
                    }
                    PublicKeyAPIs.getInstance().fetchServicePublicKey(sdata.webauthn, (ok, msg, err2, keyRes) -> {
                        if (!ok) {
                            isFdk.onTenantResult(false, null, null, null, err2);
                            return;
                        }
                        // The caller's license, private and public keys are kept, and the WebAuthn
                        // service's public key is placed in the fourth slot, so later service
                        // calls pair the caller's keys with that service's key.
                        APIKeyPair keyPair2 = new APIKeyPair(keyPair.licenseKey(), keyPair.privateKey(), keyPair.publicKey(), keyRes.publicKey);
                        isFdk.onTenantResult(true, sdata.webauthn, tenant2, keyPair2, null);
                    });
                });
            } else {
                isFdk.onTenantResult(false, null, null, null, err);
            }
        });
    }

    /**
     * Requests assertion options for userName, which is sent as both username and display name,
     * and continues in onAssertionOptions. registerKeyForTenant calls it only after its own
     * success check, so that caller always passes b2 as true.
     */
    private void startAssertionWithUsername(
            ResultCallback isFdk,
            String userName,
            FIDO2KeyType authType,
            Context activity,
            String origin,
            boolean b2,
            String serviceUrl,
            BIDTenant tenant,
            APIKeyPair keyPair1,
            ErrorManager.ErrorResponse err)
    {
        if (!b2) {
            isFdk.onResult(false, null, err);
            return;
        }
        FIDO2NativeAPIs.AssertionOptionsRequest assertionOptionsRequest = new FIDO2NativeAPIs.AssertionOptionsRequest();
        assertionOptionsRequest.username = userName;
        assertionOptionsRequest.displayName = userName;
        assertionOptionsRequest.communityId = tenant.getCommunityId();
        assertionOptionsRequest.tenantId = tenant.getTenantId();
        // The DNS takes the same form as in the attestation requests: scheme stripped, plus
        // "/community" for PLATFORM.
        assertionOptionsRequest.dns = tenant.getDns().replace("https://", "").replace("http://", "");
        if (authType.getValue().equalsIgnoreCase(FIDO2KeyType.PLATFORM.getValue())) {
            assertionOptionsRequest.dns = assertionOptionsRequest.dns + "/" + tenant.getCommunity();
        }
        FIDO2NativeAPIs.getInstance().requestAssertionOptions(
                activity,
                serviceUrl,
                keyPair1,
                assertionOptionsRequest,
                (b3, s3, err2, data) -> {
                    onAssertionOptions(
                            isFdk,
                            activity,
                            authType,
                            tenant,
                            origin,
                            serviceUrl,
                            keyPair1,
                            b3,
                            s3,
                            err2,
                            data);
                }
        );
    }



    /**
     * Converts the server's attestation options into the CreationOptions that Fido2Client expects.
     */
    private CreationOptions buildRegistrationParams(FIDO2NativeAPIs.AttestationOptionsData mData) {
        CreationOptions registrationParams = new CreationOptions();
        // The challenge string is decoded as unpadded URL-safe Base64 into the raw bytes the
        // authenticator signs.
        registrationParams.challenge = Base64.decode(mData.challenge.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);

        String userId = mData.user.userId;
        // The user id travels as URL-safe Base64 and is decoded into the byte handle; name and
        // display name pass through as text.
        byte[] stringUserID = Base64.decode(userId, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        registrationParams.user = new UserEntity(stringUserID, mData.user.name, mData.user.displayName, null);
        registrationParams.rp = new RpEntity(mData.attestationRp.rpId, mData.attestationRp.name, null);
        // A missing attestation value throws NullPointerException here, before the switch runs.
        Objects.requireNonNull(mData.attestation);

        switch(mData.attestation) {
            case "direct":
                registrationParams.attestation = 2;
            case "indirect":
                registrationParams.attestation = 3;
            case "none":
                registrationParams.attestation = 1;
                break;
            default:
                break;
        }
        // direct attestation is always requested, whatever the server asked for
        registrationParams.attestation = 2;

        // One CredParam is created per server algorithm, in server order; an empty server list
        // gives an empty list.
        ArrayList<CredParam> array = new ArrayList<>(mData.pubKeyCredParams.size());

        for(int i = 0; i < mData.pubKeyCredParams.size(); ++i) {
            int algorithm = mData.pubKeyCredParams.get(i).algorithm;
            CredParam credParam = new CredParam(algorithm);
            array.add(credParam);
        }

        registrationParams.pubKeyCredParams = array;
        registrationParams.authenticatorSelection = new SelectionCriteria(1, false, 3);
        registrationParams.timeout = mData.timeout;
        return registrationParams;
    }

    /**
     * Builds a Fido2Client bound to the given activity, whose origin is the URL with its scheme
     * removed.
     */
    private Fido2Client buildFido2Client
            (Context contextVal, String mDnsUrl) {

        // Removes any installed security provider registered under the name of this
        // BouncyCastleProvider; when none is installed, the call changes nothing.
        Security.removeProvider(new BouncyCastleProvider().getName());

        String dns1 = mDnsUrl.replace("https://", "").replace("http://", "");
        // The context must be a FragmentActivity; any other context throws ClassCastException
        // before a client exists.
        FragmentActivity activity = (FragmentActivity) contextVal;
        AuthController authController = new AuthController(activity);
        ClientPlatform plat = new ClientPlatform(activity, authController);
        return new Fido2Client(plat, dns1);
    }

    /**
     * Fetches the tenant's server public keys and continues in onServerKeysFetched. fidoId is the
     * authenticator id from attestation; mUsername is later sent when the access code is redeemed.
     */
    private void fetchServerPublicKeys(
            Context activity,
            BIDTenant tenant,
            APIKeyPair keyPair1,
            BIDLinkedAccount linkedAccount,
            String requestId,
            String fidoId,
            String mUsername,
            WalletCallback isFdk) {
        PublicKeyAPIs.getInstance().fetchServerPublicKeys(
                tenant.getDns(),
                tenant.getCommunity(),
                tenant.getTenantTag(),
                (b2, s4, err, data) -> onServerKeysFetched(isFdk, keyPair1, linkedAccount, activity, tenant, fidoId, requestId, mUsername, b2, s4, err, data)
        );
    }

    /**
     * Passes on only the success flag and the error; the link response is dropped and the value is
     * always null.
     */
    public static void relayKeyOutcome(ResultCallback isFdk, boolean b6, String s6, ErrorManager.ErrorResponse err4,
            FIDO2NativeAPIs.FidoKeyLinkResponse data) {
        isFdk.onResult(b6, null, err4);
    }

    /**
     * Reduces the unregister reply to its success flag and error.
     */
    public static void relayDeleteOutcome(KeyLinkCallback isFdk, boolean b3, String s3, ErrorManager.ErrorResponse err3,
            FIDO2NativeAPIs.FidoKeyLinkResponse data) {
        isFdk.onKeyLinkOutcome(b3, err3);
    }

    public interface WalletCallback {
        void onWalletOutcome(boolean done, String walletDid, ErrorManager.ErrorResponse error);
    }

    /**
     * On failure the caller gets a null DID; on success it gets the DID of the created wallet.
     */
    public static void relayWalletOutcome(WalletCallback isFdk, boolean walletDone, String walletMessage,
            ErrorManager.ErrorResponse walletError, ManagedWalletsAPIs.CreateWalletData walletData) {
        if (!walletDone) {
            isFdk.onWalletOutcome(false, null, walletError);
            return;
        }
        isFdk.onWalletOutcome(true, walletData.did, null);
    }

    /**
     * Finds the admin console URL in the tenant's service directory, fetches that console's server
     * keys, and creates a wallet there through invokeWalletCreation. A missing admin console URL
     * ends with ADMIN_CONSOLE_URL_NOT_SET.
     */
    private void fetchServiceUrls(Context activity, BIDTenant tenant, APIKeyPair keyPair1, String mUsername, ApiResponseCallback<ManagedWalletsAPIs.CreateWalletData> isFdk) {
        CaaSAPIs.getInstance().getSD(tenant.getDns(), (b1, s1, e1, data1) -> {
            if (!b1) {
                isFdk.apiResponse(false, s1, e1, null);
                return;
            }
            if (TextUtils.isEmpty(data1.adminconsole)) {
                ErrorManager.FIDO2 fidO2 = ErrorManager.FIDO2.ADMIN_CONSOLE_URL_NOT_SET;
                isFdk.apiResponse(false, null, new ErrorManager.ErrorResponse(fidO2.getCode(), fidO2.getMessage()), null);
                return;
            }
            // The wallet tenant is addressed by a fixed tag and the "default" community, with the
            // admin console URL as its DNS, not by the caller's tenant.
            BIDTenant tenant1 = new BIDTenant("examplecorp", "default", data1.adminconsole);
            PublicKeyAPIs.getInstance().fetchServerPublicKeys(
                    tenant1.getDns(),
                    tenant1.getCommunity(),
                    tenant1.getTenantTag(),
                    (b2, s2, e2, data2) -> invokeWalletCreation(isFdk, keyPair1, mUsername, activity, tenant1, b2, s2, e2, data2)
            );
        });
    }

    public static void invokeWalletCreation(ApiResponseCallback<ManagedWalletsAPIs.CreateWalletData> isFdk, APIKeyPair keyPair1,
            String mUsername, Context activity, BIDTenant tenant1, boolean b2, String s2, ErrorManager.ErrorResponse e2,
            ServerPublicKeys data2) {
        // A successful call that returns no keys is reported the same way as a failed call.
        if (!b2 || data2 == null) {
            isFdk.apiResponse(false, s2, e2, null);
            return;
        }
        // The fourth key slot takes the admin console's public key, replacing whichever service
        // key keyPair1 held.
        APIKeyPair keyPair2 = new APIKeyPair(keyPair1.licenseKey(), keyPair1.privateKey(), keyPair1.publicKey(), data2.getPublicKey());
        ManagedWalletsAPIs.CreateWalletRequest createWalletRequest = new ManagedWalletsAPIs.CreateWalletRequest();
        // The wallet request carries the given value as its FIDO id; both callers pass the
        // authenticator id from attestation.
        createWalletRequest.fidoId = mUsername;
        createWalletRequest.skipCreate = false;
        createWalletRequest.type = "fido";
        ManagedWalletsAPIs.getInstance().createWallet(activity, tenant1, keyPair2, createWalletRequest, isFdk);
    }

    /**
     * Creates a 60-second access code of type USER_INVITATION for the linked account. The account
     * must have a non-null BIDAccount, whose uid and auth module id are read directly. The version
     * is ATHENA when the account source matches that name ignoring case, otherwise DEFAULT.
     */
    private void createAccessCode2(Context activity,
                                   BIDTenant tenant,
                                   APIKeyPair keyPair1,
                                   BIDLinkedAccount linkedAccount,
                                   ApiResponseCallback<CreateAccessCodeResponse> isFdk) {
        CreateAccessCodePayload createAccessCodePayload = new CreateAccessCodePayload();
        createAccessCodePayload.userId = linkedAccount.getUserId();
        createAccessCodePayload.uid = linkedAccount.getAccount().getUid();
        createAccessCodePayload.authModuleId = linkedAccount.getAccount().getAuthModuleId();
        createAccessCodePayload.authType = "none";
        createAccessCodePayload.ttl_seconds = 60;
        Version version = Version.DEFAULT;
        if (linkedAccount.getAccount().getSource() != null) {
            if (linkedAccount.getAccount().getSource().equalsIgnoreCase(Version.ATHENA.getVersionName())) {
                version = Version.ATHENA;
            }
        }
        createAccessCodePayload.version = version;
        createAccessCodePayload.type = AccessCodeType.USER_INVITATION;
        createAccessCodePayload.createdby = activity.getPackageName();
        AccessCodeAPIs.getInstance().createAccessCode(activity, tenant, keyPair1, createAccessCodePayload, isFdk);
    }

    /**
     * Redeems an access code on behalf of the new wallet, after first initializing UserAPI. The
     * value sent in the last data slot is the SHA-512 hash of dataValue, which callers set to the
     * attestation requestId.
     */
    private void redeemAccessCode2(Context activity,
                                   BIDTenant tenant,
                                   APIKeyPair keyPair4,
                                   String walletDid,
                                   String code,
                                   String dataValue,
                                   BIDLinkedAccount linkedAccount,
                                   String mUsername,
                                   ApiResponseCallback<AccessCodeRedeemResponse> isFdk) {
        UserAPI.initialize(activity);
        String versionName = null;
        try {
            // If the package lookup fails, the exception is swallowed and versionName stays null,
            // which is then sent as is.
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        String packageName = activity.getPackageName();
        UserAPI.getInstance().redeemAccessCode(
                keyPair4.licenseKey(),
                walletDid,
                mUsername,
                code,
                linkedAccount.getUserId(),
                null,
                null,
                tenant,
                keyPair4,
                null,
                null,
                versionName,
                packageName,
                "FIDO",
                "0.0",
                "0.0",
                BIDUtil.getSHA512Hash(dataValue),
                isFdk
        );
    }

    /**
     * Outcome of deleting a key: only a flag and an error.
     */
    public interface KeyLinkCallback {
        void onKeyLinkOutcome(boolean done, ErrorManager.ErrorResponse error);
    }

    /**
     * On success ssoData holds the JSON of a SignedFIDO2Challenge and the error is null; on
     * failure ssoData is null.
     */
    public interface AssertionCallback {
        void onAssertionOutcome(boolean done, String ssoData, ErrorManager.ErrorResponse error);
    }

    /**
     * On success statusMessage carries the WebAuthn service URL, and keyPair holds that service's
     * public key.
     */
    public interface TenantCallback {
        void onTenantResult(boolean done, String statusMessage, BIDTenant tenant, APIKeyPair keyPair, ErrorManager.ErrorResponse error);
    }

    /**
     * value is a key id for platform registration and null for every other flow.
     */
    public interface ResultCallback {
        void onResult(boolean done, String value, ErrorManager.ErrorResponse error);
    }

    /**
     * On success statusMessage holds the requestId and registeredFidoKeyId holds the server's
     * authenticatorId.
     */
    public interface AttestationCallback {
        void onAttestationOutcome(boolean done, String statusMessage, String registeredFidoKeyId, ErrorManager.ErrorResponse error);
    }

    @Keep
    public class SignedFIDO2Challenge {// Signed FIDO2 Challenge object
        public String id;

        private JSONObject getClientExtensionResults;

        public String type;

        public String rawId;

        public Response response;

        public String tenantId;

        public String communityId;

        public String dns;

        private SignedFIDO2Challenge() {}
    }

    /**
     * Challenge data parsed from JSON, either from caller params or from the server's assertion
     * options. status is checked only on the server path, and challenge and allowed credential ids
     * are unpadded URL-safe Base64.
     */
    @Keep
    public class WebauthnChallenge {
        public String status;
        public String challenge;
        public ArrayList<AllowCredential> allowCredentials;
        public long timeout;
        public String rpId;
        public String userVerification;
        public String errorMessage;
    }

    /**
     * The JSON key "id" maps to credentialId. That text is compared with the account's stored key
     * id as a string, and decoded as bytes for the platform client.
     */
    @Keep
    public static class AllowCredential {
        @SerializedName("id")
        public String credentialId;
        public String type;
    }

    /**
     * Authenticator output, each field a URL-safe Base64 string or null.
     */
    @Keep
    public class Response {
        public String authenticatorData;
        public String clientDataJSON;
        public String signature;
        public String userHandle;

        private Response() {}
    }

    /**
     * Last wallet stage. It builds a key pair from the new wallet's own keys plus the tenant's
     * server public key from onServerKeysFetched, then redeems the access code under the wallet's
     * DID. On success the caller receives that DID.
     */
    public void onWalletCreated(
            WalletCallback isFdk,
            APIKeyPair keyPair1,
            ServerPublicKeys data1,
            Context activity,
            BIDTenant tenant,
            CreateAccessCodeResponse accessCode,
            String requestId,
            BIDLinkedAccount linkedAccount,
            String mUsername,
            boolean b2,
            String statusMessage,
            ErrorManager.ErrorResponse statusCode,
            ManagedWalletsAPIs.CreateWalletData data) {
        if (!b2) {
            isFdk.onWalletOutcome(false, null, statusCode);
            return;
        }
        APIKeyPair keyPair2 = new APIKeyPair(keyPair1.licenseKey(), data.privateKey, data.publicKey, data1.getPublicKey());
        FIDO2NativeHelper.this.redeemAccessCode2(activity, tenant, keyPair2, data.did, accessCode.code, requestId, linkedAccount, mUsername, (b3, s32, err2, data3) -> {
                    if (!b3) {
                        isFdk.onWalletOutcome(false, null, err2);
                        return;
                    }
                    isFdk.onWalletOutcome(true, data.did, null);
                });
    }

    /**
     * Runs after the access code is created: it creates the wallet through fetchServiceUrls and
     * passes the code on to onWalletCreated. The tenant server keys are carried through to
     * onWalletCreated, because the wallet step replaces the service key with the admin console's.
     */
    private void onAccessCodeCreated(
            WalletCallback isFdk,
            Context activity,
            BIDTenant tenant,
            APIKeyPair keyPair2,
            String fidoId,
            APIKeyPair keyPair1,
            ServerPublicKeys data1,
            String requestId,
            BIDLinkedAccount linkedAccount,
            String mUsername,
            boolean b2,
            String s,
            ErrorManager.ErrorResponse statusCode,
            CreateAccessCodeResponse data) {
        if (!b2) {
            isFdk.onWalletOutcome(false, null, statusCode);
            return;
        }
        FIDO2NativeHelper.this.fetchServiceUrls(activity, tenant, keyPair2, fidoId,
                (walletDone, walletMessage, walletError, walletData) -> onWalletCreated(isFdk, keyPair1, data1, activity, tenant, data, requestId, linkedAccount, mUsername, walletDone, walletMessage, walletError, walletData));
    }

    /**
     * Branches on linkedAccount. With none, only a wallet is created and its DID relayed. With
     * one, the flow creates an access code, then a wallet, then redeems the code, and reports the
     * wallet DID. Missing keys fail the same way as a failed call.
     */
    private void onServerKeysFetched(
            WalletCallback isFdk,
            APIKeyPair keyPair3,
            BIDLinkedAccount linkedAccount,
            Context activity,
            BIDTenant tenant,
            String fidoId,
            String requestId,
            String mUsername,
            boolean b2,
            String s,
            ErrorManager.ErrorResponse statusCode,
            ServerPublicKeys data) {
        if (!b2 || data == null) {
            isFdk.onWalletOutcome(false, null, statusCode);
        } else {
            // The tenant's server public key fills the fourth slot for the access-code call.
            APIKeyPair keyPair2 = new APIKeyPair(keyPair3.licenseKey(), keyPair3.privateKey(), keyPair3.publicKey(), data.getPublicKey());
            if (linkedAccount == null) {
                fetchServiceUrls(activity, tenant, keyPair2, fidoId,
                        (walletDone, walletMessage, walletError, walletData) -> relayWalletOutcome(isFdk, walletDone, walletMessage, walletError, walletData));
                return;
            }
            createAccessCode2(activity, tenant, keyPair2, linkedAccount, (b3, s3, err3, data2) -> {
                FIDO2NativeHelper.this.onAccessCodeCreated(isFdk, activity, tenant, keyPair2, fidoId, keyPair3, data, requestId, linkedAccount, mUsername, b3, s3, err3, data2);
            });
        }
    }

    /**
     * Resolves the tenant from DNS and community, then runs the assertion flow for userName
     * through startAssertionWithUsername. The caller's value is null on success, as set in
     * onAssertionOptions.
     */
    public void registerKeyForTenant(Context activity,
                               APIKeyPair keyPair1,
                               String userName,
                               String dns,
                               String community,
                               FIDO2KeyType authType,
                               String origin,
                               ResultCallback isFdk) {
        if (authType.getValue().equalsIgnoreCase(FIDO2KeyType.CROSS_PLATFORM.getValue())) {
            credentialManager = new Fido2KeyHelper();
            credentialManager.release();
        }
        // The tag is null; fetchTenantInfo fills it in from the server's tenant info.
        BIDTenant tenant = new BIDTenant(null, community, dns);
        fetchTenantInfo(tenant, keyPair1, (b1, s1, tenant1, keyPair3, e1) -> {
            if (!b1) {
                isFdk.onResult(false, null, e1);
                return;
            }
            FIDO2NativeHelper.this.startAssertionWithUsername(isFdk, userName, authType, activity, origin, b1, s1, tenant1, keyPair3, e1);
        });
    }

    /**
     * Registers a key for a username with no linked account. Non-platform keys get a wallet
     * without an access code, and userDid is passed as the username slot of that stage. On success
     * the value is the requestId for platform keys and null otherwise.
     */
    public void registerKeyForUser(Context activity,
                                   APIKeyPair keyPair1,
                                   String userName,
                                   String dns,
                                   String community,
                                   FIDO2KeyType authType,
                                   String origin,
                                   String userDid,
                                   ResultCallback isFdk) {
        if (authType.getValue().equalsIgnoreCase(FIDO2KeyType.CROSS_PLATFORM.getValue())) {
            credentialManager = new Fido2KeyHelper();
            credentialManager.release();
        }
        BIDTenant tenant = new BIDTenant(null, community, dns);
        fetchTenantInfo(tenant, keyPair1, (b1, s1, tenant1, keyPair3, e1) -> {
            if (!b1) {
                isFdk.onResult(false, null, e1);
                return;
            }
            FIDO2NativeHelper.this.startRegistrationWithUsername(isFdk, authType, userName, activity, origin, userDid, b1, s1, tenant1, keyPair3, e1);
        });
    }

    /**
     * Builds the same attestation-options request as registerKey, except that username and display
     * name are both userName. The reply is handed to onRegistrationOptions.
     */
    private void startRegistrationWithUsername(
            ResultCallback isFdk,
            FIDO2KeyType authType,
            String userName,
            Context activity,
            String origin,
            String userDid,
            boolean b2,
            String serviceUrl,
            BIDTenant tenant,
            APIKeyPair keyPair1,
            ErrorManager.ErrorResponse err)
    {
        if (!b2) {
            isFdk.onResult(false, null, err);
            return;
        }
        FIDO2NativeAPIs.AttestationOptionsRequest attestationOptionsRequest = new FIDO2NativeAPIs.AttestationOptionsRequest();
        attestationOptionsRequest.dns = tenant.getDns().replace("https://", "").replace("http://", "");
        if (authType.getValue().equalsIgnoreCase(FIDO2KeyType.PLATFORM.getValue())) {
            attestationOptionsRequest.dns = attestationOptionsRequest.dns + "/" + tenant.getCommunity();
        }
        attestationOptionsRequest.username = userName;
        attestationOptionsRequest.displayName = userName;
        attestationOptionsRequest.communityId = tenant.getCommunityId();
        attestationOptionsRequest.tenantId = tenant.getTenantId();
        attestationOptionsRequest.attestation = "direct";

        if (authType.getValue().equalsIgnoreCase(FIDO2KeyType.CROSS_PLATFORM.getValue())) {
            FIDO2NativeAPIs.AuthenticatorSelection authenticatorSelection = new FIDO2NativeAPIs.AuthenticatorSelection();
            authenticatorSelection.requireResidentKey = true;
            attestationOptionsRequest.authenticatorSelection = authenticatorSelection;
        }
        FIDO2NativeAPIs.getInstance().requestAttestationOptions(activity, serviceUrl, keyPair1, attestationOptionsRequest, (b3, s3, err2, data) -> {
            FIDO2NativeHelper.this.onRegistrationOptions(isFdk, activity, serviceUrl, keyPair1, tenant, authType, origin, userName, userDid, b3, s3, err2, data);
        });
    }

    /**
     * Runs the authenticator on the server's options and passes the attestation outcome to
     * startAssertionForTenant.
     */
    private void onRegistrationOptions(
            ResultCallback isFdk,
            Context activity,
            String serviceUrl,
            APIKeyPair keyPair1,
            BIDTenant tenant,
            FIDO2KeyType authType,
            String origin,
            String userName,
            String userDid,
            boolean b3,
            String s3,
            ErrorManager.ErrorResponse err2,
            FIDO2NativeAPIs.AttestationOptionsData data) {
        if (!b3) {
            isFdk.onResult(false, null, err2);
        } else {
            registerFido2Key(activity, serviceUrl, keyPair1, tenant, authType, origin, data, (b4, requestId, authenticatorId, err3) -> {
                FIDO2NativeHelper.this.startAssertionForTenant(isFdk, authType, activity, serviceUrl, keyPair1, tenant, userName, userDid, b4, requestId, authenticatorId, err3);
            });
        }
    }

    /**
     * Completes registration after attestation. Platform keys are linked to the SDK DID under
     * userName. Other keys first get a wallet (with a null linked account), then
     * finishRegistration links them to the wallet DID.
     */
    private void startAssertionForTenant(
            ResultCallback isFdk,
            FIDO2KeyType authType,
            Context activity,
            String serviceUrl,
            APIKeyPair keyPair1,
            BIDTenant tenant,
            String userName,
            String userDid,
            boolean b4,
            String requestId,
            String authenticatorId,
            ErrorManager.ErrorResponse err2)
    {
        if (!b4) {
            isFdk.onResult(false, null, err2);
            return;
        }
        String did = BlockIDSDK.getInstance().getDID();
        if (authType.getValue().equalsIgnoreCase(FIDO2KeyType.PLATFORM.getValue())) {
            FIDO2NativeAPIs.getInstance().linkFidoKey(activity, serviceUrl, keyPair1, tenant, did, userName, BIDUtil.getSHA512Hash(requestId), (b6, s6, err4, data) -> {
                // The plain requestId is returned, while the link itself stores its SHA-512 hash.
                isFdk.onResult(b6, (!b6) ? null : requestId, err4);
            });
            return;
        }
        fetchServerPublicKeys(activity, tenant, keyPair1, null, requestId, authenticatorId, userDid, (b5, s5, err3) -> {
            finishRegistration(isFdk, activity, serviceUrl, keyPair1, tenant, userName, requestId, b5, s5, err3);
        });
    }

    /**
     * Links the key to the wallet DID under userName and the hashed requestId; success is reported
     * with a null value through relayKeyOutcome.
     */
    private static void finishRegistration(
            ResultCallback isFdk,
            Context activity,
            String serviceUrl,
            APIKeyPair keyPair1,
            BIDTenant tenant,
            String userName,
            String requestId,
            boolean b5,
            String walletDid,
            ErrorManager.ErrorResponse err3) {
        if (!b5) {
            isFdk.onResult(false, null, err3);
            return;
        }
        FIDO2NativeAPIs.getInstance().linkFidoKey(
            activity,
            serviceUrl,
            keyPair1,
            tenant,
            walletDid,
            userName,
            BIDUtil.getSHA512Hash(requestId), (b6, s6, err4, data) -> relayKeyOutcome(isFdk, b6, s6, err4, data));
    }

    /**
     * Unregisters the linked account's key on the tenant's WebAuthn service.
     */
    public void deleteKey(Context activity, APIKeyPair keyPair1, BIDLinkedAccount linkedAccount, String mServiceUrl, KeyLinkCallback isFdk) {
        // An account with no stored key id counts as already deleted: success is reported without
        // any network call.
        if (TextUtils.isEmpty(linkedAccount.getFidoKeyId())) {
            isFdk.onKeyLinkOutcome(true, null);
            return;
        }
        BIDTenant tenant = new BIDTenant(linkedAccount.getOrigin().tag, linkedAccount.getOrigin().community, linkedAccount.getOrigin().api);
        fetchTenantInfo(tenant, keyPair1, (b1, s1, tenant1, keyPair2, e1) -> {
            if (!b1) {
                isFdk.onKeyLinkOutcome(false, e1);
                return;
            }
            // Both the resolved WebAuthn URL and the caller's mServiceUrl are passed to the
            // unregister call.
            FIDO2NativeAPIs.getInstance().unregisterFidoKey(activity, s1, keyPair2, tenant1, linkedAccount, mServiceUrl,
                    (b3, s3, err3, data) -> relayDeleteOutcome(isFdk, b3, s3, err3, data));
        });
    }


    /**
     * Sends the attestation to the service. A reply without a subject is treated as failure with
     * ATTESTATION_RESULT_FAILED, even when the call itself succeeded.
     */
    private void submitAttestationResult(Context activity,
                                         String serviceUrl,
                                         APIKeyPair keyPair1,
                                         FIDO2NativeAPIs.AttestationResultRequest attestationResultRequest,
                                         String requestId,
                                         AttestationCallback isFdk) {
        FIDO2NativeAPIs.getInstance().submitAttestationResult(
                activity,
                serviceUrl,
                keyPair1,
                attestationResultRequest,
                (b3, s3, err3, data) -> {
                    if (!b3) {
                        isFdk.onAttestationOutcome(false, null, null, err3);
                        return;
                    }
                    if(TextUtils.isEmpty(data.sub)){
                        ErrorManager.FIDO2 fidO2 = ErrorManager.FIDO2.ATTESTATION_RESULT_FAILED;
                        isFdk.onAttestationOutcome(false, null, null, new ErrorManager.ErrorResponse(fidO2.getCode(), fidO2.getMessage()));
                        return;
                    }
                    // The caller receives the requestId passed in, not a value from the reply,
                    // together with the server's authenticatorId.
                    isFdk.onAttestationOutcome(true, requestId, data.authenticatorId, null);
                }
        );
    }

}
