/*
 * Runs one document scan in an embedded web page and hands the outcome back to the screen that
 * launched it. onCreate reads the document type and DVC ID from the intent, checks the type and
 * its license, and asks the SDK for a session. The session reply supplies a URL to load and a
 * session ID, which is stored in BIDDocumentDataHolder and polled. The poll result ends the
 * screen: success stores the scanned data in BIDDocumentDataHolder and returns RESULT_OK, while
 * every failure, back press or cancel goes through errorIntent and returns RESULT_CANCELED with a
 * JSON error under K_DOCUMENT_SCAN_ERROR.
 */
package com.ixdevik.blockid.sdk.documentScanner;

import static com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG;
import static com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.DocumentScanner.INVALID_DOC_TYPE;
import static com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.License.MODULE_NOT_ENABLED;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.CustomErrors;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.DocumentScanner;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.ErrorResponse;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.R;
import com.ixdevik.blockid.sdk.license.Enrollments;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import app.callbacks.ActivityCallbackRouter;
import app.callbacks.ActivityEnrollmentCallback;

/**
 * The DocumentScannerActivity class handles scanning documents such as a driver license, passport, or ID card.
 *
 */
@Keep
public class DocumentScannerActivity extends AppCompatActivity {

  /**
   * The document scan error intent extra.
   */
  public static final String K_DOCUMENT_SCAN_ERROR = "K_DOCUMENT_SCAN_ERROR";

  /**
   * The document scan type intent extra.
   */
  public static final String K_DOCUMENT_SCAN_TYPE = "K_DOCUMENT_SCAN_TYPE";

  /**
   * The DVC ID intent extra.
   */
  public static final String K_DVC_ID = "K_DVC_ID";

  /**
   * Must be one of the DocumentScannerType values ("dl_object", "ppt_object", "idcard_object");
   * anything else, including null or empty, ends the screen with INVALID_DOC_TYPE.
   */
  private String mDocType;
  private ProgressBar mProgressBar;
  private AppCompatTextView mTxtPleaseWait;
  private String mDvcID;
  /**
   * Destroyed on both exits, in errorIntent and after a successful poll, before the activity
   * finishes.
   */
  private WebView mDocumentScannerWebView;
  /**
   * Hidden until a page finishes loading, so until then the progress bar and the please-wait text
   * show on their own.
   */
  private ConstraintLayout mWebViewLayout;

  @Override
  public void onBackPressed() {
    // super is not called, so back never simply closes the screen; it always returns a CANCELED
    // error result the caller can read.
    errorIntent(new ErrorResponse(DocumentScanner.CANCELED.getCode(),
        DocumentScanner.CANCELED.getMessage()));
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_document_scanner);
    initView();
    // Clears data left by an earlier scan so hasData stays false unless this scan's poll succeeds;
    // the stored session ID is not cleared and is only overwritten when a new session is created.
    BIDDocumentDataHolder.clearData();
    mDocType = getIntent().getStringExtra(K_DOCUMENT_SCAN_TYPE);
    mDvcID = getIntent().getStringExtra(K_DVC_ID);
    createDocumentSession();
  }

  /**
   * Creates a document session.
   *
   */
  private void createDocumentSession() {
    // The type check runs first because docLicenseValidation calls equals on the type and would
    // throw on null.
    if (!docTypeValidation(mDocType)) {
      errorIntent(new ErrorResponse(INVALID_DOC_TYPE.getCode(), INVALID_DOC_TYPE.getMessage()));
    } else if (!docLicenseValidation(mDocType)) {
      errorIntent(
          new ErrorResponse(MODULE_NOT_ENABLED.getCode(), MODULE_NOT_ENABLED.getMessage()));
    } else {
      BlockIDSDK.getInstance()
          .createDocumentSession(DocumentScannerActivity.this, mDocType, mDvcID, new ActivityCallbackRouter(this, 7));
    }
  }

  /**
   * Validates the license for the document type.
   *
   * @param type The document type.
   * @return The document license status.
   */
  private boolean docLicenseValidation(String type) {
    // Example: type "ppt_object" with ScanPP false fails the second check and returns false, which
    // gives MODULE_NOT_ENABLED.
    if (type.equals(DocumentScannerType.DL.getValue()) && !Enrollments.getInstance().getDigitalAssets()
        .ScanDL) {
      return false;
    }
    if (type.equals(DocumentScannerType.PPT.getValue()) && !Enrollments.getInstance().getDigitalAssets()
        .ScanPP) {
      return false;
    }
    // Any type other than IDCARD that reaches this line is already licensed, so it returns true;
    // IDCARD depends on ScanNationalID.
    return !type.equals(DocumentScannerType.IDCARD.getValue()) || Enrollments.getInstance().getDigitalAssets()
        .ScanNationalID;
  }

  /**
   * Validates the document type.
   *
   * @param type The document type.
   * @return The validation status.
   */
  private boolean docTypeValidation(String type) {
    if (TextUtils.isEmpty(type)) {
      return false;
    }
    return type.equals(DocumentScannerType.DL.getValue()) || type.equals(
        DocumentScannerType.PPT.getValue()) || type.equals(DocumentScannerType.IDCARD.getValue());
  }

  /**
   * Returns the error response to the caller and finishes the activity.
   *
   * @param errorResponse The error response object.
   */
  private void errorIntent(ErrorResponse errorResponse) {
    // UserAPI is initialized here because this path can run from onCreate, before polling has set
    // it up; it turns off what startDocumentSessionPolling turned on.
    UserAPI.initialize(DocumentScannerActivity.this);
    UserAPI.getInstance().setEnabled(false);
    if (mDocumentScannerWebView != null) {
      mDocumentScannerWebView.destroy();
    }
    Intent resultIntent = new Intent();
    resultIntent.putExtra(K_DOCUMENT_SCAN_ERROR,
        BIDUtil.objectToJSONString(errorResponse, true));
    // The error travels as a JSON string in the extra, so the caller parses K_DOCUMENT_SCAN_ERROR
    // rather than reading an object.
    setResult(RESULT_CANCELED, resultIntent);
    finish();
  }

  // Entry points used by the callback and click listener classes.
  public static void forwardPollResult(DocumentScannerActivity activity, boolean success, String data,
      ErrorResponse error) {
    activity.handlePollResult(success, data, error);
  }

  public static void forwardCancelClick(DocumentScannerActivity activity, View view) {
    activity.handleCancelClick(view);
  }

  public static void forwardSessionCreated(DocumentScannerActivity activity, boolean success, String data,
      ErrorResponse error) {
    activity.handleSessionCreated(success, data, error);
  }

  private void handleCancelClick(View v) {
    onBackPressed();
  }

  private void handlePollResult(boolean b, String data, ErrorResponse errorResponse) {
    // On failure the supplied error is returned unchanged. On success the data goes to
    // BIDDocumentDataHolder and RESULT_OK carries no intent, so the caller reads the scan through
    // BIDDocumentDataHolder.getData().
    if (!b) {
      errorIntent(errorResponse);
    } else {
      if (mDocumentScannerWebView != null) {
        mDocumentScannerWebView.destroy();
      }
      BIDDocumentDataHolder.setData(data);
      setResult(RESULT_OK);
      finish();
    }
  }

  private void handleSessionCreated(boolean success, String data, ErrorResponse error) {
    // A session that answers after cancel or back has closed the screen is not used.
    if (isFinishing()) {
      return;
    }
    if (!success) {
      mProgressBar.setVisibility(View.GONE);
      mTxtPleaseWait.setVisibility(View.GONE);
      errorIntent(error);
      return;
    }

    CreateDocSessionResponse sessionResponse = BIDUtil.JSONStringToObject(data, CreateDocSessionResponse.class);

    // A reply that parses but lacks a session ID or URL can be neither loaded nor polled, so it is
    // treated as a generic K_SOMETHING_WENT_WRONG failure.
    if (sessionResponse == null || TextUtils.isEmpty(sessionResponse.sessionId) || TextUtils.isEmpty(sessionResponse.url)) {
      mProgressBar.setVisibility(View.GONE);
      mTxtPleaseWait.setVisibility(View.GONE);
      errorIntent(new ErrorResponse(K_SOMETHING_WENT_WRONG.getCode(), K_SOMETHING_WENT_WRONG.getMessage()));
      return;
    }

    String url = sessionResponse.url;
    String sessionId = sessionResponse.sessionId;
    // Stored before polling starts, so the session ID is available through
    // BIDDocumentDataHolder.getSessionID() while the scan is in progress.
    BIDDocumentDataHolder.setSessonID(sessionId);
    // Polling starts before the page loads. The page only shows the scanner; the poll result is
    // what ends the screen with success.
    startDocumentSessionPolling(sessionId);
    initializeAndLoadWebView(url);
  }

  /**
   * Initializes the views.
   *
   */
  private void initView() {

    mWebViewLayout = findViewById(R.id.layout_document_scanner_webview);
    mWebViewLayout.setVisibility(View.GONE);
 
    AppCompatTextView mTxtDocumentScannerCancel = findViewById(R.id.txt_document_scanner_cancel);
    mTxtDocumentScannerCancel.setText(getString(R.string.label_cancel));

    // Type 0 makes ViewClickListener call forwardCancelClick, which ends in onBackPressed and a
    // CANCELED result.
    mTxtDocumentScannerCancel.setOnClickListener(new ViewClickListener(this, 0));

    mDocumentScannerWebView = findViewById(R.id.webview_document_scanner);
    mProgressBar = findViewById(R.id.progress_document_scanner);
    mProgressBar.setVisibility(View.VISIBLE);

    mTxtPleaseWait = findViewById(R.id.txt_document_scanner_please_wait);
    mTxtPleaseWait.setVisibility(View.VISIBLE);
  }

  /**
   * Initializes the WebView for document scanning.
   *
   * @param url The URL to load inside the WebView.
   */
  @SuppressLint("SetJavaScriptEnabled")
  private void initializeAndLoadWebView(String url) {
    // Lets the page start camera video without a tap; JavaScript and DOM storage are turned on for
    // the scanner page's scripts.
    mDocumentScannerWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
    mDocumentScannerWebView.getSettings().setJavaScriptEnabled(true);
    mDocumentScannerWebView.getSettings().setDomStorageEnabled(true);

    // Parsed once so that each permission request can be checked against the session URL's origin.
    final Uri sessionUri = Uri.parse(url);
    mDocumentScannerWebView.setWebChromeClient(new WebChromeClient() {
      @Override public void onPermissionRequest(PermissionRequest request) {
        // Only pages with the session URL's scheme, host and port get the resources they ask for,
        // such as the camera; any other origin is denied.
        if (isSameOrigin(request.getOrigin(), sessionUri)) {
          request.grant(request.getResources());
        } else {
          request.deny();
        }
      }

      @Override public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request); // Call base implementation
      }
    });

    mDocumentScannerWebView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after each page load. The first one reveals the WebView layout and hides the
        // progress views.
        mWebViewLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mTxtPleaseWait.setVisibility(View.GONE);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false keeps every navigation inside this WebView instead of passing it to
        // other apps.
        return false;
      }

      /**
       * Handles errors reported by the WebView.
       *
       * @param view      The WebView object.
       * @param request   The request parameters.
       * @param error     The error response.
       */
      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only the scanner page itself failing ends the scan; a failed icon, script or image of
        // it does not.
        if (!request.isForMainFrame()) {
          return;
        }
        mProgressBar.setVisibility(View.GONE);
        mTxtPleaseWait.setVisibility(View.GONE);
        ErrorResponse errRes;
        // -6 is WebViewClient.ERROR_CONNECT. It maps to the SDK connection error, and any other
        // code is passed through with its description.
        if (error.getErrorCode() == -6) {
           errRes = new ErrorResponse(CustomErrors.K_CONNECTION_ERROR.getCode(), CustomErrors.K_CONNECTION_ERROR.getMessage());
        } else {
           errRes = new ErrorResponse(error.getErrorCode(), String.valueOf(error.getDescription()));
        }
        errorIntent(errRes);
      }
    });
    mDocumentScannerWebView.loadUrl(url);
  }

  private static boolean isSameOrigin(Uri origin, Uri expected) {
    return origin != null && expected != null
        && origin.getScheme() != null && origin.getScheme().equalsIgnoreCase(expected.getScheme())
        && origin.getHost() != null && origin.getHost().equalsIgnoreCase(expected.getHost())
        && origin.getPort() == expected.getPort();
  }

  /**
   * Starts polling the document session.
   *
   * @param sessionID The session id to start listening to.
   */
  private void startDocumentSessionPolling(String sessionID) {
    UserAPI.initialize(DocumentScannerActivity.this);
    // Enabled here and disabled again in errorIntent.
    UserAPI.getInstance().setEnabled(true);
    BlockIDSDK.getInstance()
        .pollDocumentSession(DocumentScannerActivity.this, sessionID,mDvcID, new ActivityEnrollmentCallback(this, 4));
  }

  @Keep
  public static class CreateDocSessionResponse {
    public String url;
    public String sessionId;

    private CreateDocSessionResponse() {}
  }
}
