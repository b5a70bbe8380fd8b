/*
 * Sends user document and identity requests to a tenant server or a verifier URL and reports each
 * outcome through an ApiResponseCallback. Most methods serialize a request model to JSON and pass
 * it through b_2.b().e with apiKeyPair's server and private keys. They send it only if that
 * output, the encrypted license key and the request id are all non-empty; otherwise the callback
 * gets K_ENCRYPTION and no request is made. initialize must run first, since several methods read
 * the stored context. Share-session polling loops through pollSessionWithTimeout,
 * pollShareSessionResult and PollSessionCallback until a final status, an error or the time limit.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.userapis;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebSettings;

import androidx.annotation.Keep;

import auth.AuthTokenHolder;

import com.bumptech.glide.manager.b_2;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.BaseAPIResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ECDSAAPIDataRequest;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.CustomErrors;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.ErrorResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.AccessCodeRedeemResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.publicip.IPProvider;
import com.ixdevik.blockid.sdk.analytics.AnalyticsEvent;
import com.ixdevik.blockid.sdk.analytics.AnalyticsHelper;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDRestoreDoc;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.document.RegisterDocType;
import com.ixdevik.blockid.sdk.license.BIDLicenseValidator;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import network.HttpRequest;
import network.HttpRequest.DeleteRequestBuilder;
import network.HttpRequest.PostRequestBuilder;
import network.HttpRequest.RegisterRequestBuilder;
import network.HttpRequest.RequestBuilder;
import network.HttpRequest.UnlinkRequestBuilder;

import errors.ApiError;

import listener.HttpCallback;
import listeners.StringResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import strings.StringConcat;

public class UserAPI {
    /**
     * Singleton set by initialize; getInstance returns null until initialize has been called.
     */
    private static UserAPI instance;
    /**
     * Read for getRequestId in several methods, by authenticateUser for the package name, and by
     * EventData for the user agent, the device id fallback and the device name. It must therefore
     * be non-null whenever those run.
     */
    private Context context;
    /**
     * Defaults to false and is read only by the poll loop. While it is false, PollSessionCallback
     * returns the first non-empty status it gets instead of waiting for SUCCESS or FAILED.
     */
    private boolean enabled;
    /**
     * JSON key that parseMessage looks up in error bodies.
     */
    private final String messageKey = "message";
    /**
     * Reply message that redeemAccessCode treats as a bare confirmation when neither a user id nor
     * a password was sent.
     */
    private final String redeemedStatus = "redeemed";

    public static UserAPI getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance and stores its context. Later calls are ignored,
     * even when they pass a different context.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            instance = new UserAPI();
            instance.context = context;
        }
    }

    /**************************************************************************************************************
     * Purpose: Gets the list of Documents from SDK
     *
     * @param tenantEntity  Tenant Model Object, Cannot be null
     * @param body          dictionary
     * @param userId        UserID, cannot be null
     * @param apiKeyPair    public and secret key pair object, Cannot be null
     *
     *************************************************************************************************************/
    public void fetchDocuments(BIDTenant tenantEntity, HashMap<String, Object> body, String userId, APIKeyPair apiKeyPair, ApiResponseCallback<BaseAPIResponse> response) {

        // Both values must be non-empty before anything is sent. Here the caller's body map is
        // sent as given, without going through b_2.
        String licenseKey = apiKeyPair.getEncryptedLicenseKey();
        String requestId  = apiKeyPair.getRequestId(context);
        if (TextUtils.isEmpty(licenseKey) == false && TextUtils.isEmpty(requestId) == false) {
            // The {userdid} placeholder corresponds to the pathParams entry added next, which is
            // filled from userId.
            String userdocsUrl = tenantEntity.getDns() + "/api/r1/userdocs/userdid/{userdid}/docs/fetch";
            PostRequestBuilder postRequest = new PostRequestBuilder<>(userdocsUrl);
            postRequest.pathParams.put("userdid", userId);
            postRequest.addHeader("X-TenantTag", tenantEntity.getTenantTag());
            postRequest.addHeader("publickey", apiKeyPair.publicKey());
            postRequest.addHeader("licensekey", licenseKey);
            postRequest.addHeader("Content-Type", "application/json");
            postRequest.addHeader("requestid", requestId);
            postRequest.addRequestBody(body);
            postRequest.authToken = AuthTokenHolder.getInstance().getToken();
            HttpRequest httpRequest = new HttpRequest<>(postRequest);
            // The parsed BaseAPIResponse is handed back whole; unlike most calls here, its data is
            // not run through b_2.b().d.
            httpRequest.executeForObject(BaseAPIResponse.class, new HttpCallback<BaseAPIResponse>() {
                @Override
                public void onResponse(BaseAPIResponse responseData) {
                    response.apiResponse(true, null, null, responseData);
                }

                @Override
                public void onError(ApiError httpRequestError) {
                    ErrorResponse errorResponse;
                    // With an error body, the message comes from its message field and is null
                    // when the body has none. Without a body, the error's own message is used. The
                    // callback's message argument is always getMessage().
                    if (httpRequestError.body != null) {
                        errorResponse = new ErrorResponse(httpRequestError.code, parseMessage(httpRequestError.body));
                    } else {
                        errorResponse = new ErrorResponse(httpRequestError.code, httpRequestError.getMessage());
                    }
                    response.apiResponse(false, httpRequestError.getMessage(), errorResponse, null);
                }
            });
        } else {
            // A missing license key or request id is reported as K_ENCRYPTION even though this
            // method passes nothing through e.
            response.apiResponse(false, CustomErrors.K_ENCRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_ENCRYPTION.getCode(), CustomErrors.K_ENCRYPTION.getMessage()), null);
        }
    }

    /**************************************************************************************************************
     * Purpose: This service provides 'userdid's proofed ial.
     *
     * @param apiKeyPair    public and secret key pair object, Cannot be null
     * @param userId        UserID, cannot be null
     *
     *************************************************************************************************************/
    public void getIal(BIDTenant tenantEntity, APIKeyPair apiKeyPair, String userId, ApiResponseCallback<String> contract) {
        String licenseKey = apiKeyPair.getEncryptedLicenseKey();
        String requestId  = apiKeyPair.getRequestId(context);

        if (TextUtils.isEmpty(licenseKey) == false && TextUtils.isEmpty(requestId) == false) {
            String userDataIAlUrl = tenantEntity.getDns() + "/api/r1/userdocs/userdid/{userdid}/ial";
            // A plain RequestBuilder with no body; the user is identified only by the {userdid}
            // path value.
            RequestBuilder requestBuilder = new RequestBuilder<>(userDataIAlUrl);
            requestBuilder.pathParams.put("userdid", userId);
            requestBuilder.addHeader("X-TenantTag", tenantEntity.getTenantTag());
            requestBuilder.addHeader("publickey", apiKeyPair.publicKey());
            requestBuilder.addHeader("licensekey", licenseKey);
            requestBuilder.addHeader("Content-Type", "application/json");
            requestBuilder.addHeader("requestid", requestId);
            requestBuilder.authToken = AuthTokenHolder.getInstance().getToken();
            HttpRequest httpRequest = new HttpRequest<>(requestBuilder);

            httpRequest.executeForObject(GetIALResponse.class, new HttpCallback<GetIALResponse>() {
                @Override
                public void onResponse(GetIALResponse responseData) {
                    // Falls back to IAL1 when the reply, its ial object or its value is null or
                    // empty. A successful call therefore always yields a non-empty level string.
                    String ialVal = "IAL1";
                    if (responseData != null && responseData.ial != null && TextUtils.isEmpty(responseData.ial.value) == false) {
                        ialVal = responseData.ial.value;
                    }
                    contract.apiResponse(true, null, null, ialVal);
                }

                @Override
                public void onError(ApiError httpRequestError) {
                    // Unlike fetchDocuments, an error body is not parsed here; the error's own
                    // message fills both arguments.
                    ErrorResponse errorResponse = new ErrorResponse(httpRequestError.code, httpRequestError.getMessage());
                    contract.apiResponse(false, httpRequestError.getMessage(), errorResponse, null);
                }
            });
        } else {
            contract.apiResponse(false, CustomErrors.K_ENCRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_ENCRYPTION.getCode(), CustomErrors.K_ENCRYPTION.getMessage()), null);
        }
    }

    /**************************************************************************************************************
     * Purpose: This service registers user's document data.
     *
     * @param tenantEntity
     * @param apiKeyPair
     * @param userDID
     * @param ial
     * @param lat
     * @param lon
     * @param data
     * @param documentID
     * @param documentType
     * @param category
     * @param proofedBy
     * @param proofs
     * @param doe
     * @param response
     *
     *************************************************************************************************************/
    public void registerDocument(Context ctx, APIKeyPair apiKeyPair, BIDTenant tenantEntity, String userDID, String ial, double lat, double lon, String data, String documentID, String documentType, String category, String proofedBy, String[] proofs, String doe, ApiResponseCallback<RegisterUserDataResponse> response) {
        // When the bypass_poi license module is active, nothing is sent and the caller gets
        // success with a null result. Callers must accept a null RegisterUserDataResponse.
        if (BIDLicenseValidator.getInstance().getLicenseModuleStatus(BIDLicenseValidator.LicenceType.bypass_poi)) {
            response.apiResponse(true, null, null, null);
            return;
        }

        // The caller's data is first passed through b_2.b().e with apiKeyPair's own public and
        // private keys, and that output becomes the data field of RegisterUserData. The whole
        // record then goes through e again, this time with the server key.
        String encryptedUserDataConsent = b_2.b().e(apiKeyPair.publicKey(), apiKeyPair.privateKey(), data);

        RegisterUserData registerUserData;
        // documentType and category must be non-null because they are lowercased. An empty or null
        // proofedBy becomes "blockid"; any other value is lowercased. E.g. type "DL", category
        // "Identity_Document" and proofedBy null give "dl", "identity_document" and "blockid".
        registerUserData = new RegisterUserData(documentID, documentType.toLowerCase(), category.toLowerCase(), TextUtils.isEmpty(proofedBy) ? "blockid" : proofedBy.toLowerCase(), encryptedUserDataConsent, proofs, doe);
        String userData = BIDUtil.objectToJSONString(registerUserData, true);
        String encryptedUserData = b_2.b().e(apiKeyPair.serverKey(), apiKeyPair.privateKey(), userData);
        String encryptedLicenseKey = apiKeyPair.getEncryptedLicenseKey();
        String requestId = apiKeyPair.getRequestId(ctx);
        // All four values must be non-empty. The first e output is checked here as well, so a
        // failure at either e call ends in K_ENCRYPTION.
        if (TextUtils.isEmpty(encryptedUserDataConsent) == false && TextUtils.isEmpty(encryptedUserData) == false && TextUtils.isEmpty(encryptedLicenseKey) == false && TextUtils.isEmpty(requestId) == false) {
            RegisterUserRequest registerUserRequest;
            registerUserRequest = new RegisterUserRequest(encryptedUserData, ial, lat, lon);

            String registerDocsUrl = tenantEntity.getDns() + "/api/r1/userdocs/userdid/{userdid}/docs";
            // RegisterRequestBuilder is used here through the PostRequestBuilder type;
            // removeDocument sends to this same URL with DeleteRequestBuilder.
            PostRequestBuilder postRequest = new RegisterRequestBuilder(registerDocsUrl);
            postRequest.pathParams.put("userdid", userDID);
            postRequest.addHeader("Content-Type", "application/json");
            postRequest.addHeader("X-TenantTag", tenantEntity.getTenantTag());
            postRequest.addHeader("publickey", apiKeyPair.publicKey());
            postRequest.addHeader("licensekey", encryptedLicenseKey);
            postRequest.addHeader("requestid", requestId);
            postRequest.addRequestBody(registerUserRequest);
            postRequest.authToken = AuthTokenHolder.getInstance().getToken();
            HttpRequest httpRequest = new HttpRequest<>(postRequest);

            httpRequest.executeForObject(BaseAPIResponse.class, new HttpCallback<BaseAPIResponse>() {
                @Override
                public void onResponse(BaseAPIResponse responseData) {
                    // The registration event is logged as soon as a reply arrives, before its data
                    // is checked, so it is recorded even when the call then reports a failure.
                    LinkedHashMap<String, Object> docInfo = new LinkedHashMap<>();
                    docInfo.put("id", documentID);
                    docInfo.put("type", documentType);
                    docInfo.put("category", category);
                    docInfo.put("latitude", lat);
                    docInfo.put("longitude", lon);
                    AnalyticsHelper.getInstance().logDocumentEvent(AnalyticsEvent.E_DOC_REGISTERED, docInfo);
                    // Reply data is read with the stored server key, not with a key taken from the
                    // reply.
                    String data = b_2.b().d(apiKeyPair.serverKey(), apiKeyPair.privateKey(), responseData.data);
                    if (TextUtils.isEmpty(data)) {
                        response.apiResponse(false, CustomErrors.K_DECRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_DECRYPTION.getCode(), CustomErrors.K_DECRYPTION.getMessage()), null);
                        return;
                    }
                    RegisterUserDataResponse responseData_ = BIDUtil.JSONStringToObject(data, RegisterUserDataResponse.class);
                    String docHash = null;

                    // Success requires a non-empty documentHash. Otherwise success is false with
                    // K_SOMETHING_WENT_WRONG, but the parsed object is still passed to the caller.
                    if (TextUtils.isEmpty(responseData_.documentHash) == false) {
                        docHash = responseData_.documentHash;
                    }
                    ErrorResponse errorResponse = docHash == null ? new ErrorResponse(CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), CustomErrors.K_SOMETHING_WENT_WRONG.getMessage()) : null;
                    response.apiResponse(docHash != null, null, errorResponse, responseData_);
                }

                @Override
                public void onError(ApiError httpRequestError) {
                    ErrorResponse errorResponse = new ErrorResponse(httpRequestError.code, httpRequestError.getMessage());
                    response.apiResponse(false, httpRequestError.getMessage(), errorResponse, null);
                }
            });
        } else {
            response.apiResponse(false, CustomErrors.K_ENCRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_ENCRYPTION.getCode(), CustomErrors.K_ENCRYPTION.getMessage()), null);
        }
    }

    /**************************************************************************************************************
     * Purpose: This service removes user's document data.
     *
     * @param tenantEntity
     * @param apiKeyPair
     * @param userDID
     * @param ial
     * @param lat
     * @param lon
     * @param documentID
     * @param documentType
     * @param category
     * @param proofedBy
     * @param response
     *
     *************************************************************************************************************/
    public void removeDocument(Context ctx, APIKeyPair apiKeyPair, BIDTenant tenantEntity, String userDID, String ial, double lat, double lon, String documentID, String documentType, String category, String proofedBy, ApiResponseCallback<RegisterUserDataResponse> response) {
        // Same bypass_poi shortcut as registerDocument: success with a null result and no request.
        if (BIDLicenseValidator.getInstance().getLicenseModuleStatus(BIDLicenseValidator.LicenceType.bypass_poi)) {
            response.apiResponse(true, null, null, null);
            return;
        }

        UnRegisterUserData unRegisterUserContent;
        // Only type, id, category and proofedBy are sent. The same lowercasing and "blockid"
        // default as in registerDocument apply, so documentType and category must be non-null here
        // too.
        unRegisterUserContent = new UnRegisterUserData(documentType.toLowerCase(), documentID, category.toLowerCase(), TextUtils.isEmpty(proofedBy) ? "blockid" : proofedBy.toLowerCase());
        String userData = BIDUtil.objectToJSONString(unRegisterUserContent, true);
        String encryptedUserData = b_2.b().e(apiKeyPair.serverKey(), apiKeyPair.privateKey(), userData);
        String encryptedLicenseKey = apiKeyPair.getEncryptedLicenseKey();
        String requestId = apiKeyPair.getRequestId(ctx);

        if (TextUtils.isEmpty(encryptedUserData) == false && TextUtils.isEmpty(encryptedLicenseKey) == false && TextUtils.isEmpty(requestId) == false) {
            RegisterUserRequest registerUserRequest;
            // The removal body reuses RegisterUserRequest, so ial and location travel alongside
            // the e output just as they do for registration.
            registerUserRequest = new RegisterUserRequest(encryptedUserData, ial, lat, lon);

            String registerDocsUrl = tenantEntity.getDns() + "/api/r1/userdocs/userdid/{userdid}/docs";
            PostRequestBuilder postRequest = new DeleteRequestBuilder(registerDocsUrl);
            postRequest.pathParams.put("userdid", userDID);
            postRequest.addHeader("Content-Type", "application/json");
            postRequest.addHeader("X-TenantTag", tenantEntity.getTenantTag());
            postRequest.addHeader("publickey", apiKeyPair.publicKey());
            postRequest.addHeader("licensekey", encryptedLicenseKey);
            postRequest.addHeader("requestid", requestId);
            postRequest.addRequestBody(registerUserRequest);
            postRequest.authToken = AuthTokenHolder.getInstance().getToken();
            HttpRequest httpRequest = new HttpRequest<>(postRequest);

            // Read as a raw string so that an empty reply can still count as success.
            httpRequest.executeForString(new StringResponseListener() {
                @Override
                public void onResponse(String responseData) {
                    LinkedHashMap<String, Object> docInfo = new LinkedHashMap<>();
                    docInfo.put("id", documentID);
                    docInfo.put("type", documentType);
                    docInfo.put("category", category);
                    docInfo.put("latitude", lat);
                    docInfo.put("longitude", lon);
                    AnalyticsHelper.getInstance().logDocumentEvent(AnalyticsEvent.E_DOC_REMOVED, docInfo);
                    RegisterUserDataResponse responseData_ = null;
                    // An empty reply yields success with a null result. Otherwise the string is
                    // parsed as BaseAPIResponse, its data goes through d with the server key, and
                    // that output is parsed as RegisterUserDataResponse. Success is reported in
                    // both cases.
                    if (TextUtils.isEmpty(responseData) == false) {
                        BaseAPIResponse baseApiResponse = BIDUtil.JSONStringToObject(responseData, BaseAPIResponse.class);
                        String data = b_2.b().d(apiKeyPair.serverKey(), apiKeyPair.privateKey(), baseApiResponse.data);
                        responseData_ = BIDUtil.JSONStringToObject(data, RegisterUserDataResponse.class);
                    }

                    response.apiResponse(true, null, null, responseData_);
                }

                @Override
                public void onError(ApiError httpRequestError) {
                    ErrorResponse errorResponse = new ErrorResponse(httpRequestError.code, httpRequestError.getMessage());
                    response.apiResponse(false, httpRequestError.getMessage(), errorResponse, null);
                }
            });
        } else {
            response.apiResponse(false, CustomErrors.K_ENCRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_ENCRYPTION.getCode(), CustomErrors.K_ENCRYPTION.getMessage()), null);
        }
    }

    /**************************************************************************************************************
     * Purpose: This service will fetch the KYC hash.
     *
     * @param tenantEntity
     * @param apiKeyPair
     * @param userDID
     * @param dob
     * @param response
     *
     *************************************************************************************************************/
    public void fetchKycHash(Context ctx, APIKeyPair apiKeyPair, BIDTenant tenantEntity, String userDID, String dob, ApiResponseCallback<String> response) {
        String encryptedLicenseKey = apiKeyPair.getEncryptedLicenseKey();
        String requestId = apiKeyPair.getRequestId(ctx);
        KYCHashRequest coreReqModel;
        coreReqModel = new KYCHashRequest();
        coreReqModel.dob = dob;
        // The request carries only dob, serialized and passed through e with the server key before
        // the non-empty checks run.
        String reqString = BIDUtil.objectToJSONString(coreReqModel, true);
        String encryptedRequestString = b_2.b().e(apiKeyPair.serverKey(), apiKeyPair.privateKey(), reqString);
        if (TextUtils.isEmpty(encryptedLicenseKey) == false && TextUtils.isEmpty(requestId) == false && TextUtils.isEmpty(encryptedRequestString) == false) {
            ECDSAAPIDataRequest ecdsaData = new ECDSAAPIDataRequest(encryptedRequestString);
            String bioDataUrl = tenantEntity.getDns() + "/api/r1/userdocs/userdid/{userdid}/kyc_hash/fetch";

            PostRequestBuilder postRequestBuilder = new PostRequestBuilder<>(bioDataUrl);
            postRequestBuilder.pathParams.put("userdid", userDID);
            postRequestBuilder.addHeader("Content-Type", "application/json");
            postRequestBuilder.addHeader("X-TenantTag", tenantEntity.getTenantTag());
            postRequestBuilder.addHeader("publickey", apiKeyPair.publicKey());
            postRequestBuilder.addHeader("licensekey", encryptedLicenseKey);
            postRequestBuilder.addHeader("requestid", requestId);
            postRequestBuilder.addRequestBody(ecdsaData);
            // Every builder in this class that calls prepare() does so before setting authToken.
            // fetchDocuments, getIal, registerDocument, removeDocument and unlinkUser do not call
            // prepare() at all.
            postRequestBuilder.prepare();
            postRequestBuilder.authToken = AuthTokenHolder.getInstance().getToken();
            HttpRequest httpRequest = new HttpRequest<>(postRequestBuilder);

            httpRequest.executeForObject(KYCHashResponse.class, new HttpCallback<KYCHashResponse>() {
                @Override
                public void onResponse(KYCHashResponse responseData) {
                    // The reply supplies its own publicKey, used with apiKeyPair's private key.
                    // The resulting string is returned as is, without parsing.
                    String data = b_2.b().d(responseData.publicKey, apiKeyPair.privateKey(), responseData.data);
                    if (TextUtils.isEmpty(data)) {
                        response.apiResponse(false, CustomErrors.K_DECRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_DECRYPTION.getCode(), CustomErrors.K_DECRYPTION.getMessage()), null);
                        return;
                    }
                    response.apiResponse(true, null, null, data);
                }

                @Override
                public void onError(ApiError httpRequestError) {
                    ErrorResponse errorResponse;
                    if (httpRequestError.body != null) {
                        String errorMessage = parseMessage(httpRequestError.body);
                        errorResponse = new ErrorResponse(httpRequestError.code, errorMessage);
                    } else {
                        errorResponse = new ErrorResponse(httpRequestError.code, httpRequestError.getMessage());
                    }

                    response.apiResponse(false, httpRequestError.getMessage(), errorResponse, null);
                }
            });
        } else {
            response.apiResponse(false, CustomErrors.K_ENCRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_ENCRYPTION.getCode(), CustomErrors.K_ENCRYPTION.getMessage()), null);
        }
    }

    /**************************************************************************************************************
     * Purpose: This service will create a document share session.
     *
     * @param ctx
     * @param tenantEntity
     * @param apiKeyPair
     * @param verifierURL
     * @param documentType
     * @param dvcID
     * @param did
     * @param contract
     *
     *************************************************************************************************************/
    public void createDocumentSession(Context ctx, BIDTenant tenantEntity, APIKeyPair apiKeyPair, String verifierURL, String documentType, String dvcID, String did, ApiResponseCallback<String> contract) {
        String encryptedLicenseKey = apiKeyPair.getEncryptedLicenseKey();
        String requestId = apiKeyPair.getRequestId(ctx);

        // did fills both the did and userUID fields, and user is set to null.
        SessionRequest sessionRequest = new SessionRequest();
        sessionRequest.did = did;
        sessionRequest.documentType = documentType;
        sessionRequest.userUID = did;
        sessionRequest.user = null;
        sessionRequest.tenantDNS = tenantEntity.getDns().replace("https://", "");
        sessionRequest.communityName = tenantEntity.getCommunity();

        CreateDocSessionRequest model = new CreateDocSessionRequest();
        model.sessionRequest = sessionRequest;
        model.dvcID = dvcID;

        String reqStr = BIDUtil.objectToJSONString(model, true);
        // Holds the e output of the whole serialized CreateDocSessionRequest, dvcID included.
        String encryptedLicenseInfo = b_2.b().e(apiKeyPair.serverKey(), apiKeyPair.privateKey(), reqStr);
        if (TextUtils.isEmpty(encryptedLicenseInfo) == false && TextUtils.isEmpty(encryptedLicenseKey) == false && TextUtils.isEmpty(requestId) == false) {
            ECDSAAPIDataRequest ecdsaData = new ECDSAAPIDataRequest(encryptedLicenseInfo);
            // The URL is built from verifierURL rather than the tenant DNS, and no X-TenantTag
            // header is added.
            String url = StringConcat.concat(verifierURL, "/document_share_session/create");

            PostRequestBuilder postRequestBuilder = new PostRequestBuilder<>(url);
            postRequestBuilder.addHeader("content-type", "application/json");
            postRequestBuilder.addHeader("publickey", apiKeyPair.publicKey());
            postRequestBuilder.addHeader("licensekey", apiKeyPair.getEncryptedLicenseKey());
            postRequestBuilder.addHeader("requestid", apiKeyPair.getRequestId(ctx));
            postRequestBuilder.addHeader("Connection", "Keep-Alive");

            postRequestBuilder.addRequestBody(ecdsaData);
            postRequestBuilder.prepare();
            postRequestBuilder.authToken = AuthTokenHolder.getInstance().getToken();
            HttpRequest httpRequest = new HttpRequest<>(postRequestBuilder);

            httpRequest.executeForString(new StringResponseListener() {
                @Override
                public void onResponse(String responseData) {
                    // The raw reply string is returned without parsing or d, so callers must parse
                    // it themselves.
                    contract.apiResponse(true, null, null, responseData);
                }

                @Override
                public void onError(ApiError httpRequestError) {
                    String body = httpRequestError.body;
                    ErrorResponse errorResponse;
                    if (body != null) {
                        errorResponse = new ErrorResponse(httpRequestError.code, parseMessage(body));
                    } else {
                        errorResponse = new ErrorResponse(httpRequestError.code, httpRequestError.getMessage());
                    }

                    contract.apiResponse(false, httpRequestError.getMessage(), errorResponse, null);
                }
            });
        } else {
            contract.apiResponse(false, CustomErrors.K_ENCRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_ENCRYPTION.getCode(), CustomErrors.K_ENCRYPTION.getMessage()), null);
        }
    }

    /**
     * Returns the message field of a JSON error body, or null when the text is not a JSON object
     * or lacks that key. A JSONException is caught, so a malformed body only yields null. E.g.
     * {"message":"expired"} gives "expired", while {"error":"x"} gives null.
     */
    private String parseMessage(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(messageKey)) {
                return jsonObject.getString(messageKey);
            }
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Sends one result request using the ecdsaData built by pollSessionWithTimeout. The reply goes
     * to a new PollSessionCallback, which holds everything needed to either finish or call
     * retryPoll for the next round.
     */
    private void pollShareSessionResult(String verifierURL, APIKeyPair apiKeyPair, Context ctx, ECDSAAPIDataRequest ecdsaData, Handler handler, ApiResponseCallback contract, String sessionID, String dvcID, long startTime) {

        String url = StringConcat.concat(verifierURL, "/document_share_session/result");

        PostRequestBuilder postRequestBuilder = new PostRequestBuilder<>(url);
        postRequestBuilder.addHeader("content-type", "application/json");
        postRequestBuilder.addHeader("publickey", apiKeyPair.publicKey());
        postRequestBuilder.addHeader("licensekey", apiKeyPair.getEncryptedLicenseKey());
        postRequestBuilder.addHeader("requestid", apiKeyPair.getRequestId(ctx));
        postRequestBuilder.addHeader("Connection", "Keep-Alive");

        postRequestBuilder.addRequestBody(ecdsaData);
        postRequestBuilder.prepare();
        postRequestBuilder.authToken = AuthTokenHolder.getInstance().getToken();
        HttpRequest httpRequest = new HttpRequest<>(postRequestBuilder);

        // handler is the one whose postDelayed ran this method; PollSessionCallback clears it when
        // polling ends.
        httpRequest.executeForObject(PollSessionResponse.class, new PollSessionCallback(this, apiKeyPair, handler, contract, ctx, sessionID, dvcID, verifierURL, startTime));
    }

    /**
     * Records startTime once. Every retry receives this same value, so the time limit covers the
     * whole polling sequence rather than each request. The first request goes out only after the
     * first 3000 ms delay.
     */
    public void pollSession(Context ctx, String sessionID, String dvcID, APIKeyPair apiKeyPair, String verifierURL, ApiResponseCallback<String> contract) {
        long startTime = System.currentTimeMillis();
        pollSessionWithTimeout(ctx, sessionID, dvcID, apiKeyPair, verifierURL, startTime, contract);
    }

    // Polls every 3 seconds and gives up with a timeout error once 8 minutes have passed since startTime.
    private void pollSessionWithTimeout(Context ctx, String sessionID, String dvcID, APIKeyPair apiKeyPair, String verifierURL, long startTime, ApiResponseCallback<String> contract) {
        // A new Handler is created on every round. The no-argument constructor binds it to the
        // calling thread's Looper, so each round must run on a thread that has one.
        final Handler handler = new Handler();
        // Example: with startTime at 0, a round starting at 479,000 ms still schedules a request,
        // while one at 480,000 ms or later reports TIMEOUT. Each round waits at least 3000 ms, so
        // no more than 160 requests fit in the window.
        if (System.currentTimeMillis() - startTime >= TimeUnit.MINUTES.toMillis(8)) {
            handler.removeCallbacksAndMessages(null);
            // TIMEOUT comes from ErrorManager.DocumentScanner rather than CustomErrors, and the
            // message argument is null.
            contract.apiResponse(false, null, new ErrorResponse(ErrorManager.DocumentScanner.TIMEOUT.getCode(), ErrorManager.DocumentScanner.TIMEOUT.getMessage()), null);
            return;
        }

        String licenseInfo = apiKeyPair.getEncryptedLicenseKey();
        String requestId = apiKeyPair.getRequestId(ctx);
        // The payload is rebuilt and passed through e on every round instead of being reused from
        // the previous one.
        PollSessionRequest contentReqModel = new PollSessionRequest();
        contentReqModel.dvcID = dvcID;
        contentReqModel.sessionId = sessionID;
        String reqStr = BIDUtil.objectToJSONString(contentReqModel, true);
        String encryptedLicenseInfo = b_2.b().e(apiKeyPair.serverKey(), apiKeyPair.privateKey(), reqStr);

        if (TextUtils.isEmpty(encryptedLicenseInfo) == false && TextUtils.isEmpty(licenseInfo) == false && TextUtils.isEmpty(requestId) == false) {
            ECDSAAPIDataRequest ecdsaData = new ECDSAAPIDataRequest(encryptedLicenseInfo);
            // The request runs 3000 ms later on this handler's thread. If any of the three values
            // is empty, K_ENCRYPTION is reported at once and polling stops.
            handler.postDelayed(() -> pollShareSessionResult(verifierURL, apiKeyPair, ctx, ecdsaData, handler, contract, sessionID, dvcID, startTime), 3000);
        } else {
            contract.apiResponse(false, CustomErrors.K_ENCRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_ENCRYPTION.getCode(), CustomErrors.K_ENCRYPTION.getMessage()), null);
        }
    }

    /**
     * These static accessors let PollSessionCallback and the inner EventData reach private state
     * through a given instance.
     */
    public static Context getContext(UserAPI userApi) {
        return userApi.context;
    }

    /**
     * Read by PollSessionCallback to decide whether a non-final status ends polling.
     */
    public static boolean isEnabled(UserAPI userApi) {
        return userApi.enabled;
    }

    /**
     * Lets PollSessionCallback reuse parseMessage for error bodies.
     */
    public static String extractMessage(UserAPI userApi, String json) {
        return userApi.parseMessage(json);
    }

    /**
     * Starts the next poll round with the original startTime, so the time limit check runs again
     * before any new request is scheduled.
     */
    public static void retryPoll(UserAPI userApi, Context ctx, String sessionID, String dvcID, APIKeyPair apiKeyPair, String verifierURL, long startTime, ApiResponseCallback contract) {
        userApi.pollSessionWithTimeout(ctx, sessionID, dvcID, apiKeyPair, verifierURL, startTime, contract);
    }

    /**************************************************************************************************************
     * Purpose: This service will verify user's doc with DocuVerify Module.
     *
     * @param verifierURL
     * @param apiKeyPair
     * @param dvcID
     * @param verifications
     * @param document
     * @param mobileSessionID
     * @param mobileDocumentID
     * @param contract
     *
     *************************************************************************************************************/
    public void verifyDocument(String verifierURL, APIKeyPair apiKeyPair, String dvcID, String[] verifications, LinkedHashMap<String, Object> document, String mobileSessionID, String mobileDocumentID, ApiResponseCallback<String> contract) {
        // A true result from validateMapKeys for "type" ends the call with K_TYPE_IS_MANDATORY
        // before any request is built.
        if (BIDUtil.validateMapKeys(document, "type")) {
            contract.apiResponse(false, CustomErrors.K_TYPE_IS_MANDATORY.getMessage(), new ErrorResponse(CustomErrors.K_TYPE_IS_MANDATORY.getCode(), CustomErrors.K_TYPE_IS_MANDATORY.getMessage()), null);
            return;
        }

        // document is modified in place, so the caller's map also sees any id or category filled
        // in below.
        if (document.get("type").toString().equals(RegisterDocType.SSN.getValue())) {
            if (BIDUtil.validateMapKeys(document, "ssn")) {
                contract.apiResponse(false, CustomErrors.K_SSN_IS_MANDATORY.getMessage(), new ErrorResponse(CustomErrors.K_SSN_IS_MANDATORY.getCode(), CustomErrors.K_SSN_IS_MANDATORY.getMessage()), null);
                return;
            }
            // The id is replaced with getSha256Hash of the ssn when validateMapKeys flags id, or
            // when id holds the same value as ssn. An id that is present and differs from ssn is
            // kept.
            if ((BIDUtil.validateMapKeys(document, "id") || (document.get("id").equals(document.get("ssn"))))) {
                document.put("id", BIDUtil.getSha256Hash(document.get("ssn").toString()));
            }
            // A flagged category falls back to misc_document.
            if (BIDUtil.validateMapKeys(document, "category")) {
                document.put("category", BIDDocumentProvider.RegisterDocCategory.misc_document.name());
            }
        } else if (document.get("type").toString().equals(RegisterDocType.LIVE_ID.getValue())) {
            // For a live ID document, a flagged id becomes BIDAuthProvider.K_LIVEID_DOCUMENT_ID.
            if (BIDUtil.validateMapKeys(document, "id")) {
                document.put("id", BIDAuthProvider.K_LIVEID_DOCUMENT_ID);
            }
        }

        DocuVerifyRequest docReqModel = new DocuVerifyRequest();
        docReqModel.document = document;
        docReqModel.dvcID = dvcID;
        docReqModel.verifications = verifications;
        // The mobile session and document ids travel in event_info and are copied again into the
        // result JSON on success.
        EventInfo eventInfo = new EventInfo();
        eventInfo.mobile_session_id = mobileSessionID;
        eventInfo.mobile_document_id = mobileDocumentID;
        docReqModel.event_info = eventInfo;

        String reqStr = BIDUtil.objectToJSONString(docReqModel, true);
        String encryptedLicenseInfo = b_2.b().e(apiKeyPair.serverKey(), apiKeyPair.privateKey(), reqStr);
        String encryptedLicenseKey = apiKeyPair.getEncryptedLicenseKey();
        // Uses the stored context rather than a parameter, so initialize must have run.
        String requestId = apiKeyPair.getRequestId(context);

        if (TextUtils.isEmpty(encryptedLicenseKey) == false && TextUtils.isEmpty(requestId) == false && TextUtils.isEmpty(encryptedLicenseInfo) == false) {
            ECDSAAPIDataRequest ecdsaData = new ECDSAAPIDataRequest(encryptedLicenseInfo);
            // Sent to verifierURL plus "/verify", without an X-TenantTag header.
            String url = StringConcat.concat(verifierURL, "/verify");

            PostRequestBuilder postRequestBuilder = new PostRequestBuilder<>(url);
            postRequestBuilder.addHeader("Content-Type", "application/json");
            postRequestBuilder.addHeader("licensekey", encryptedLicenseKey);
            postRequestBuilder.addHeader("requestid", requestId);
            postRequestBuilder.addHeader("publickey", apiKeyPair.publicKey());

            postRequestBuilder.addRequestBody(ecdsaData);
            postRequestBuilder.prepare();
            postRequestBuilder.authToken = AuthTokenHolder.getInstance().getToken();
            HttpRequest httpRequest = new HttpRequest<>(postRequestBuilder);

            httpRequest.executeForObject(DocuVerifyResponse.class, new HttpCallback<DocuVerifyResponse>() {
                @Override
                public void onResponse(DocuVerifyResponse responseData) {
                    // The returned JSON wraps the result with this call's request id and both
                    // mobile ids, so callers can match it to the request. An empty result or
                    // serialization is reported as K_DECRYPTION.
                    String decData = b_2.b().d(apiKeyPair.serverKey(), apiKeyPair.privateKey(), responseData.data);
                    DocuVerifyResult dataObj = new DocuVerifyResult();
                    dataObj.result = decData;
                    dataObj.requestID = requestId;
                    dataObj.mobileDocumentID = mobileDocumentID;
                    dataObj.mobileSessionID = mobileSessionID;
                    String jsonString = BIDUtil.objectToJSONString(dataObj, true);
                    if (TextUtils.isEmpty(decData) || TextUtils.isEmpty(jsonString)) {
                        contract.apiResponse(false, CustomErrors.K_DECRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_DECRYPTION.getCode(), CustomErrors.K_DECRYPTION.getMessage()), null);
                        return;
                    }
                    contract.apiResponse(true, null, null, jsonString);
                }

                @Override
                public void onError(ApiError httpRequestError) {
                    ErrorResponse errorResponse;
                    String body = httpRequestError.body;
                    if (body != null) {
                        errorResponse = new ErrorResponse(httpRequestError.code, parseMessage(body));
                    } else {
                        errorResponse = new ErrorResponse(httpRequestError.code, httpRequestError.getMessage());
                    }
                    contract.apiResponse(false, httpRequestError.getMessage(), errorResponse, null);
                }
            });
        } else {
            contract.apiResponse(false, CustomErrors.K_ENCRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_ENCRYPTION.getCode(), CustomErrors.K_ENCRYPTION.getMessage()), null);
        }
    }

    /**************************************************************************************************************
     * Purpose: This service will verify user's Fetched Data (BID)
     *
     * @param userDID
     * @param tenantEntity
     * @param apiKeyPair
     * @param scanMapData
     * @param contract
     ********************************************************************************************************************/
    public void verifyScan(String userDID, BIDTenant tenantEntity, APIKeyPair apiKeyPair, LinkedHashMap<String, Object> scanMapData, ApiResponseCallback<VerifyScanResponse> contract) {
        VerifyScanRequest reqModel = new VerifyScanRequest();
        // Each of id, type, firstName, lastName, dob, doe and ocr must be present and non-null in
        // scanMapData, because toString() is called on every value. Map keys and model fields
        // differ: firstName goes to firstname, and ocr goes to ocrString.
        reqModel.docId = scanMapData.get("id").toString();
        reqModel.docType = scanMapData.get("type").toString();
        reqModel.firstname = scanMapData.get("firstName").toString();
        reqModel.lastname = scanMapData.get("lastName").toString();
        reqModel.dob = scanMapData.get("dob").toString();
        reqModel.doe = scanMapData.get("doe").toString();
        reqModel.ocrString = scanMapData.get("ocr").toString();

        String reqStr = BIDUtil.objectToJSONString(reqModel, true);
        String encryptedData = b_2.b().e(apiKeyPair.serverKey(), apiKeyPair.privateKey(), reqStr);
        String encryptedLicenseKey = apiKeyPair.getEncryptedLicenseKey();
        String requestId = apiKeyPair.getRequestId(context);

        if (TextUtils.isEmpty(encryptedData) == false && TextUtils.isEmpty(encryptedLicenseKey) == false && TextUtils.isEmpty(requestId) == false) {
            // Only the e output is sent, wrapped in the single data field of VerifyScanData.
            VerifyScanData scanData = new VerifyScanData();
            scanData.data = encryptedData;
            String url = tenantEntity.getDns() + "/api/r1/userdocs/userdid/{userdid}/verify_scan";

            PostRequestBuilder postRequestBuilder = new PostRequestBuilder<>(url);
            postRequestBuilder.pathParams.put("userdid", userDID);
            postRequestBuilder.addHeader("X-TenantTag", tenantEntity.getTenantTag());
            postRequestBuilder.addHeader("publickey", apiKeyPair.publicKey());
            postRequestBuilder.addHeader("licensekey", encryptedLicenseKey);
            postRequestBuilder.addHeader("Content-Type", "application/json");
            postRequestBuilder.addHeader("requestid", requestId);
            postRequestBuilder.addRequestBody(scanData);
            postRequestBuilder.prepare();
            postRequestBuilder.authToken = AuthTokenHolder.getInstance().getToken();
            HttpRequest httpRequest = new HttpRequest<>(postRequestBuilder);
            httpRequest.executeForObject(VerifyScanResponse.class, new HttpCallback<VerifyScanResponse>() {
                @Override
                public void onResponse(VerifyScanResponse responseData) {
                    // Success is true for every reply, even a null one. A null reply adds
                    // K_SOMETHING_WENT_WRONG, so callers must check errorResponse and match, not
                    // just the flag.
                    ErrorResponse errorResponse = responseData == null ? new ErrorResponse(CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), CustomErrors.K_SOMETHING_WENT_WRONG.getMessage()) : null;
                    contract.apiResponse(true, null, errorResponse, responseData);
                }

                @Override
                public void onError(ApiError httpRequestError) {
                    ErrorResponse errorResponse = new ErrorResponse(httpRequestError.code, httpRequestError.getMessage());
                    contract.apiResponse(false, httpRequestError.getMessage(), errorResponse, null);
                }
            });
        } else {
            contract.apiResponse(false, CustomErrors.K_ENCRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_ENCRYPTION.getCode(), CustomErrors.K_ENCRYPTION.getMessage()), null);
        }
    }

    public void unlinkUser(String dvcID, String deviceID, String userDID, BIDLinkedAccount linkedAccount, APIKeyPair apiKeyPair, ApiResponseCallback<BaseAPIResponse> response) {

        // The linked account's user id and account object are serialized together. The tenant
        // details come from linkedAccount's origin rather than a BIDTenant.
        UnlinkUserRequest reqModel = new UnlinkUserRequest(linkedAccount.getUserId(), linkedAccount.getAccount());
        String reqStr = BIDUtil.objectToJSONString(reqModel, true);
        String encryptedLicenseInfo = b_2.b().e(apiKeyPair.serverKey(), apiKeyPair.privateKey(), reqStr);
        String encryptedLicenseKey = apiKeyPair.getEncryptedLicenseKey();
        String requestId = apiKeyPair.getRequestId(context);

        if (TextUtils.isEmpty(encryptedLicenseInfo) == false && TextUtils.isEmpty(encryptedLicenseKey) == false && TextUtils.isEmpty(requestId) == false) {
            // This ECDSAAPIDataRequest also carries dvcID, deviceID and the platform string
            // "android" alongside the payload.
            ECDSAAPIDataRequest ecdsaData = new ECDSAAPIDataRequest(encryptedLicenseInfo, dvcID, deviceID, "android");

            String unlinkUrl = linkedAccount.getOrigin().getApi() + "/api/r1/community/{community}/userdid/{userdid}/unlinkuser";
            // UnlinkRequestBuilder is used through the PostRequestBuilder type, as
            // RegisterRequestBuilder and DeleteRequestBuilder are elsewhere in this class.
            PostRequestBuilder postRequestBuilder = new UnlinkRequestBuilder(unlinkUrl);
            postRequestBuilder.pathParams.put("community", linkedAccount.getOrigin().getCommunity());
            postRequestBuilder.pathParams.put("userdid", userDID);
            postRequestBuilder.addHeader("X-TenantTag", linkedAccount.getOrigin().getTag());
            postRequestBuilder.addHeader("publickey", apiKeyPair.publicKey());
            postRequestBuilder.addHeader("licensekey", encryptedLicenseKey);
            postRequestBuilder.addHeader("Content-Type", "application/json");
            postRequestBuilder.addHeader("requestid", requestId);
            postRequestBuilder.addRequestBody(ecdsaData);
            postRequestBuilder.authToken = AuthTokenHolder.getInstance().getToken();
            HttpRequest httpRequest = new HttpRequest<>(postRequestBuilder);
            httpRequest.executeForObject(BaseAPIResponse.class, new HttpCallback<BaseAPIResponse>() {
                @Override
                public void onResponse(BaseAPIResponse responseData) {
                    // The server's message is passed as the callback's message on success, where
                    // most calls here pass null.
                    response.apiResponse(true, responseData.message, null, responseData);
                }

                @Override
                public void onError(ApiError httpRequestError) {
                    ErrorResponse errorResponse;
                    String body = httpRequestError.body;
                    if (body != null) {
                        errorResponse = new ErrorResponse(httpRequestError.code, parseMessage(body));
                    } else {
                        errorResponse = new ErrorResponse(httpRequestError.code, httpRequestError.getMessage());
                    }
                    // Here the parsed body message, which may be null, is also the callback's
                    // message; other calls pass the error's getMessage() instead.
                    response.apiResponse(false, errorResponse.getMessage(), errorResponse, null);
                }
            });
        } else {
            response.apiResponse(false, CustomErrors.K_ENCRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_ENCRYPTION.getCode(), CustomErrors.K_ENCRYPTION.getMessage()), null);
        }
    }

    /**************************************************************************************************************
     * Purpose: This service will verify RFID data.
     *
     * @param userDID
     * @param dn
     * @param signature
     * @param tenantEntity
     * @param apiKeyPair
     * @param response
     *************************************************************************************************************/
    public void verifyRfid(String userDID, String dn, String signature, BIDTenant tenantEntity, APIKeyPair apiKeyPair, ApiResponseCallback<BaseAPIResponse> response) {
        // dn and signature are serialized and passed through e, and the output is wrapped in
        // VerifyRFIDData's data field.
        VerifyRFIDRequest reqModel = new VerifyRFIDRequest(dn, signature);
        String reqStr = BIDUtil.objectToJSONString(reqModel, true);
        String encryptedLicenseInfo = b_2.b().e(apiKeyPair.serverKey(), apiKeyPair.privateKey(), reqStr);
        String encryptedLicenseKey = apiKeyPair.getEncryptedLicenseKey();
        String requestId = apiKeyPair.getRequestId(context);

        if (TextUtils.isEmpty(encryptedLicenseInfo) == false && TextUtils.isEmpty(encryptedLicenseKey) == false && TextUtils.isEmpty(requestId) == false) {
            VerifyRFIDData data = new VerifyRFIDData(encryptedLicenseInfo);
            String url = tenantEntity.getDns() + "/api/r1/userdocs/userdid/{userdid}/verify_rfid";

            PostRequestBuilder postRequestBuilder = new PostRequestBuilder<>(url);
            postRequestBuilder.pathParams.put("userdid", userDID);
            postRequestBuilder.addHeader("X-TenantTag", tenantEntity.getTenantTag());
            postRequestBuilder.addHeader("publickey", apiKeyPair.publicKey());
            postRequestBuilder.addHeader("licensekey", encryptedLicenseKey);
            postRequestBuilder.addHeader("Content-Type", "application/json");
            postRequestBuilder.addHeader("requestid", requestId);
            postRequestBuilder.addRequestBody(data);
            postRequestBuilder.prepare();
            postRequestBuilder.authToken = AuthTokenHolder.getInstance().getToken();
            HttpRequest httpRequest = new HttpRequest<>(postRequestBuilder);
            httpRequest.executeForObject(BaseAPIResponse.class, new HttpCallback<BaseAPIResponse>() {
                @Override
                public void onResponse(BaseAPIResponse responseData) {
                    // Success follows whether the reply has data. A null data field gives false
                    // with K_SOMETHING_WENT_WRONG but still passes the reply on. The reply itself
                    // must be non-null.
                    ErrorResponse errorResponse = responseData.data == null ? new ErrorResponse(CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), CustomErrors.K_SOMETHING_WENT_WRONG.getMessage()) : null;
                    response.apiResponse(responseData.data != null, null, errorResponse, responseData);
                }

                @Override
                public void onError(ApiError httpRequestError) {
                    ErrorResponse errorResponse;
                    String body = httpRequestError.body;
                    // Same rule as the other calls, in one expression: the parsed body message
                    // when a body exists, otherwise getMessage().
                    errorResponse = new ErrorResponse(httpRequestError.code, body != null ? parseMessage(body) : httpRequestError.getMessage());
                    response.apiResponse(false, httpRequestError.getMessage(), errorResponse, null);
                }
            });
        } else {
            response.apiResponse(false, CustomErrors.K_ENCRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_ENCRYPTION.getCode(), CustomErrors.K_ENCRYPTION.getMessage()), null);
        }
    }

    @Keep
    public void redeemAccessCode(String licenseKey, String userDID, String ial, String code, String userId, String password, String phoneNumber, BIDTenant tenantEntity, APIKeyPair apiKeyPair, String pushId, String provider, String authenticatorVersion, String authenticatorId, String authenticatorName, String lat, String lon, String deviceId, ApiResponseCallback<AccessCodeRedeemResponse> response) {
        // The app's public key is included inside the payload as well as in the publickey header.
        UserVerificationRequest reqModel = new UserVerificationRequest(userId, password, code, apiKeyPair.publicKey(), phoneNumber);
        String reqStr = BIDUtil.objectToJSONString(reqModel, true);
        String encryptedData = b_2.b().e(apiKeyPair.serverKey(), apiKeyPair.privateKey(), reqStr);
        String encryptedLicenseKey = apiKeyPair.getEncryptedLicenseKey();
        String requestId = apiKeyPair.getRequestId(context);

        if (TextUtils.isEmpty(encryptedData) == false && TextUtils.isEmpty(encryptedLicenseKey) == false && TextUtils.isEmpty(requestId) == false) {
            // Event data, whose constructor looks up the network address and user agent, is built
            // only after the first check passes. user_ial is sent as an empty string, and both os
            // fields are "android".
            String eventDataStr = BIDUtil.objectToJSONString(new EventData(licenseKey, authenticatorVersion, authenticatorId, authenticatorName, "android", userDID, apiKeyPair.publicKey(), ial, "", lat, lon, deviceId, "android", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL), true);
            String encryptedEventData = b_2.b().e(apiKeyPair.serverKey(), apiKeyPair.privateKey(), eventDataStr);
            // Repeats the first three checks and adds the event data's e output; a failure at
            // either level gives the same K_ENCRYPTION result.
            if (TextUtils.isEmpty(encryptedData) == false && TextUtils.isEmpty(encryptedLicenseKey) == false && TextUtils.isEmpty(requestId) == false && TextUtils.isEmpty(encryptedEventData) == false) {
                AccountVerificationRequest verificationRequest = new AccountVerificationRequest(encryptedData, userDID, ial, "android", pushId, provider, encryptedEventData);
                // The access code appears both as the {code} path value and inside the payload.
                String url = tenantEntity.getDns() + "/api/r1/acr/community/{community}/{code}/redeem";

                PostRequestBuilder postRequestBuilder = new PostRequestBuilder<>(url);
                postRequestBuilder.pathParams.put("community", tenantEntity.getCommunity());
                postRequestBuilder.addHeader("X-TenantTag", tenantEntity.getTenantTag());
                postRequestBuilder.addHeader("publickey", apiKeyPair.publicKey());
                postRequestBuilder.addHeader("licensekey", encryptedLicenseKey);
                postRequestBuilder.addHeader("Content-Type", "application/json");
                postRequestBuilder.addHeader("requestid", requestId);
                postRequestBuilder.pathParams.put("code", code);
                postRequestBuilder.addRequestBody(verificationRequest);
                postRequestBuilder.prepare();
                postRequestBuilder.authToken = AuthTokenHolder.getInstance().getToken();
                HttpRequest httpRequest = new HttpRequest<>(postRequestBuilder);
                httpRequest.executeForObject(BaseAPIResponse.class, new HttpCallback<BaseAPIResponse>() {
                    @Override
                    public void onResponse(BaseAPIResponse responseData) {
                        // Without user credentials the server only confirms the redemption and sends no data.
                        if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(password) && responseData.message.equals(redeemedStatus)) {
                            response.apiResponse(true, null, null, null);
                            return;
                        }
                        // Reached when a user id or password was given, or when the message is not
                        // exactly "redeemed", since equals is case-sensitive. E.g. with userId
                        // set, even a "redeemed" reply has its data read with the server key and
                        // parsed as AccessCodeRedeemResponse. An empty d result gives
                        // K_DECRYPTION.
                        String data = b_2.b().d(apiKeyPair.serverKey(), apiKeyPair.privateKey(), responseData.data);
                        if (TextUtils.isEmpty(data)) {
                            response.apiResponse(false, CustomErrors.K_DECRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_DECRYPTION.getCode(), CustomErrors.K_DECRYPTION.getMessage()), null);
                            return;
                        }
                        AccessCodeRedeemResponse redeemResponse = BIDUtil.JSONStringToObject(data, AccessCodeRedeemResponse.class);
                        response.apiResponse(true, null, null, redeemResponse);
                    }

                    @Override
                    public void onError(ApiError httpRequestError) {
                        String body = httpRequestError.body;
                        // The parsed body message goes into the ErrorResponse, while getMessage()
                        // stays the callback's message.
                        String errorMessage = body != null ? parseMessage(body) : httpRequestError.getMessage();
                        response.apiResponse(false, httpRequestError.getMessage(), new ErrorResponse(httpRequestError.code, errorMessage), null);
                    }
                });
            } else {
                response.apiResponse(false, CustomErrors.K_ENCRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_ENCRYPTION.getCode(), CustomErrors.K_ENCRYPTION.getMessage()), null);
            }
        } else {
            response.apiResponse(false, CustomErrors.K_ENCRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_ENCRYPTION.getCode(), CustomErrors.K_ENCRYPTION.getMessage()), null);
        }
    }

    public void resetPassword(String userDID, String userId, String password, String newPassword, BIDAccount account, APIKeyPair apiKeyPair, BIDTenant tenantEntity, ApiResponseCallback<BaseAPIResponse> response) {
        // The user id, both passwords and the account are serialized together and go only inside
        // the e output. did and the public key travel in plain fields.
        String reqStr = BIDUtil.objectToJSONString(new ResetPassword(userId, password, newPassword, account), true);
        String encryptedData = b_2.b().e(apiKeyPair.serverKey(), apiKeyPair.privateKey(), reqStr);
        String encryptedLicenseKey = apiKeyPair.getEncryptedLicenseKey();
        String requestId = apiKeyPair.getRequestId(context);

        if (TextUtils.isEmpty(encryptedData) == false && TextUtils.isEmpty(encryptedLicenseKey) == false && TextUtils.isEmpty(requestId) == false) {
            // Latitude and longitude are fixed at 1.0 rather than taken from the caller.
            ResetPasswordRequest resetRequest = new ResetPasswordRequest(userDID, encryptedData, apiKeyPair.publicKey(), 1.0F, 1.0F);
            String url = tenantEntity.getDns() + "/api/v3/rest/{community}/pwdreset";

            PostRequestBuilder postRequestBuilder = new PostRequestBuilder<>(url);
            postRequestBuilder.pathParams.put("community", tenantEntity.getCommunity());
            postRequestBuilder.addHeader("X-TenantTag", tenantEntity.getTenantTag());
            postRequestBuilder.addHeader("publickey", apiKeyPair.publicKey());
            postRequestBuilder.addHeader("licensekey", encryptedLicenseKey);
            postRequestBuilder.addHeader("Content-Type", "application/json");
            postRequestBuilder.addHeader("requestid", requestId);
            postRequestBuilder.addRequestBody(resetRequest);
            postRequestBuilder.prepare();
            postRequestBuilder.authToken = AuthTokenHolder.getInstance().getToken();
            HttpRequest httpRequest = new HttpRequest<>(postRequestBuilder);
            httpRequest.executeForObject(BaseAPIResponse.class, new HttpCallback<BaseAPIResponse>() {
                @Override
                public void onResponse(BaseAPIResponse responseData) {
                    // A reply counts as success only when its code field is the text "200". Any
                    // other code is parsed with Integer.parseInt for the ErrorResponse, so a
                    // non-numeric code makes it throw NumberFormatException.
                    if (responseData.code.equals("200")) {
                        response.apiResponse(true, null, null, responseData);
                    } else {
                        response.apiResponse(false, responseData.message, new ErrorResponse(Integer.parseInt(responseData.code), responseData.message), null);
                    }
                }

                @Override
                public void onError(ApiError httpRequestError) {
                    ErrorResponse errorResponse = new ErrorResponse(httpRequestError.code, httpRequestError.getMessage());
                    response.apiResponse(false, httpRequestError.getMessage(), errorResponse, null);
                }
            });
        } else {
            response.apiResponse(false, CustomErrors.K_ENCRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_ENCRYPTION.getCode(), CustomErrors.K_ENCRYPTION.getMessage()), null);
        }
    }

    public void authenticateUser(String licenseKey, String session_url, String userDID, String sessionId, HashMap<String, Object> dataMap, String ial, BIDTenant tenantEntity, APIKeyPair apiKeyPair, String lat, String lon, String authenticatorVersion, String authenticatorId, String authenticatorName, String auth_factor, ApiResponseCallback<BaseAPIResponse> response) {
        // dataMap is serialized by org.json's JSONObject rather than BIDUtil, so its values follow
        // that library's rules.
        String dataStr = new JSONObject(dataMap).toString();
        String encryptedData = b_2.b().e(apiKeyPair.serverKey(), apiKeyPair.privateKey(), dataStr);
        // device_id is passed as null, so EventData always falls back to the device's ANDROID_ID
        // here.
        EventData eventData = new EventData(licenseKey, authenticatorVersion, authenticatorId, authenticatorName, "android", userDID, apiKeyPair.publicKey(), ial, "", lat, lon, null, "android", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL);
        eventData.auth_factor = auth_factor;
        if (TextUtils.isEmpty(session_url) == false) {
            eventData.session_url = session_url;
        }
        String eventDataStr = BIDUtil.objectToJSONString(eventData, true);
        String encryptedEventData = b_2.b().e(apiKeyPair.serverKey(), apiKeyPair.privateKey(), eventDataStr);

        // Only the two e outputs are checked. This call neither reads nor sends a license key or
        // request id.
        if (TextUtils.isEmpty(encryptedData) == false && TextUtils.isEmpty(encryptedEventData) == false) {
            // appid is the package name from the stored context, so initialize must have run with
            // a non-null context.
            UserAuthenticateRequest authRequest = new UserAuthenticateRequest(userDID, ial, context.getPackageName(), encryptedData, apiKeyPair.publicKey(), lat, lon, encryptedEventData);
            HttpRequest httpRequest;
            HttpCallback<BaseAPIResponse> callback;
            // With no session_url the call goes to the tenant's session endpoint for sessionId.
            // Otherwise it goes to session_url plus "/authenticate", and session_url is also
            // recorded in the event data.
            if (TextUtils.isEmpty(session_url)) {
                String url = tenantEntity.getDns() + "/api/r1/community/{community}/session/{session}/authenticate";
                PostRequestBuilder postRequestBuilder = new RegisterRequestBuilder(url);
                postRequestBuilder.pathParams.put("community", tenantEntity.getCommunity());
                postRequestBuilder.pathParams.put("session", sessionId);
                postRequestBuilder.addHeader("Content-Type", "application/json");
                postRequestBuilder.addHeader("Connection", "Keep-Alive");
                postRequestBuilder.addRequestBody(authRequest);
                postRequestBuilder.prepare();
                postRequestBuilder.authToken = AuthTokenHolder.getInstance().getToken();
                httpRequest = new HttpRequest<>(postRequestBuilder);
                callback = new HttpCallback<BaseAPIResponse>() {
                    @Override
                    public void onResponse(BaseAPIResponse responseData) {
                        response.apiResponse(true, responseData.message, null, responseData);
                    }

                    @Override
                    public void onError(ApiError httpRequestError) {
                        // Tenant route: the error's message fills both arguments, and any body is
                        // ignored.
                        response.apiResponse(false, httpRequestError.getMessage(), new ErrorResponse(httpRequestError.code, httpRequestError.getMessage()), null);
                    }
                };
            } else {
                String url = StringConcat.concat(session_url, "/authenticate");
                PostRequestBuilder postRequestBuilder = new PostRequestBuilder<>(url);
                postRequestBuilder.addHeader("Content-Type", "application/json");
                postRequestBuilder.addHeader("Connection", "Keep-Alive");
                postRequestBuilder.addRequestBody(authRequest);
                postRequestBuilder.prepare();
                postRequestBuilder.authToken = AuthTokenHolder.getInstance().getToken();
                httpRequest = new HttpRequest<>(postRequestBuilder);
                callback = new HttpCallback<BaseAPIResponse>() {
                    @Override
                    public void onResponse(BaseAPIResponse responseData) {
                        response.apiResponse(true, responseData.message, null, responseData);
                    }

                    @Override
                    public void onError(ApiError httpRequestError) {
                        String errorMessage;
                        // Session URL route: when the error has no message, the raw body, not its
                        // parsed message field, becomes the message. That body may itself be null.
                        if (TextUtils.isEmpty(httpRequestError.getMessage())) {
                            errorMessage = httpRequestError.body;
                        } else {
                            errorMessage = httpRequestError.getMessage();
                        }
                        response.apiResponse(false, errorMessage, new ErrorResponse(httpRequestError.code, errorMessage), null);
                    }
                };
            }
            // Both routes share this single call; only the builder and callback differ.
            httpRequest.executeForObject(BaseAPIResponse.class, callback);
        } else {
            response.apiResponse(false, CustomErrors.K_ENCRYPTION.getMessage(), new ErrorResponse(CustomErrors.K_ENCRYPTION.getCode(), CustomErrors.K_ENCRYPTION.getMessage()), null);
        }
    }

    /**
     * Affects only poll replies that arrive after the change, since PollSessionCallback reads the
     * flag on each reply.
     */
    public void setEnabled(boolean _enabled) {
        enabled = _enabled;
    }

    /**
     * Document record sent by registerDocument. Its data field holds the first e output, not the
     * caller's raw data.
     */
    @Keep
    public class RegisterUserData {
        public String type;
        public String id;
        public String data;
        public String category;
        public String proofedBy;
        public String[] proofs;
        public String doe;

        public RegisterUserData(String docId, String type, String category, String proofedBy, String userConsent, String[] proofs, String doe) {
            this.type = type;
            this.id = docId;
            this.data = userConsent;
            this.category = category;
            this.proofedBy = proofedBy;
            this.doe = doe;
            this.proofs = proofs;
        }
    }

    /**
     * Sent by removeDocument; it has the same fields as RegisterUserData apart from data, proofs
     * and doe.
     */
    @Keep
    public class UnRegisterUserData {
        public String type;
        public String id;
        public String category;
        public String proofedBy;

        public UnRegisterUserData(String type, String id, String category, String proofedBy) {
            this.type = type;
            this.id = id;
            this.category = category;
            this.proofedBy = proofedBy;
        }
    }

    /**
     * Outer body for both registerDocument and removeDocument: the record's e output plus ial and
     * location.
     */
    @Keep
    public class RegisterUserRequest {
        private final String data;
        private final String ial;
        private final double lat;
        private final double lon;

        public RegisterUserRequest(String data, String ial, double lat, double lon) {
            this.data = data;
            this.ial = ial;
            this.lat = lat;
            this.lon = lon;
        }
    }

    /**
     * Reply of verifyDocument; its data field is read with the stored server key.
     */
    @Keep
    public class DocuVerifyResponse {
        public String data;
        public String publicKey;

        private DocuVerifyResponse() {
        }
    }

    /**
     * document is the caller's map after verifyDocument has filled in its defaults.
     */
    @Keep
    public class DocuVerifyRequest {
        public LinkedHashMap<String, Object> document;
        public String dvcID;
        public String[] verifications;
        public EventInfo event_info;

        private DocuVerifyRequest() {
        }
    }

    /**
     * Carries the caller's mobile session and document ids inside the verify payload.
     */
    @Keep
    public class EventInfo {
        public String mobile_session_id;
        public String mobile_document_id;

        private EventInfo() {
        }
    }

    /**
     * Returned to verifyDocument's caller as JSON. result holds the d output as a string nested
     * inside this object, not merged into it.
     */
    @Keep
    public class DocuVerifyResult {
        public String requestID;
        public String mobileDocumentID;
        public String mobileSessionID;
        public String result;
    }

    /**
     * Event record passed through e and sent by redeemAccessCode and authenticateUser. It is an
     * inner class because its constructor reads the enclosing UserAPI's context for the user
     * agent, the device id fallback and the device name.
     */
    @Keep
    public class EventData {
        private final String license_hash;
        private final String authenticator_version;
        private final String authenticator_id;
        private final String authenticator_name;
        private final String authenticator_os;
        private final String user_agent;
        private final String person_id;
        private final String person_publickey;
        private final String person_ial;
        private final String user_ial;
        private final String user_lat;
        private final String user_lon;
        private final String device_id;
        private final String network_info;
        private final String device_name;
        private final String os_version;
        private final String device_make;
        private final String device_model;
        private final String os;
        public String session_url;
        public String auth_factor;

        public EventData(String license_hash_str, String authenticator_version, String authenticator_id, String authenticator_name, String authenticator_os, String person_id, String person_publickey, String person_ial, String user_ial, String user_lat, String user_lon, String device_id, String os, String os_version, String device_make, String device_model) {
            String networkInfo = null;
            try {
                // Any exception while getting the network address leaves network_info null instead
                // of failing the request.
                networkInfo = IPProvider.getInstance().getIPAddress();
            } catch (Exception ex) {
            }
            String userAgent = null;
            try {
                // Likewise, any exception here leaves user_agent null.
                userAgent = WebSettings.getDefaultUserAgent(getContext(UserAPI.this));
            } catch (Exception ignored) {
            }

            // Only getSha256Hash of the license key is stored, not the key itself.
            this.license_hash = BIDUtil.getSha256Hash(license_hash_str);
            this.authenticator_version = authenticator_version;
            this.authenticator_id = authenticator_id;
            this.authenticator_name = authenticator_name;
            this.authenticator_os = authenticator_os;
            this.person_id = person_id;
            this.person_publickey = person_publickey;
            this.person_ial = person_ial;
            this.user_ial = user_ial;
            this.user_lat = user_lat;
            this.user_lon = user_lon;
            // An empty or null device_id falls back to Settings.Secure.ANDROID_ID;
            // authenticateUser always takes this path because it passes null.
            this.device_id = TextUtils.isEmpty(device_id) ? Settings.Secure.getString(getContext(UserAPI.this).getContentResolver(), Settings.Secure.ANDROID_ID) : device_id;
            this.user_agent = userAgent;
            this.network_info = networkInfo;
            this.device_name = BIDUtil.getDeviceName(getContext(UserAPI.this));
            this.os = os;
            this.os_version = os_version;
            this.device_make = device_make;
            this.device_model = device_model;
        }
    }

    /**
     * Filled field by field in verifyScan from scanMapData.
     */
    @Keep
    public class VerifyScanRequest {
        public String docId;
        public String docType;
        public String firstname;
        public String lastname;
        public String dob;
        public String doe;
        public String ocrString;
    }

    @Keep
    public class VerifyScanData {
        public String data;

        private VerifyScanData() {
        }
    }

    /**
     * Reply of verifyScan, parsed directly from the HTTP reply with no d step; match is its only
     * public field.
     */
    @Keep
    public class VerifyScanResponse {
        public boolean match;
        private double score;
        private double minScore;
    }

    /**
     * Payload of redeemAccessCode. userId and password may both be empty, the case
     * redeemAccessCode checks for in its reply.
     */
    @Keep
    public class UserVerificationRequest {
        private final String userId;
        private final String password;
        private final String userPublicKey;
        private final String code;
        private final String phoneNumber;

        public UserVerificationRequest(String userId, String password, String code, String userPublicKey, String phoneNumber) {
            this.userId = userId;
            this.password = password;
            this.userPublicKey = userPublicKey;
            this.code = code;
            this.phoneNumber = phoneNumber;
        }
    }

    @Keep
    public class KYCHashRequest {
        public String dob;

        private KYCHashRequest() {
        }
    }

    /**
     * Reply of fetchKycHash; its own publicKey is the key used to read data.
     */
    @Keep
    public class KYCHashResponse {
        public String data;
        public String publicKey;

        private KYCHashResponse() {
        }
    }

    /**
     * Outer body of redeemAccessCode. data and eventData hold e outputs; the other fields are
     * plain.
     */
    @Keep
    public class AccountVerificationRequest {
        private final String data;
        private final String did;
        private final String ial;
        private final String os;
        private final String pushid;
        private final String provider;
        private final String eventData;

        public AccountVerificationRequest(String data, String did, String ial, String os, String pushid, String provider, String eventData) {
            this.data = data;
            this.did = did;
            this.ial = ial;
            this.os = os;
            this.pushid = pushid;
            this.provider = provider;
            this.eventData = eventData;
        }
    }

    /**
     * Payload of unlinkUser; the whole BIDAccount is serialized inside it.
     */
    @Keep
    public class UnlinkUserRequest {
        private final BIDAccount account;
        private final String userId;

        public UnlinkUserRequest(String userId, BIDAccount account) {
            this.userId = userId;
            this.account = account;
        }
    }

    /**
     * Body of authenticateUser for both routes. data and eventData are e outputs; the other fields
     * are plain.
     */
    @Keep
    public class UserAuthenticateRequest {
        private final String did;
        private final String ial;
        private final String data;
        private final String appid;
        private final String publicKey;
        private final String lat;
        private final String lon;
        private final String eventData;

        public UserAuthenticateRequest(String did, String ial, String appid, String data, String publicKey, String lat, String lon, String eventData) {
            this.did = did;
            this.ial = ial;
            this.appid = appid;
            this.data = data;
            this.publicKey = publicKey;
            this.lat = lat;
            this.lon = lon;
            this.eventData = eventData;
        }
    }

    /**
     * lat and lon are floats here, and resetPassword always sets them to 1.0.
     */
    @Keep
    public class ResetPasswordRequest {
        private final String did;
        private final String data;
        private final String publicKey;
        private final float lat;
        private final float lon;

        public ResetPasswordRequest(String did, String data, String publicKey, float lat, float lon) {
            this.data = data;
            this.did = did;
            this.publicKey = publicKey;
            this.lat = lat;
            this.lon = lon;
        }
    }

    /**
     * Payload passed through e in resetPassword; it holds both passwords and the account.
     */
    @Keep
    public class ResetPassword {
        private final String userid;
        private final String password;
        private final String newpassword;
        private final BIDAccount account;

        public ResetPassword(String userid, String password, String newpassword, BIDAccount account) {
            this.userid = userid;
            this.password = password;
            this.newpassword = newpassword;
            this.account = account;
        }
    }

    /**
     * Identity level object nested in GetIALResponse, FetchDocumentsResponse and
     * RegisterUserDataResponse; getIal falls back to IAL1 when value is empty.
     */
    @Keep
    public class Ial {
        public String value;
        public ArrayList<Proof> proofs;

        public String getValue() {
            return value;
        }
    }

    @Keep
    public class GetIALResponse {
        public String did;
        public Ial ial;

        private GetIALResponse() {
        }
    }

    @Keep
    public class FetchDocumentsResponse {
        public String did;
        public ArrayList<BIDRestoreDoc> docs;
        public Ial ial;
    }

    /**
     * Parsed from the d output in registerDocument and removeDocument; registerDocument reports
     * success only with a non-empty documentHash.
     */
    @Keep
    public class RegisterUserDataResponse {
        public String documentHash;
        public Ial ial;
    }

    @Keep
    public class Proof {
        public String type;
        public String proof;
    }

    /**
     * Static nested classes like this one can be created without a UserAPI instance. This one
     * describes the share session built in createDocumentSession.
     */
    @Keep
    public static class SessionRequest {
        public String did;
        public String documentType;
        public String userUID;
        public String user;
        public String tenantDNS;
        public String communityName;

        private SessionRequest() {
        }
    }

    @Keep
    public static class CreateDocSessionRequest {
        public SessionRequest sessionRequest;
        public String dvcID;

        private CreateDocSessionRequest() {
        }
    }

    /**
     * Reply to each poll request; PollSessionCallback reads data with the publicKey given here.
     */
    @Keep
    public static class PollSessionResponse {
        public String data;
        public String publicKey;

        private PollSessionResponse() {
        }
    }

    /**
     * Only responseStatus is read from the poll result; the caller still receives the full result
     * string.
     */
    @Keep
    public static class PollSessionData {
        public String responseStatus;

        private PollSessionData() {
        }
    }

    /**
     * Poll payload, rebuilt and passed through e on every round.
     */
    @Keep
    public static class PollSessionRequest {
        public String dvcID;
        public String sessionId;

        private PollSessionRequest() {
        }
    }

    @Keep
    public class VerifyRFIDData {
        private final String data;

        public VerifyRFIDData(String data) {
            this.data = data;
        }
    }

    /**
     * Payload for verifyRfid, holding the dn and signature given by the caller.
     */
    @Keep
    public class VerifyRFIDRequest {
        private final String signature;
        private final String dn;

        public VerifyRFIDRequest(String dn, String signature) {
            this.signature = signature;
            this.dn = dn;
        }
    }
}
