/*
 * Runs a web-based live selfie check that restores a wallet and reports the outcome through
 * SelfieRestoreManager. onCreate reads device id, tenant, key pair and scopes from the intent,
 * then a chain of callbacks runs in order: fetch the tenant's service directory, fetch the wallet
 * API's well-known data, fetch the sessions service public key, and create a session. It then
 * starts polling that session and loads the scanner page in a WebView. Failures, cancel and back
 * go through throwError and a successful poll through throwResult; both close SessionApi, destroy
 * the WebView, deliver to SelfieRestoreManager and finish the activity.
 */
package com.ixdevik.blockid.sdk.selfieRestoreWallet;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.CaaSAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.PublicKeyAPIs;
import com.ixdevik.blockid.sdk.BIDAPIs.sessionapi.SessionApi;
import com.ixdevik.blockid.sdk.BIDAPIs.wellKnown.WellKnownAPI;
import com.ixdevik.blockid.sdk.R;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

@Keep
public class LiveIDSelfieScannerActivity extends AppCompatActivity {

    /**
     * Server messages compared ignoring case in onSessionPollResult to tell a session that is gone
     * from a poll that merely failed.
     */
    private static final String K_SESSION_NOT_EXIST = "session with this sessionId doesn't exist";
    private static final String K_SESSION_EXPIRED = "session has expired";
    private static final String K_PURPOSE = "enroll";
    private static final int K_ERROR_CODE_400 = 400;
    private static final int K_ERROR_CODE_404 = 404;
    /**
     * Intent extra keys shared with SelfieRestoreManager, which puts the tenant and key pair in as
     * JSON strings that onCreate parses back.
     */
    public static final String K_DVC_ID = "K_DVC_ID";
    public static final String K_TENANT = "K_TENANT";
    public static final String K_KEYPAIR = "K_KEYPAIR";
    public static final String K_SCOPES = "K_SCOPES";

    private ConstraintLayout mWebViewLayout;
    private WebView mSelfieScannerWebView;
    private ProgressBar mProgressBar;
    private AppCompatTextView mTxtPleaseWait;
    private String mDvcID;
    private BIDTenant mTenant;
    private APIKeyPair mKeyPair;

    private String mScopes;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveid_selfie_scanner);

        mDvcID = getIntent().getStringExtra(K_DVC_ID);
        mTenant = BIDUtil.JSONStringToObject(getIntent().getStringExtra(K_TENANT), BIDTenant.class);
        mKeyPair = BIDUtil.JSONStringToObject(getIntent().getStringExtra(K_KEYPAIR), APIKeyPair.class);
        mScopes = getIntent().getStringExtra(K_SCOPES);

        // initView must run before the session chain starts, since every callback path ends in
        // hideProgress, which uses the views it looks up.
        initView();
        createSelfieScannerSession();
    }

    private void initView() {
        mWebViewLayout = findViewById(R.id.layout_selfie_scanner_webview);
        // The WebView container stays hidden, with the progress bar and please-wait text shown,
        // until a page finishes loading.
        mWebViewLayout.setVisibility(View.GONE);

        AppCompatTextView txtCancel = findViewById(R.id.txt_selfie_scanner_cancel);
        txtCancel.setText(getString(R.string.label_cancel));
        // Cancel goes through onBackPressed, so it is reported as a CANCELED error rather than a
        // plain finish.
        txtCancel.setOnClickListener(v -> onCancelClicked());

        mSelfieScannerWebView = findViewById(R.id.webview_selfie_scanner);
        mProgressBar = findViewById(R.id.progress_selfie_scanner);
        mProgressBar.setVisibility(View.VISIBLE);
        mTxtPleaseWait = findViewById(R.id.txt_selfie_scanner_please_wait);
        mTxtPleaseWait.setVisibility(View.VISIBLE);
    }

    private void createSelfieScannerSession() {
        CaaSAPIs.getInstance().fetchSD(mTenant.getDns(), (isSdSuccess, sdMessage, sdError, response) -> onWalletApiResolved(this,
                isSdSuccess, sdMessage, sdError, response));
    }

    /**
     * Static with the activity passed in explicitly; a failed directory fetch or an empty
     * walletapi URL ends the flow, otherwise the well-known data of walletapi is fetched and the
     * directory response is carried forward for its sessions URL.
     */
    public static void onWalletApiResolved(LiveIDSelfieScannerActivity activity, boolean isSdSuccess, String sdMessage,
            ErrorManager.ErrorResponse sdError, CaaSAPIs.SDResponse response) {
        if (!isSdSuccess) {
            activity.throwError(sdError);
            return;
        }
        if (TextUtils.isEmpty(response.walletapi)) {
            activity.throwError(new ErrorManager.ErrorResponse(ErrorManager.LiveIDSelfie.WALLETAPI_URL_NOT_SET.getCode(),
                    ErrorManager.LiveIDSelfie.WALLETAPI_URL_NOT_SET.getMessage()));
            return;
        }

        WellKnownAPI.getInstance().fetch(response.walletapi,
                (isWellKnownSuccess, wellKnownMessage, wellKnownError, response1) -> activity.onWellKnownResponse(response,
                        isWellKnownSuccess, wellKnownMessage, wellKnownError, response1));
    }

    public void onWellKnownResponse(CaaSAPIs.SDResponse response, boolean isWellKnownSuccess, String wellKnownMessage,
            ErrorManager.ErrorResponse wellKnownError, WellKnownAPI.WellKnownResponse response1) {
        if (!isWellKnownSuccess) {
            throwError(wellKnownError);
            return;
        }

        DvcIDModel model = new DvcIDModel();
        model.dvcID = mDvcID;
        // The DvcIDModel JSON, the well-known public key and this device's private key are passed
        // to b_2, and the returned string becomes the session metadata's privateInfo.
        String privateDataJWT = com.bumptech.glide.manager.b_2.b().e(response1.public_key,
                mKeyPair.privateKey(), BIDUtil.objectToJSONString(model, true));

        BIDOrigin bidOrigin = new BIDOrigin();
        bidOrigin.tag = mTenant.getTenantTag();
        bidOrigin.url = mTenant.getDns();
        bidOrigin.communityName = mTenant.getCommunity();
        bidOrigin.communityId = mTenant.getCommunityId();
        bidOrigin.authPage = "blockid://authenticate";

        final SessionApi.GenerateNewSessionMetaData metaData = new SessionApi.GenerateNewSessionMetaData();
        metaData.privateInfo = privateDataJWT;
        metaData.purpose = K_PURPOSE;

        // The directory's sessions URL is used for the public key lookup, session creation, the
        // session URL sent to the page, and polling.
        final String basePublicKeyUrl = response.sessions;

        PublicKeyAPIs.getInstance().fetchServicePublicKey(basePublicKeyUrl,
                (isSuccess, publicKeyMessage, response3, publicKeyResponse) -> onServicePublicKeyResponse(basePublicKeyUrl,
                        bidOrigin, metaData, response, response1, isSuccess, publicKeyMessage, response3, publicKeyResponse));
    }

    public void onServicePublicKeyResponse(String basePublicKeyUrl, BIDOrigin bidOrigin,
            SessionApi.GenerateNewSessionMetaData metaData, CaaSAPIs.SDResponse response, WellKnownAPI.WellKnownResponse response1,
            boolean isSuccess, String publicKeyMessage, ErrorManager.ErrorResponse response3,
            PublicKeyAPIs.ServicePublicKeyResponse publicKeyResponse) {
        if (!isSuccess) {
            throwError(response3);
            return;
        }

        // Keeps the license, private and public keys of the original pair and adds the sessions
        // service public key; this pair is used both to create and to poll the session.
        APIKeyPair newKeyPair = new APIKeyPair(mKeyPair.licenseKey(),
                mKeyPair.privateKey(), mKeyPair.publicKey(), publicKeyResponse.publicKey);

        SessionApi.getInstance().createNewSession(LiveIDSelfieScannerActivity.this,
                basePublicKeyUrl, bidOrigin, "none", mScopes,
                metaData, newKeyPair, (isSuccess1, sessionMessage, sessionError, response2) -> {
                    if (!isSuccess1) {
                        throwError(sessionError);
                        return;
                    }
                    // An empty session id or sessions URL is treated as a failed session creation
                    // even when the call reported success.
                    if (TextUtils.isEmpty(response2.sessionId) ||
                            TextUtils.isEmpty(response.sessions)) {
                        throwError(new ErrorManager.ErrorResponse(ErrorManager.LiveIDSelfie.GENERATE_SESSION_FAILED.getCode(),
                                ErrorManager.LiveIDSelfie.GENERATE_SESSION_FAILED.getMessage()));
                        return;
                    }
                    String sessionID = response2.sessionId;

                    // Example: with sessions URL base and session id abc, the string
                    // base/session/abc is Base64 encoded without wrapping, URI-escaped so
                    // characters such as +, / and = survive as a query value, and appended as
                    // session= to the well-known auth_endpoint.
                    String sessionJWT = basePublicKeyUrl + "/session/" + sessionID;

                    String encodedSession = Uri.encode(Base64.encodeToString(sessionJWT.getBytes(), Base64.NO_WRAP));
                    String url = response1.auth_endpoint + "?session=" + encodedSession;
                    // Polling starts before the page loads, so a result can arrive while the user
                    // is still in the WebView and ends the activity.
                    startSessionPolling(basePublicKeyUrl, sessionID, newKeyPair);
                    initializeAndLoadWebView(url);
                });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeAndLoadWebView(String url) {
        // Media may play without a tap, and JavaScript and DOM storage are turned on for the
        // scanner page.
        mSelfieScannerWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mSelfieScannerWebView.getSettings().setJavaScriptEnabled(true);
        mSelfieScannerWebView.getSettings().setDomStorageEnabled(true);

        final Uri scannerOrigin = Uri.parse(url);

        mSelfieScannerWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Requested resources such as camera are granted in full only when the requesting
                // page has the scanner URL's scheme, host and effective port; every other origin
                // is denied.
                if (isSameOrigin(request.getOrigin(), scannerOrigin)) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                super.onPermissionRequestCanceled(request);
            }
        });

        /*
         * Sets the callback that is enabled when a link loads, an error occurs or the page finishes loading content
         */
        mSelfieScannerWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                // Returning false lets the WebView load each navigation itself instead of handing
                // it to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every finished page; showing the layout and hiding progress again has
                // no further effect.
                mWebViewLayout.setVisibility(View.VISIBLE);
                hideProgress();
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                ErrorManager.ErrorResponse errorResponse;
                if (error.getErrorCode() == WebViewClient.ERROR_CONNECT) {
                    errorResponse = new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode(),
                            ErrorManager.CustomErrors.K_CONNECTION_ERROR.getMessage());
                } else {
                    errorResponse = new ErrorManager.ErrorResponse(error.getErrorCode(), String.valueOf(error.getDescription()));
                }

                throwError(errorResponse);
            }
        });

        mSelfieScannerWebView.loadUrl(url);
    }

    /**
     * Returns false when either URI or the first one's scheme or host is null; otherwise scheme
     * and host match ignoring case and ports are compared after defaults, so an https URI with no
     * port matches the same host with port 443.
     */
    private static boolean isSameOrigin(Uri first, Uri second) {
        if (first == null || second == null || first.getScheme() == null || first.getHost() == null) {
            return false;
        }
        return first.getScheme().equalsIgnoreCase(second.getScheme())
                && first.getHost().equalsIgnoreCase(second.getHost())
                && effectivePort(first) == effectivePort(second);
    }

    /**
     * A port of -1 means none was given; https maps to 443 and http to 80, while other schemes
     * keep -1, so two such URIs without ports compare equal.
     */
    private static int effectivePort(Uri uri) {
        int port = uri.getPort();
        if (port == -1 && uri.getScheme() != null) {
            if ("https".equalsIgnoreCase(uri.getScheme())) {
                return 443;
            } else if ("http".equalsIgnoreCase(uri.getScheme())) {
                return 80;
            }
        }
        return port;
    }

    private void startSessionPolling(String serverUrl, String sessionID, APIKeyPair newKeyPair) {
        SessionApi.getInstance().scheduleSessionResponse(this, serverUrl,
                sessionID, newKeyPair, (isSuccess, message, errorResponse, response) -> onSessionPollResult(this, isSuccess,
                        message, errorResponse, response));
    }

    /**
     * A 400 or 404 ends the flow only when the message says the session expired or does not exist;
     * other 400 or 404 responses return without delivering anything. Any other failure code ends
     * the flow, and success passes the response string to throwResult.
     */
    public static void onSessionPollResult(LiveIDSelfieScannerActivity activity, boolean isSuccess, String message,
            ErrorManager.ErrorResponse errorResponse, String response) {
        if (!isSuccess) {
            if (errorResponse.getCode() == K_ERROR_CODE_400 || errorResponse.getCode() == K_ERROR_CODE_404) {
                if (errorResponse.getMessage().equalsIgnoreCase(K_SESSION_EXPIRED) ||
                        errorResponse.getMessage().equalsIgnoreCase(K_SESSION_NOT_EXIST)) {
                    activity.throwError(errorResponse);
                }
            } else {
                activity.throwError(errorResponse);
            }
            return;
        }
        activity.throwResult(response);
    }

    private void throwResult(String response) {
        hideProgress();
        // deliverResult relies on a callback stored by SelfieRestoreManager.launch; the activity
        // finishes right after delivering.
        SessionApi.getInstance().close();

        if (mSelfieScannerWebView != null) {
            mSelfieScannerWebView.destroy();
        }
        SelfieRestoreManager.getInstance().deliverResult(true, response, null);
        finish();
    }

    private void throwError(ErrorManager.ErrorResponse errorResponse) {
        hideProgress();
        SessionApi.getInstance().close();
        if (mSelfieScannerWebView != null) {
            mSelfieScannerWebView.destroy();
        }
        SelfieRestoreManager.getInstance().deliverResult(false, null, errorResponse);
        finish();

    }

    private void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
        mTxtPleaseWait.setVisibility(View.GONE);
    }

    public void onCancelClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super is not called; throwError delivers CANCELED and then finishes the activity itself.
        ErrorManager.ErrorResponse errorResponse = new ErrorManager.ErrorResponse(
                ErrorManager.LiveIDSelfie.CANCELED.getCode(), ErrorManager.LiveIDSelfie.CANCELED.getMessage());
        throwError(errorResponse);
    }


    @Keep
    public class DvcIDModel {
        public String dvcID;

        private DvcIDModel() {
        }
    }
}
