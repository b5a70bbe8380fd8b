/*
 * Entry point for FIDO2 registration and authentication through a web page. A public call stores
 * the caller's callback in the shared singleton and checks its inputs. It then runs a chain of
 * asynchronous calls: tenant info, the fetchSD lookup, the session service's public key, and a new
 * session, each starting only from the previous step's success callback. The collected values
 * become a Fido2Params that is passed as JSON to FIDO2Activity, which later reports back through
 * deliverResult. Input and chain failures go straight to the callback given for that call.
 */
package com.ixdevik.blockid.sdk.fido2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.sessionapi.SessionApi;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

public class FIDO2Helper {
    /**
     * Shared singleton; its callback field is what FIDO2Activity reaches through deliverResult.
     */
    private static FIDO2Helper instance;

    /**
     * Callback of the most recent authenticate or register call; a newer call replaces it, so only
     * one flow can report here at a time.
     */
    private ResultCallback callback;

    /**
     * Created lazily on first use and reused afterwards.
     */
    public static FIDO2Helper getInstance() {
        if (instance == null)
            instance = new FIDO2Helper();

        return instance;
    }

    @Keep
    public enum Fido2Method {
        authenticate,
        register
    }

    /**
     * Checks run in the order activity, username, tenant DNS, community name, and only the first
     * failure is reported; for example, an empty username together with an empty DNS reports
     * INVALID_USER. Each async step below forwards its own status and error to resultCallback and
     * stops the chain.
     */
    private void startFlow(Activity activity, String username, String tenantDns, String communityName, APIKeyPair apiKeyPair,
                           Fido2Method method, String webauthnPage, ResultCallback resultCallback) {
        if (activity == null) {
            resultCallback.onResult(false, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_NULL_ACTIVITY.getCode(),
                    ErrorManager.CustomErrors.K_NULL_ACTIVITY.getMessage()));
            return;
        }
        if (TextUtils.isEmpty(username)) {
            ErrorManager.FIDO2 fido2 = ErrorManager.FIDO2.INVALID_USER;
            resultCallback.onResult(false, new ErrorManager.ErrorResponse(fido2.getCode(), fido2.getMessage()));
            return;
        }
        if (TextUtils.isEmpty(tenantDns)) {
            resultCallback.onResult(false,
                    new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_TENANT_DNS_IS_MANDATORY.getCode(),
                            ErrorManager.CustomErrors.K_TENANT_DNS_IS_MANDATORY.getMessage()));
        } else if (TextUtils.isEmpty(communityName)) {
            resultCallback.onResult(false,
                    new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_COMMUNITY_NAME_IS_MANDATORY.getCode(),
                            ErrorManager.CustomErrors.K_COMMUNITY_NAME_IS_MANDATORY.getMessage()));
        } else {
            // The tenant is built from community name and DNS alone; the tenant and community ids
            // come back in tenantInfo.
            BIDTenant tenant = new BIDTenant(null, communityName, tenantDns);
            TenantInfoApi.getInstance().fetchTenantInfo(tenant,
                    (tenantStatus, tenantMessage, tenantError, tenantInfo) -> {
                        if (!tenantStatus) {
                            resultCallback.onResult(tenantStatus, tenantError);
                            return;
                        }
                        CaaSAPIs.getInstance()
                                .fetchSD(tenantDns, (sdStatus, sdMessage, sdError, sdResponse) -> {
                                    if (!sdStatus) {
                                        resultCallback.onResult(sdStatus, sdError);
                                        return;
                                    }
                                    PublicKeyAPIs.getInstance()
                                            .fetchServicePublicKey(sdResponse.sessions, (keyStatus, keyMessage, keyError, publicKeyResponse) -> {
                                                if (!keyStatus) {
                                                    resultCallback.onResult(keyStatus, keyError);
                                                    return;
                                                }
                                                // Same license and client keys as the caller's pair,
                                                // with the service's public key as the fourth part.
                                                APIKeyPair sessionKeyPair = new APIKeyPair(apiKeyPair.licenseKey(),
                                                        apiKeyPair.privateKey(), apiKeyPair.publicKey(), publicKeyResponse.publicKey);
                                                // Origin comes from the fetched tenant and
                                                // community, with the community name as the caller
                                                // gave it.
                                                BIDOrigin origin = new BIDOrigin();
                                                origin.tag = tenantInfo.getTenant().tenanttag;
                                                origin.url = tenantInfo.getTenant().id;
                                                origin.communityName = communityName;
                                                origin.communityId = tenantInfo.getCommunity().id;
                                                // Creates the session the web page will answer; its
                                                // id and the sessions URL let FIDO2Activity wait for
                                                // that answer.
                                                SessionApi.getInstance()
                                                        .createNewSession(activity, sdResponse.sessions, origin, "none", "", null,
                                                                sessionKeyPair, (sessionStatus, sessionMessage, sessionError, sessionPayload) -> {
                                                                    if (!sessionStatus) {
                                                                        resultCallback.onResult(sessionStatus, sessionError);
                                                                        return;
                                                                    }
                                                                    Fido2Params fido2Params = new Fido2Params();
                                                                    // A null or empty page falls back to fido3.html;
                                                                    // otherwise the given page sits under the same base,
                                                                    // so base W with page p.html gives W/p.html.
                                                                    fido2Params.webauthnUrl = (webauthnPage == null || webauthnPage.isEmpty())
                                                                            ? (sdResponse.webauthn + "/fido3.html")
                                                                            : (sdResponse.webauthn + "/" + webauthnPage);
                                                                    fido2Params.username = username;
                                                                    fido2Params.method = method.name();
                                                                    fido2Params.licensekey = apiKeyPair.licenseKey();
                                                                    fido2Params.tenantId = tenantInfo.getTenant().id;
                                                                    fido2Params.communityId = tenantInfo.getCommunity().id;
                                                                    fido2Params.sessionId = sessionPayload.sessionId;
                                                                    fido2Params.sessionUrl = sdResponse.sessions;
                                                                    // The chain ends here; later outcomes come from
                                                                    // FIDO2Activity through deliverResult.
                                                                    launchFido2Activity(activity, fido2Params, sessionKeyPair);

                                                                });
                                            });
                                });
                    });
        }
    }

    public void authenticate(Activity activity, String username, String tenantDns, String communityName, APIKeyPair apiKeyPair,
                             String webauthnPage, ResultCallback resultCallback) {
        // Reads the static field directly, so the singleton must already exist, as it does when
        // reached through getInstance.
        instance.callback = resultCallback;
        startFlow(activity, username, tenantDns, communityName, apiKeyPair, Fido2Method.authenticate, webauthnPage,
                resultCallback);
    }

    public void register(Activity activity, String username, String tenantDns, String communityName, APIKeyPair apiKeyPair,
                         String webauthnPage, ResultCallback resultCallback) {
        instance.callback = resultCallback;
        startFlow(activity, username, tenantDns, communityName, apiKeyPair, Fido2Method.register, webauthnPage, resultCallback);
    }

    /**
     * Passes the final outcome to the callback stored by the last authenticate or register call;
     * FIDO2Activity uses it for success, cancel and session errors.
     */
    public void deliverResult(boolean success, ErrorManager.ErrorResponse errorResponse) {
        instance.callback.onResult(success, errorResponse);
    }

    /**
     * Both objects travel as JSON strings under the keys FIDO2Activity reads; refresh false marks
     * this as a real start rather than a relaunch.
     */
    private void launchFido2Activity(Activity activity, Fido2Params fido2Params, APIKeyPair apiKeyPair) {
        Intent intent = new Intent(activity, FIDO2Activity.class);
        intent.putExtra("K_FIDO2_PAYLOAD", BIDUtil.objectToJSONString(fido2Params, true));
        intent.putExtra("K_FIDO2_API_KEY_PAIR", BIDUtil.objectToJSONString(apiKeyPair, true));
        intent.putExtra("K_FIDO2_PAGE_REFRESH", false);
        activity.startActivity(intent);
    }

    public interface ResultCallback {
        void onResult(boolean success, ErrorManager.ErrorResponse errorResponse);
    }

    @Keep
    public static class Fido2Params {
        public String communityId;
        public String licensekey;
        public String method;
        public String sessionId;
        public String sessionUrl;
        public String tenantId;
        public String username;
        public String webauthnUrl;
    }
}
