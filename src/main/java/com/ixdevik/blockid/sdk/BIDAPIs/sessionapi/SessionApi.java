/*
 * Creates sessions on a server and then polls each session for its response. createNewSession
 * posts the origin, scopes, ial and metadata to the new-session endpoint and passes the parsed
 * sessionId and serviceEnv to the caller. scheduleSessionResponse waits 500 ms and then fetches
 * the session's response. SessionResponseListener schedules another fetch after each 404, so
 * polling repeats until a non-404 reply arrives or the instance is closed. Every request carries
 * the public key, encrypted license key and request id from the caller's APIKeyPair, and uses the
 * client held by AuthTokenHolder.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.sessionapi;

import app.license.LookupUtil;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import org.json.JSONException;
import org.json.JSONObject;

import network.HttpRequest;

import errors.ApiError;

import listeners.StringResponseListener;

import auth.AuthTokenHolder;

public class SessionApi {

    /**
     * Body posted to the new-session endpoint; createNewSession passes its ial argument into the
     * authtype field.
     */
    @Keep
    public class GenerateNewSessionPayload {
        private final BIDOrigin origin;
        private final String scopes;
        private final String authtype;
        private final GenerateNewSessionMetaData metadata;

        public GenerateNewSessionPayload(BIDOrigin origin, String scopes, String authtype, GenerateNewSessionMetaData metadata) {
            this.origin = origin;
            this.scopes = scopes;
            this.authtype = authtype;
            this.metadata = metadata;
        }
    }

    @Keep
    public static class GenerateNewSessionMetaData {
        public String purpose;
        public String privateInfo;
    }

    /**
     * Parsed from the new-session reply by BIDUtil.JSONStringToObject and passed to the caller as
     * the success data model.
     */
    @Keep
    public class GenerateNewSessionResponsePayload {

        public String serviceEnv, sessionId;
    }

    /**
     * For Generate sessionId
     *
     * @param context
     * @param dns
     * @param origin
     * @param scopes
     * @param metaData
     * @param pair
     * @param callback
     */
    public void createNewSession(Context context, String dns, BIDOrigin origin, String ial, String scopes, GenerateNewSessionMetaData metaData, APIKeyPair pair, ApiResponseCallback<GenerateNewSessionResponsePayload> callback) {
        // The constructor order is (origin, scopes, authtype, metadata), so the ial value is sent
        // as authtype.
        GenerateNewSessionPayload payload = new GenerateNewSessionPayload(origin, scopes,ial, metaData);
        String generateSessionURL = LookupUtil.concat(dns, "/session/new");
        HttpRequest.PostRequestBuilder requestBuilder = new HttpRequest.JsonPostRequest(generateSessionURL);
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("publickey", pair.publicKey());
        requestBuilder.addHeader("licensekey", pair.getEncryptedLicenseKey());
        requestBuilder.addHeader("requestid", pair.getRequestId(context));
        requestBuilder.addHeader("Connection", "Keep-Alive");
        requestBuilder.addJsonBody(payload);
        requestBuilder.applyDefaults();
        requestBuilder.client = AuthTokenHolder.getInstance().getClient();

        HttpRequest<String> generateNewSessionRequest = new HttpRequest<>(requestBuilder);
        generateNewSessionRequest.getAsString(new StringResponseListener() {
            @Override
            public void onError(ApiError error) {
                // The ErrorResponse message is the "message" field of the error body when a body
                // exists. For example, {"message":"expired"} gives "expired", while a body that is
                // not JSON or has no such field gives null. Without a body, the error's own
                // message is used.
                callback.apiResponse(
                        false,
                        error.getMessage(),
                        new ErrorManager.ErrorResponse(error.errorCode, error.errorBody != null ? extractErrorMessage(error.errorBody) : error.getMessage()),
                        null
                );
            }

            @Override
            public void onResponse(String responseBody) {
                GenerateNewSessionResponsePayload sessionResponse = BIDUtil.JSONStringToObject(responseBody, GenerateNewSessionResponsePayload.class);
                callback.apiResponse(true, null, null, sessionResponse);
            }
        });
    }

    /**
     * Polled session record; SessionResponseListener hands its publicKey and data, together with
     * the pair's private key, to b_2.b().d.
     */
    @Keep
    public class SessionResponsePayload {

        public String appid, createdDate, createdTS, _id, data, eventData, ial, publicKey, sessionId, __v;
    }

    /**
     * For getting session response
     *
     * @param dns
     * @param pair
     * @param context
     * @param sessionId
     * @param callback
     */
    private void sendSessionResponse(String dns, APIKeyPair pair, Context context, String sessionId, ApiResponseCallback callback) {
        String urlPath = LookupUtil.concat(dns, "/session/{sessionId}/response");
        HttpRequest.RequestBuilder requestBuilder = new HttpRequest.RequestBuilder(urlPath);
        requestBuilder.addHeader("Content-Type", "application/json");
        requestBuilder.addHeader("publickey", pair.publicKey());
        requestBuilder.addHeader("licensekey", pair.getEncryptedLicenseKey());
        requestBuilder.addHeader("requestid", pair.getRequestId(context));
        requestBuilder.addHeader("Connection", "Keep-Alive");
        // Fills the {sessionId} placeholder in the path built above.
        requestBuilder.pathParameters.put("sessionId", sessionId);
        requestBuilder.applyDefaults();
        requestBuilder.client = AuthTokenHolder.getInstance().getClient();

        HttpRequest<SessionResponsePayload> sessionResponseRequest = new HttpRequest(requestBuilder);
        // The listener gets this instance and every request input so it can issue the next poll
        // itself after a 404.
        sessionResponseRequest.getAsObject(SessionResponsePayload.class, new SessionResponseListener(this, pair, callback, context, dns, sessionId));
    }

    /**
     * Must be called on a thread with a Looper, because new Handler() binds to the calling
     * thread's Looper. The fetch then runs on that thread after 500 ms, which is also the gap
     * between successive polls.
     */
    public void scheduleSessionResponse(Context context, String dns, String sessionId, APIKeyPair pair, ApiResponseCallback<String> callback) {
        new Handler().postDelayed(() -> {
            sendSessionResponse(dns, pair, context, sessionId, callback);
        }, 500);
    }

    /**
     * Created on the first getInstance call and cleared by close, so the next getInstance after
     * close returns a new, open instance.
     */
    private static SessionApi instance = null;
    private boolean closed;

    public static SessionApi getInstance() {
        if (instance == null) instance = new SessionApi();
        return instance;
    }

    /**
     * Returns null both for text that is not valid JSON and for an object without "message". The
     * JSONException is swallowed so the error callback still fires.
     */
    private String extractErrorMessage(String s) {
        try {
            JSONObject json = new JSONObject(s);
            if (json.has("message")) {
                return json.getString("message");
            }
        }catch (JSONException e) {
            // no need to handle this exception
        }
        return null;
    }

    public static boolean isClosed(SessionApi api) {
        return api.closed;
    }

    /**
     * Stops polling for this instance: a fetch already queued on the Handler still runs once, but
     * a 404 reply to it no longer schedules another.
     */
    public void close(){
        closed = true;
        instance = null;
    }
}
