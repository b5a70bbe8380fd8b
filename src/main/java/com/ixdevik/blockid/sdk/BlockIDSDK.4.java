package com.ixdevik.blockid.sdk;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.GsonBuilder;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.BaseAPIResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.CreateAccessCodeResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.GetAccessCodeResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.fetchUserAccountInfo.FetchUserAccountResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.messageGateway.MessageGateway;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.ServerPublicKeys;
import com.ixdevik.blockid.sdk.BIDAPIs.sessionapi.SessionApi;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.DataMigration.DataMigrationHelper;
import com.ixdevik.blockid.sdk.analytics.AnalyticsEvent;
import com.ixdevik.blockid.sdk.analytics.AnalyticsHelper;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDRestoreDoc;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.document.RegisterDocType;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.blockid.sdk.wallet.BIDWallet;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.json.JSONException;
import org.json.JSONObject;
import app.callbacks.CallbackHandler;
import app.callbacks2.VerifyDocumentCallback;

@Keep
public class BlockIDSDK {

    private BIDTenant mTempTenant;
    private String licenseKey;
    private Context context;
    private BIDTenant tenant;
    private BIDTenant mAppTenant;
    private BIDWallet applicationWallet;

    private static void onCreateAccessCodeResponse(AccessCodeCallback accessCodeCallback, boolean z, String str, ErrorManager.ErrorResponse errorResponse, CreateAccessCodeResponse createAccessCodeResponse) {
        if (z) {
            accessCodeCallback.onAccessCodeResponse(true, createAccessCodeResponse, null);
        } else {
            accessCodeCallback.onAccessCodeResponse(false, null, errorResponse);
        }
    }

    private static void forwardDocumentSession(DocumentSessionCallback documentSessionCallback, boolean z, String str, ErrorManager.ErrorResponse errorResponse, String str2) {
        documentSessionCallback.onDocumentSessionResponse(z, str2, errorResponse);
    }

    private void onServicePublicKeyForDocumentSession(DocumentSessionCallback documentSessionCallback, Context context, BIDTenant bIDTenant, CaaSAPIs.SDResponse sDResponse, String str, String str2, boolean z, String str3, ErrorManager.ErrorResponse errorResponse, PublicKeyAPIs.ServicePublicKeyResponse servicePublicKeyResponse) {
        if (z) {
            APIKeyPair aPIKeyPair = new APIKeyPair(this.licenseKey, this.applicationWallet.getPrivateKey(), this.applicationWallet.getPublicKey(), servicePublicKeyResponse.publicKey);
            UserAPI.initialize(context);
            UserAPI.getInstance().createDocumentSession(context, bIDTenant, aPIKeyPair, sDResponse.docuverify, str, str2, getDID(), new CallbackHandler(documentSessionCallback, 5));
            return;
        }
        documentSessionCallback.onDocumentSessionResponse(false, null, errorResponse);
    }

    private void onDocumentSdResponse(DocumentSessionCallback documentSessionCallback, Context context, BIDTenant bIDTenant, String str, String str2, boolean z, String str3, ErrorManager.ErrorResponse errorResponse, CaaSAPIs.SDResponse sdResponse) {
        if (!z) {
            documentSessionCallback.onDocumentSessionResponse(false, null, errorResponse);
        } else if (TextUtils.isEmpty(sdResponse.docuverify)) {
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_SERVICE_URL_NOT_SET;
            documentSessionCallback.onDocumentSessionResponse(false, null, new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
        } else {
            PublicKeyAPIs.getInstance().fetchServicePublicKey(sdResponse.docuverify, new VerifyDocumentCallback(this, documentSessionCallback, context, bIDTenant, sdResponse, str, str2));
        }
    }

    private void enrollDocumentWithIal(LinkedHashMap linkedHashMap, APIKeyPair aPIKeyPair, boolean z, boolean z2, BIDDocumentProvider.IDocumentEnrollmentListener iDocumentEnrollmentListener, boolean z3, String str, ErrorManager.ErrorResponse errorResponse) {
        BIDDocumentProvider.getInstance().enrollDocument(linkedHashMap, this.context, aPIKeyPair, this.tenant, getDID(), z, z2, str, iDocumentEnrollmentListener);
    }

    private void onVerifiedScanChecked(BIDDocumentProvider.IDocumentEnrollmentListener iDocumentEnrollmentListener, String str, LinkedHashMap linkedHashMap, APIKeyPair aPIKeyPair, boolean z, boolean z2, boolean z3, String str2, ErrorManager.ErrorResponse errorResponse) {
        if (z3) {
            linkedHashMap.put("verifiedScan", TextUtils.isEmpty(str) ? Boolean.FALSE : Boolean.valueOf(MessageDigest.isEqual(Objects.requireNonNull(BIDUtil.createObjectMD5(linkedHashMap)).getBytes(StandardCharsets.UTF_8), str.getBytes(StandardCharsets.UTF_8))));
            if (linkedHashMap.containsKey("proofedBy") && linkedHashMap.get("proofedBy") != null) {
                Objects.requireNonNull(linkedHashMap.get("proofedBy"));
                if (TextUtils.isEmpty(linkedHashMap.get("proofedBy").toString())) {
                    linkedHashMap.put("proofedBy", "blockid");
                }
            } else {
                linkedHashMap.put("proofedBy", "blockid");
            }
            getIAL((ialSuccess, ial, ialError) -> enrollDocumentWithIal(linkedHashMap, aPIKeyPair, z, z2, iDocumentEnrollmentListener, ialSuccess, ial, ialError));
            return;
        }
        iDocumentEnrollmentListener.onEnrollment(false, errorResponse);
    }

    private void enrollPinWithTenant(String str, String str2, APIKeyPair aPIKeyPair, BIDDocumentProvider.IDocumentEnrollmentListener iDocumentEnrollmentListener, boolean z, String str3, ErrorManager.ErrorResponse errorResponse) {
        BIDAuthProvider bIDAuthProvider = BIDAuthProvider.getInstance();
        Context context = this.context;
        BIDTenant bIDTenant = this.mTempTenant;
        if (bIDTenant == null) {
            bIDTenant = this.tenant;
        }
        bIDAuthProvider.enrollPin(str, str2, context, aPIKeyPair, bIDTenant, getDID(), str3, iDocumentEnrollmentListener);
    }

    private void onAppTenantInfoFetched(boolean z, String str, ErrorManager.ErrorResponse errorResponse, TenantInfoApi.FetchTenantInfoResponse fetchTenantInfoResponse) {
        if (z) {
            this.mAppTenant.setTenantId(fetchTenantInfoResponse.getTenant().id);
            this.mAppTenant.setCommunityId(fetchTenantInfoResponse.getCommunity().id);
            BIDVault.getInstance().setAppTenant(this.mAppTenant);
        }
    }

    private static void forwardFetchConfig(FetchConfigCallback fetchConfigCallback, boolean z, String str, ErrorManager.ErrorResponse errorResponse, String str2) {
        fetchConfigCallback.onFetchConfigCallback(z, str2, errorResponse);
    }

    private void onDocumentsFetched(FetchDocumentsCallback fetchDocumentsCallback, APIKeyPair aPIKeyPair, boolean z, String str, ErrorManager.ErrorResponse errorResponse, BaseAPIResponse baseAPIResponse) {
        String str2;
        if (!z) {
            fetchDocumentsCallback.onFetchDocumentsCallback(false, null, errorResponse);
            return;
        }
        String d = com.bumptech.glide.manager.b_2.b().d(aPIKeyPair.serverKey(), aPIKeyPair.privateKey(), baseAPIResponse.data);
        if (TextUtils.isEmpty(d)) {
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_DECRYPTION;
            fetchDocumentsCallback.onFetchDocumentsCallback(false, null, new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
            return;
        }
        UserAPI.FetchDocumentsResponse fetchDocumentsResponse = BIDUtil.JSONStringToObject(d, UserAPI.FetchDocumentsResponse.class);
        if (fetchDocumentsResponse == null) {
            ErrorManager.CustomErrors customErrors2 = ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG;
            fetchDocumentsCallback.onFetchDocumentsCallback(false, null, new ErrorManager.ErrorResponse(customErrors2.getCode(), customErrors2.getMessage()));
            return;
        }
        for (BIDRestoreDoc next : fetchDocumentsResponse.docs) {
            String d2 = com.bumptech.glide.manager.b_2.b().d(aPIKeyPair.publicKey(), aPIKeyPair.privateKey(), next.data);
            next.data = d2;
            if (isRestoreModeOn()) {
                String type = next.type;
                String str3 = "blockid";
                if (type.equals(RegisterDocType.PIN.getValue())) {
                    BIDAuthProvider.getInstance().setPin(next.data, "blockid");
                } else if (next.type.equals(RegisterDocType.LIVE_ID.getValue())) {
                    LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();
                    if (next.id.equals(BIDAuthProvider.K_LIVEID_DOCUMENT_ID)) {
                        linkedHashMap.put("face", next.data);
                        str2 = next.id;
                    } else {
                        linkedHashMap.put("face", getFaceData(next.data));
                        str2 = BIDAuthProvider.K_LIVEID_DOCUMENT_ID;
                    }
                    linkedHashMap.put("id", str2);
                    linkedHashMap.put("type", next.type);
                    linkedHashMap.put("category", TextUtils.isEmpty(next.category) ? BIDDocumentProvider.RegisterDocCategory.identity_document.name() : next.category);
                    if (!TextUtils.isEmpty(next.proofedBy)) {
                        str3 = next.proofedBy;
                    }
                    linkedHashMap.put("proofedBy", str3);
                    BIDAuthProvider.getInstance().setLiveID(linkedHashMap);
                } else {
                    LinkedHashMap linkedHashMap2 = new GsonBuilder().disableHtmlEscaping().create().fromJson(next.data, LinkedHashMap.class);
                    linkedHashMap2.put("id", next.id);
                    linkedHashMap2.put("type", next.type);
                    linkedHashMap2.put("category", TextUtils.isEmpty(next.category) ? BIDDocumentProvider.RegisterDocCategory.identity_document.name() : next.category);
                    if (!TextUtils.isEmpty(next.proofedBy)) {
                        str3 = next.proofedBy;
                    }
                    linkedHashMap2.put("proofedBy", str3);
                    if (linkedHashMap2.containsKey("metadata")) {
                        String objectToJSONString = BIDUtil.objectToJSONString(linkedHashMap2.get("metadata"), Boolean.FALSE);
                        LinkedHashMap<String, Object> metadataMap = DataMigrationHelper.getInstance().convertMetaDataToMap(objectToJSONString, next.type);
                        if (metadataMap != null) {
                            linkedHashMap2.putAll(metadataMap);
                        }
                        linkedHashMap2.remove("metadata");
                    }
                    BIDDocumentProvider.getInstance().setEnrolledDocument(linkedHashMap2);
                }
            }
        }
        fetchDocumentsCallback.onFetchDocumentsCallback(true, BIDUtil.convertObjectToMap(fetchDocumentsResponse), errorResponse);
    }

    private static void onTenantInfoFetched(BIDTenant bIDTenant, boolean z, String str, ErrorManager.ErrorResponse errorResponse, TenantInfoApi.FetchTenantInfoResponse fetchTenantInfoResponse) {
        if (z) {
            bIDTenant.setCommunityId(fetchTenantInfoResponse.getCommunity().id);
            bIDTenant.setTenantId(fetchTenantInfoResponse.getTenant().id);
            BIDVault.getInstance().setBidTenant(bIDTenant);
        }
    }

    private void onServerPublicKeysForAccounts(FetchUserAccountsInfoCallback fetchUserAccountsInfoCallback, List list, int i, BIDTenant bIDTenant, boolean z, String str, ErrorManager.ErrorResponse errorResponse, ServerPublicKeys serverPublicKeys) {
        if (z && serverPublicKeys != null) {
            APIKeyPair aPIKeyPair = new APIKeyPair(this.licenseKey, this.applicationWallet.getPrivateKey(), this.applicationWallet.getPublicKey(), serverPublicKeys.getPublicKey());
            fetchUserAccountsInfo(((BIDLinkedAccount) list.get(i)).getOrigin(), aPIKeyPair, bIDTenant, fetchUserAccountsInfoCallback);
            return;
        }
        fetchUserAccountsInfoCallback.onFetchUserAccountsInfo(false, errorResponse);
    }

    private void onUserAccountsInfoFetched(FetchUserAccountsInfoCallback fetchUserAccountsInfoCallback, APIKeyPair aPIKeyPair, BIDOrigin bIDOrigin, boolean z, String str, ErrorManager.ErrorResponse errorResponse, BaseAPIResponse baseAPIResponse) {
        if (!z) {
            fetchUserAccountsInfoCallback.onFetchUserAccountsInfo(false, errorResponse);
            return;
        }
        FetchUserAccountResponse fetchUserAccountResponse = BIDUtil.JSONStringToObject(com.bumptech.glide.manager.b_2.b().d(aPIKeyPair.serverKey(), aPIKeyPair.privateKey(), baseAPIResponse.data), FetchUserAccountResponse.class);
        Map<String, String> linkedHashMap = new LinkedHashMap<>();
        try {
            JSONObject jSONObject = new JSONObject(com.bumptech.glide.manager.b_2.b().d(aPIKeyPair.serverKey(), aPIKeyPair.privateKey(), fetchUserAccountResponse.otpseeds));
            Iterator<String> keys = jSONObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                linkedHashMap.put(next, jSONObject.getString(next));
            }
        } catch (JSONException unused) {
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG;
            fetchUserAccountsInfoCallback.onFetchUserAccountsInfo(false, new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
            return;
        }
        updateOTPSeeds(linkedHashMap, bIDOrigin, fetchUserAccountsInfoCallback);
    }

    private void onServicePublicKeyForSession(CaaSAPIs.SDResponse sDResponse, BIDOrigin bIDOrigin, String str, String str2, String str3, GenerateNewSessionListener generateNewSessionListener, boolean z, String str4, ErrorManager.ErrorResponse errorResponse, PublicKeyAPIs.ServicePublicKeyResponse servicePublicKeyResponse) {
        if (z) {
            APIKeyPair aPIKeyPair = new APIKeyPair(this.licenseKey, this.applicationWallet.getPrivateKey(), this.applicationWallet.getPublicKey(), servicePublicKeyResponse.publicKey);
            generateNewSession(sDResponse.sessions, bIDOrigin, str, str2, str3, aPIKeyPair, generateNewSessionListener);
            return;
        }
        generateNewSessionListener.onNewSessionGenerated(false, null, null, errorResponse);
    }

    private void onSessionsSdResponse(BIDOrigin bIDOrigin, String str, String str2, String str3, GenerateNewSessionListener generateNewSessionListener, boolean z, String str4, ErrorManager.ErrorResponse errorResponse, CaaSAPIs.SDResponse sDResponse) {
        if (z) {
            PublicKeyAPIs.getInstance().fetchServicePublicKey(sDResponse.sessions, (keySuccess, keyMessage, keyError, keyResponse) -> onServicePublicKeyForSession(sDResponse, bIDOrigin, str, str2, str3, generateNewSessionListener, keySuccess, keyMessage, keyError, keyResponse));
        } else {
            generateNewSessionListener.onNewSessionGenerated(false, null, null, errorResponse);
        }
    }

    private static void onNewSessionResponse(GenerateNewSessionListener generateNewSessionListener, String str, boolean z, String str2, ErrorManager.ErrorResponse errorResponse, SessionApi.GenerateNewSessionResponsePayload generateNewSessionResponsePayload) {
        if (z) {
            generateNewSessionListener.onNewSessionGenerated(true, str, generateNewSessionResponsePayload, null);
        } else {
            generateNewSessionListener.onNewSessionGenerated(false, null, null, errorResponse);
        }
    }

    private static void onAccessCodeValidation(APIKeyPair aPIKeyPair, IADValidationCallback iADValidationCallback, String str, boolean z, String str2, ErrorManager.ErrorResponse errorResponse, BaseAPIResponse baseAPIResponse) {
        if (z) {
            String d = com.bumptech.glide.manager.b_2.b().d(aPIKeyPair.serverKey(), aPIKeyPair.privateKey(), baseAPIResponse.data);
            if (TextUtils.isEmpty(d)) {
                ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_DECRYPTION;
                iADValidationCallback.ifAdValidationRequired(false, null, null, new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
                return;
            }
            GetAccessCodeResponse getAccessCodeResponse = BIDUtil.JSONStringToObject(d, GetAccessCodeResponse.class);
            if (getAccessCodeResponse.isPhoneRequired() && !TextUtils.isEmpty(getAccessCodeResponse.getSmsServiceNumber())) {
                AnalyticsHelper.getInstance().logAcrEvent(AnalyticsEvent.E_ACR_PHONE_REQUIRED, new AnalyticsHelper.ACREventData(getAccessCodeResponse.getTenantId(), getAccessCodeResponse.getCommunityId(), str));
            }
            iADValidationCallback.ifAdValidationRequired(true, new BIDGenericResponse(true, getAccessCodeResponse, null), getAccessCodeResponse.getAccessCodePayload().getUserid(), null);
            return;
        }
        iADValidationCallback.ifAdValidationRequired(false, null, null, errorResponse);
    }

    private static void onAccessCodeValidationListener(APIKeyPair aPIKeyPair, ADValidationListener aDValidationListener, String str, boolean z, String str2, ErrorManager.ErrorResponse errorResponse, BaseAPIResponse baseAPIResponse) {
        if (z) {
            String d = com.bumptech.glide.manager.b_2.b().d(aPIKeyPair.serverKey(), aPIKeyPair.privateKey(), baseAPIResponse.data);
            if (TextUtils.isEmpty(d)) {
                ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_DECRYPTION;
                aDValidationListener.ifAdValidationRequired(false, null, null, new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
                return;
            }
            GetAccessCodeResponse getAccessCodeResponse = BIDUtil.JSONStringToObject(d, GetAccessCodeResponse.class);
            if (getAccessCodeResponse.isPhoneRequired() && !TextUtils.isEmpty(getAccessCodeResponse.getSmsServiceNumber())) {
                AnalyticsHelper.getInstance().logAcrEvent(AnalyticsEvent.E_ACR_PHONE_REQUIRED, new AnalyticsHelper.ACREventData(getAccessCodeResponse.getTenantId(), getAccessCodeResponse.getCommunityId(), str));
            }
            aDValidationListener.ifAdValidationRequired(true, new BIDGenericResponse(true, getAccessCodeResponse, null), getAccessCodeResponse.getAccessCodePayload().getUserid(), null);
            return;
        }
        aDValidationListener.ifAdValidationRequired(false, null, null, errorResponse);
    }

    private static void onCommunityInfoFetched(CommunityInfoCallback communityInfoCallback, boolean z, String str, ErrorManager.ErrorResponse errorResponse, TenantInfoApi.FetchTenantInfoResponse fetchTenantInfoResponse) {
        if (!z) {
            communityInfoCallback.onCommunityInfoResponse(false, null, errorResponse);
        } else {
            communityInfoCallback.onCommunityInfoResponse(true, BIDUtil.objectToJSONString(fetchTenantInfoResponse, Boolean.TRUE), null);
        }
    }

    private void onGlobalConfigFetched(boolean z, String str, ErrorManager.ErrorResponse errorResponse, String str2) {
        if (z) {
            updateTrustedSourceData(str2);
        }
    }

    private static void onIalFetched(IALCallback iALCallback, boolean z, String str, ErrorManager.ErrorResponse errorResponse, String str2) {
        if (!z || TextUtils.isEmpty(str2)) {
            iALCallback.onIALResponse(true, TextUtils.isEmpty(BIDVault.getInstance().getUserIal()) ? "IAL1" : BIDVault.getInstance().getUserIal(), errorResponse);
            return;
        }
        BIDVault.getInstance().setUserIal(str2);
        iALCallback.onIALResponse(z, str2, errorResponse);
    }

    private static void forwardKycResponse(KYCCallback kYCCallback, boolean z, String str, ErrorManager.ErrorResponse errorResponse, String str2) {
        kYCCallback.onKYCResponse(z, str2, errorResponse);
    }

    private static void forwardMessageGateways(MessageGatewaysCallback messageGatewaysCallback, boolean z, String str, ErrorManager.ErrorResponse errorResponse, ArrayList arrayList) {
        messageGatewaysCallback.onMessageGatewaysResponse(z, arrayList, errorResponse);
    }

    public interface ADValidationListener {
        void ifAdValidationRequired(boolean z, BIDGenericResponse bIDGenericResponse, String str, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    @Deprecated
    public interface IADValidationCallback {
        void ifAdValidationRequired(boolean b, BIDGenericResponse bIDGenericResponse, String userId, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface AccessCodeCallback {
        void onAccessCodeResponse(boolean b, CreateAccessCodeResponse accessCodeResponse, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface DocumentSessionCallback {
        void onDocumentSessionResponse(boolean b, String str, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface FetchDocumentsCallback {
        void onFetchDocumentsCallback(boolean b, LinkedHashMap<String, Object> linkedHashMap, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface GenerateNewSessionListener {
        void onNewSessionGenerated(boolean b, String str, SessionApi.GenerateNewSessionResponsePayload generateNewSessionResponsePayload, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface IALCallback {
        void onIALResponse(boolean b, String ial, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface KYCCallback {
        void onKYCResponse(boolean b, String kyc, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface MessageGatewaysCallback {
        void onMessageGatewaysResponse(boolean b, ArrayList<MessageGateway> messageGateways, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface CommunityInfoCallback {
        void onCommunityInfoResponse(boolean b, String communityInfo, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface FetchConfigCallback {
        void onFetchConfigCallback(boolean b, String config, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public interface FetchUserAccountsInfoCallback {
        void onFetchUserAccountsInfo(boolean b, ErrorManager.ErrorResponse errorResponse);
    }
}
