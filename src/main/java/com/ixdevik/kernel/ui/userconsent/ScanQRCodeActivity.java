/*
 * Scans a QR code with the camera, or takes a link passed in the intent, and sends its content to
 * the matching screen or back to the caller as a result. onStart either processes the intent's
 * link once or, once the camera permission is held, starts a QRScannerHelper whose results arrive
 * in onQRScanResultResponse. handleScannedCode tries its formats in a fixed order: credential
 * JSON, credential download URL, verify link, acr link, session URL, and finally Base64-encoded
 * auth request JSON. Acr links from configured hosts go through CheckAdVerificationStatus, whose
 * answer comes back in onValidated to pick the next screen or an error dialog. magicLinkData and
 * the progress bar's visibility carry state between these steps.
 */
package com.ixdevik.kernel.ui.userconsent;

import app.capture.ConsentScreenTask;

import theme.ThemeApplier;

import android.Manifest;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import app.account.MultiTaskCallback;
import app.callbacks.CallbackDispatcher2;
import app.callbacks.MultiCallbackHandler;
import app.consent.ScanQrDismissListener;
import app.dialogs.ActivityDismissListener;
import app.dialogs.DeepLinkDismissListener;
import app.dialogs.DismissNavigationListener;
import app.push.BaseActivity;

import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.cameramodule.BIDScannerView;
import com.ixdevik.blockid.sdk.cameramodule.QRCodeScanner.QRScannerHelper;
import com.ixdevik.blockid.sdk.cameramodule.camera.qrCodeModule.IOnQRScanResponseListener;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.apis.GetSessionAuthRequestApi;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.ACRActivity;
import com.ixdevik.kernel.ui.acr.DeepLinkActivity;
import com.ixdevik.kernel.ui.addaccount.AuthRequestModel;
import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.ActionDismissListener;
import com.ixdevik.kernel.ui.applicationhome.subviews.DismissCallbackListener;
import com.ixdevik.kernel.ui.email.EmailEnrollmentActivity;
import com.ixdevik.kernel.ui.simbindingworkflow.SimSelectionActivity;
import com.ixdevik.kernel.ui.verifiedcredentials.AddVCActivity;
import com.ixdevik.kernel.ui.verifyaccount.AccountVerificationActivity;
import com.ixdevik.kernel.ui.verifyaccount.CheckAdVerificationStatus;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.PermissionUtils;
import com.ixdevik.kernel.utils.SharedPrefsHelper;

import http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import resources.ResourceHelper;
import branding.BrandingConfig;

import com.ixdevik.kernel.ui.applicationhome.subviews.DismissActionListener;
import navigation.BackClickListener;
import network.HttpRequest;
import listeners.ResponseListener;
import queue.RequestQueue;

public class ScanQRCodeActivity extends BaseActivity implements IOnQRScanResponseListener, CheckAdVerificationStatus.ValidationCallback
{
    public static final int NO_TAG = 0;
    public RelativeLayout scannerOverlay;
    public BIDScannerView scannerView;
    /**
     * The same array is used to check, request and evaluate the camera permission, so changing it
     * affects all three.
     */
    public final String[] cameraPermissions = { Manifest.permission.CAMERA };
    public AppCompatTextView titleText, pleaseWaitText, errorText;
    public ProgressBar progressBar;
    public QRScannerHelper qrScannerHelper;
    public LinearLayout scannerContainer;
    /**
     * Set only when an acr link from a configured host is sent for verification; onValidated
     * forwards it to the next screen and shows a generic error when it is null.
     */
    public String magicLinkData;
    /**
     * onStart runs again each time the activity returns to the foreground, so this flag makes the
     * intent's link be processed only once per instance.
     */
    private boolean magicLinkHandled;

    /**
     * Used by onValidated to launch AccountVerificationActivity while this activity stays alive;
     * the result is handed to the MultiCallbackHandler bound to this activity.
     */
    public final ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MultiCallbackHandler(this, 17));

    public final void openHome()
    {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // finishAffinity closes this task's activities so back from home does not return to the
        // scanner.
        finishAffinity();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_qrcode_activity);
        scannerContainer = findViewById(R.id.scanner_view);
        scannerView = findViewById(R.id.bid_scanner_view);
        scannerOverlay = findViewById(R.id.scanner_overlay);
        scannerView.setScannerWidthMargin(50, scannerOverlay);
        // Without the permission the scanner views keep their layout visibility until
        // onRequestPermissionsResult reports a grant.
        if (PermissionUtils.hasPermissions(cameraPermissions, ScanQRCodeActivity.this))
        {
            scannerView.setVisibility(View.VISIBLE);
            scannerOverlay.setVisibility(View.VISIBLE);
        }

        ConstraintLayout constraintLayout = findViewById(R.id.constraint_login_qrcode_scan_parent);
        // Branding colors are strings; Color.parseColor throws IllegalArgumentException if one is
        // not a valid color.
        constraintLayout.setBackgroundColor(Color.parseColor(BrandingConfig.INSTANCE.colors.getSecondary4()));

        titleText = findViewById(R.id.txt_header);
        titleText.setText(getString(R.string.label_scan_qr_code));
        ThemeApplier.applyTheme(BrandingConfig.INSTANCE.colors, titleText);
        titleText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.INSTANCE.fonts.getBold()));

        pleaseWaitText = findViewById(R.id.txt_please_wait);
        ThemeApplier.applyTheme(BrandingConfig.INSTANCE.colors, pleaseWaitText);
        pleaseWaitText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.INSTANCE.fonts.getRegular()));

        progressBar = findViewById(R.id.progress_bar_register);
        ColorStateList list = ColorStateList.valueOf(Color.parseColor(BrandingConfig.INSTANCE.colors.getPrimary1()));
        progressBar.setIndeterminateTintList(list);

        errorText = findViewById(R.id.txt_qr_error);
        errorText.setTextColor(Color.parseColor(BrandingConfig.INSTANCE.colors.getMisc2()));
        errorText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.INSTANCE.fonts.getRegular()));
        AppCompatImageView btnBack = findViewById(R.id.img_back);
        btnBack.setOnClickListener(new BackClickListener(this, 1));
    }

    /**
     * Callback of CheckAdVerificationStatus.verifyLink, started from handleScannedCode for acr
     * links; the spinner is hidden first because every branch ends in a new screen or a dialog.
     */
    @Override
    public final void onValidated(CheckAdVerificationStatus.AdValidationStatus status)
    {
        progressBar.setVisibility(View.INVISIBLE);
        pleaseWaitText.setVisibility(View.INVISIBLE);

        // The SIM selection check runs before the error check, so a status with getPhone() true
        // and a non-null SMS service number goes to SIM selection even if it also carries an
        // error.
        if (status.getPhone() && status.getSmsServiceNumber() != null)
        {
            // Navigate to SIM selection if required
            Intent intent = new Intent(this, SimSelectionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("K_PHONE_NUMBER_REQUIRED", status.getPhone());
            intent.putExtra("K_SMS_SERVICE_NUMBER", status.getSmsServiceNumber());
            // This branch reads getAcrPublicKeyResponse() without a null check, so it relies on
            // the response being present; the tenant is sent as JSON built from its tag, community
            // and api.
            intent.putExtra("K_BID_TENANT", new Gson().toJson(new BIDTenant(status.getAcrPublicKeyResponse().getTag(), status.getAcrPublicKeyResponse().getCommunity(), status.getAcrPublicKeyResponse().getApi())));
            intent.putExtra("K_MAGIC_LINK_DATA", magicLinkData);
            intent.putExtra("code", status.getAcrPublicKeyResponse().getCode());
            intent.putExtra("K_AD_USER_ID", status.getUserID());
            intent.putExtra("K_IS_AS_VALIDATION_REQUIRED", status.getStatus());
            intent.putExtra("K_AD_VALIDATION_STATUS", BIDUtil.objectToJSONString(status, true));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finishAffinity();
        }
        else
        {
            if (status.getError() != null)
            {
                // Handle error case and display dialog
                ErrorDialog errorDialog = new ErrorDialog(this);

                // One listener serves every error dialog below, so all error codes are dismissed
                // the same way.
                DismissNavigationListener dismissNavigationListener = new DismissNavigationListener(this, errorDialog, 3);

                String title = null;
                String message = null;
                // Codes map as follows: 410 shows invalid link, 429 shows already redeemed, 1000
                // shows the server message with no title, the SDK connection error shows the
                // offline dialog, and anything else shows a generic title with the server message.
                if (status.getError().getCode() == 410)
                {
                    title = getString(R.string.label_error);
                    message = getString(R.string.label_invalid_link);
                }
                else if (status.getError().getCode() == 429)
                {
                    title = getString(R.string.label_error);
                    message = getString(R.string.code_already_redeemed);
                }
                else if (status.getError().getCode() == 1000)
                {
                    message = status.getError().getMessage();
                }
                else if (status.getError().getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode())
                {

                    errorDialog.showError(ResourceHelper.getDrawable(this, R.drawable.error_exclamation_icon), getString(R.string.label_your_are_offline), getString(R.string.label_please_check_your_internet_connection), dismissNavigationListener);
                    // The offline dialog has no button, so this returns before the shared
                    // showErrorWithButton call.
                    return;
                }
                else
                {
                    title = getString(R.string.label_error);
                    message = status.getError().getMessage();
                }

                errorDialog.showErrorWithButton(null, title, message, getString(R.string.label_ok), dismissNavigationListener);
            }
            else
            {
                // Without the stored link or the key response the extras below cannot be built, so
                // only a generic error is shown.
                if (magicLinkData == null || status.getAcrPublicKeyResponse() == null)
                {
                    // shwed error dialog when error accure
                    ErrorDialog errorDialog = new ErrorDialog(this);
                    errorDialog.showError(null, getString(R.string.label_error), getString(R.string.label_something_went_wrong), new ActivityDismissListener(this, errorDialog, 8));
                }
                else
                {
                    Intent intent;
                    // getStatus() true keeps this activity alive and waits for a result from
                    // AccountVerificationActivity; false moves to ACRActivity and clears the task.
                    if (status.getStatus())
                    {
                        intent = new Intent(this, AccountVerificationActivity.class);
                        intent.putExtra("K_BID_TENANT", new Gson().toJson(new BIDTenant(status.getAcrPublicKeyResponse().getTag(), status.getAcrPublicKeyResponse().getCommunity(), status.getAcrPublicKeyResponse().getApi())));
                        intent.putExtra("K_MAGIC_LINK_DATA", magicLinkData);
                        intent.putExtra("code", status.getAcrPublicKeyResponse().getCode());
                        intent.putExtra("K_AD_USER_ID", status.getUserID());
                        intent.putExtra("K_AUTH_TYPE", status.getAuthType());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        permissionLauncher.launch(intent);
                    }
                    else
                    {
                        intent = new Intent(this, ACRActivity.class);
                        intent.putExtra("K_BID_TENANT", new Gson().toJson(new BIDTenant(status.getAcrPublicKeyResponse().getTag(), status.getAcrPublicKeyResponse().getCommunity(), status.getAcrPublicKeyResponse().getApi())));
                        intent.putExtra("K_MAGIC_LINK_DATA", magicLinkData);
                        intent.putExtra("K_IS_FROM_LOGIN", true);
                        intent.putExtra("code", status.getAcrPublicKeyResponse().getCode());
                        intent.putExtra("K_AD_USER_ID", status.getUserID());
                        intent.putExtra("K_AUTH_TYPE", status.getAuthType());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finishAffinity();
                    }
                    // Turns off the transition animation for both branches.
                    overridePendingTransition(0, 0);
                }
            }
        }
    }

    @Override
    public final void onBackPressed()
    {
        // Stops the scanner, sets the same hide flag used after a scan, and returns
        // RESULT_CANCELED to the caller.
        super.onBackPressed();
        if (qrScannerHelper != null)
        {
            qrScannerHelper.stopQRScanning();
        }

        SharedPrefsHelper.instance.putBoolean("PREFS_KEY_HIDE_QR_SCREEN", true);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        // Deep-link data in the intent takes precedence over the camera. The static pending deep
        // link is cleared once its data has been taken from the intent. The link is processed
        // only on the first start.
        if (getIntent().hasExtra("K_MAGIC_LINK_DATA") && getIntent().getStringExtra("K_MAGIC_LINK_DATA") != null)
        {
            if (magicLinkHandled)
            {
                return;
            }
            magicLinkHandled = true;
            DeepLinkActivity.deepLinkUrl = null;
            String data = getIntent().getStringExtra("K_MAGIC_LINK_DATA");
            processMagicLink(data);

        }
        else
        {
            if (!PermissionUtils.hasPermissions(cameraPermissions, ScanQRCodeActivity.this))
            {
                // Request code 1008 is passed back into onRequestPermissionsResult, which gives it
                // to PermissionUtils along with the grant results.
                requestPermissions(cameraPermissions, 1008);
            }
            else if (progressBar.getVisibility() != View.VISIBLE)
            {
                scannerView.setVisibility(View.VISIBLE);
                scannerOverlay.setVisibility(View.VISIBLE);
                // A new helper is created on every qualifying start and replaces any earlier one.
                qrScannerHelper = new QRScannerHelper(ScanQRCodeActivity.this, ScanQRCodeActivity.this, scannerView);
                qrScannerHelper.startQRScanning();
            }
        }
    }

    /**
     * Shows the unauthorized dialog only when all three hold: no link is stored, branding makes
     * the magic link mandatory, and x0_2.g() returns null.
     */
    public final void showMagicLinkRequired()
    {

        if (magicLinkData == null && BrandingConfig.INSTANCE.appConstants.isMagicLinkMandatory() && x0_2.g() == null)
        {
            ErrorDialog errorErrorDialog = new ErrorDialog(this);
            errorErrorDialog.showErrorWithButton(null, getString(R.string.label_error_unauthorized), getString(R.string.label_contact_your_administrator), getString(R.string.label_ok), new DismissActionListener(this, errorErrorDialog, 3));
        }
    }

    public final void handleScannedCode(String scannedData)
    {
        // The camera views are hidden first so whatever follows, a dialog or a spinner, is shown
        // without the preview.
        scannerView.setVisibility(View.INVISIBLE);
        scannerOverlay.setVisibility(View.INVISIBLE);
        scannerContainer.setVisibility(View.INVISIBLE);

        SharedPrefsHelper.instance.putBoolean("PREFS_KEY_HIDE_QR_SCREEN", true);

        ErrorDialog errorDialog = new ErrorDialog(this);

        // In credential mode only a credential download URL or credential JSON is accepted; JSON
        // with a "vc" key falls through to the general check below, which opens AddVCActivity.
        if (getIntent().getBooleanExtra("K_IS_FROM_VC", false))
        {
            if (scannedData.contains("vendor.example/vcs/vc/") && scannedData.endsWith("/download"))
            {
                fetchVc(scannedData);
                return;
            }
            else
            {
                boolean isVc = isVerifiableCredentialJson(scannedData);
                if (!isVc)
                {
                    showUnsupportedQrError();
                    return;
                }
            }
        }

        // For example {"vc":{...}} opens the add-credential screen, while {"id":1} or plain text
        // goes on to the URL checks.
        boolean isVc = isVerifiableCredentialJson(scannedData);
        if (isVc)
        {
            openAddVc(scannedData);
            return;
        }

        // Both conditions must hold: the credential path fragment anywhere in the text and
        // "/download" at its very end.
        if (scannedData.contains("vendor.example/vcs/vc/") && scannedData.endsWith("/download"))
        {
            fetchVc(scannedData);
            return;
        }

        // Verify links are checked before acr links, so an https URL containing both "/verify" and
        // "/acr" goes to email enrollment.
        if (scannedData.startsWith("https://") && scannedData.contains("/verify"))
        {
            Intent intent = new Intent(this, EmailEnrollmentActivity.class);
            intent.putExtra("K_MAGIC_LINK_DATA", scannedData);
            startActivity(intent);
            animateForward();
        }
        else if (scannedData.startsWith("https://") && scannedData.contains("/acr"))
        {

            // An acr link without a "?code=" query is rejected with the invalid-link dialog.
            if (scannedData.contains("?code="))
            {
                // only links from the configured hosts are verified in the app, others open externally
                if (isConfiguredHost(scannedData))
                {

                    progressBar.setVisibility(View.VISIBLE);
                    pleaseWaitText.setVisibility(View.VISIBLE);

                    // Stored before verifyLink so onValidated can pass it on to the next screen.
                    magicLinkData = scannedData;

                    // init must run before instance is used, since verifyLink is called on the
                    // instance it sets up.
                    CheckAdVerificationStatus.init(this);
                    CheckAdVerificationStatus.instance.verifyLink(scannedData, this);

                }
                else
                {
                    // Acr links from hosts not on the configured list are handed to an external
                    // viewer, and this screen ends as cancelled.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scannedData));
                    startActivity(intent);
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
            else
            {
                // show invalid link dialog
                errorDialog.showErrorWithButton(null, null, getString(R.string.label_invalid_link), getString(R.string.label_ok), new DeepLinkDismissListener(this, 2));
            }

        }
        else
        {

            // Any exception from the session request, the Base64 decoding, the JSON parsing or
            // returnAuthRequest ends in the catch below and shows the unsupported-code dialog.
            try
            {

                progressBar.setVisibility(View.VISIBLE);
                pleaseWaitText.setVisibility(View.VISIBLE);

                if (scannedData.startsWith("https://") && scannedData.contains("/sessions/session/"))
                {

                    String[] sessionSplitUrl = scannedData.split("/session/");
                    String sessionUrl = sessionSplitUrl[0];

                    if (BlockIDSDK.getInstance().isTrustedSessionSource(sessionUrl))
                    {
                        GetSessionAuthRequestApi.getInstance();
                        // The callback gets the scanned URL and the dialog so it can report a
                        // failed session request.
                        GetSessionAuthRequestApi.instance.requestAuthSession(scannedData, new MultiTaskCallback(this, scannedData, errorDialog));
                    }
                    else
                    {
                        progressBar.setVisibility(View.GONE);

                        errorDialog.showError(ResourceHelper.getDrawable(this, R.drawable.not_supported_qr_symbol_icon), getString(R.string.label_unsupported_qr_code), getString(R.string.label_please_contact_customer_support_team), new ScanQrDismissListener(this));
                    }
                }
                else
                {
                    // convert base64string into normal string
                    byte[] imageBytes = Base64.decode(scannedData, Base64.NO_WRAP);
                    // Bytes that are not valid Base64 make decode throw IllegalArgumentException,
                    // and text that is not JSON makes Gson throw; both reach the catch.
                    String url = new String(imageBytes);

                    returnAuthRequest(new Gson().fromJson(url, AuthRequestModel.class));
                }
            }
            catch (Exception e)
            {
                progressBar.setVisibility(View.GONE);
                showUnsupportedQrError();
            }
        }
    }

    /**
     * Links containing the short-link prefix are first fetched over HTTP and the URL from the
     * response's request goes to handleScannedCode; other links go there directly.
     */
    public final void processMagicLink(String magicLink)
    {
        // short links are resolved first and the resulting url is handled
        if (magicLink.contains("https://tny"))
        {
            HttpRequest.RequestBuilder builder = new HttpRequest.RequestBuilder<>(magicLink);

            HttpRequest httpRequest = new HttpRequest<>(builder);
            // Allows one retry before onError runs.
            httpRequest.retries = 1;
            httpRequest.listener = new ResponseListener()
            {
                @Override
                public void onSuccess(HttpResponse response)
                {
                    String magicLinking = String.valueOf(response.request.url);
                    handleScannedCode(magicLinking);
                }

                @Override
                public void onError()
                {
                    // On failure the camera views are hidden and the pending deep link cleared
                    // before the offline dialog is shown.
                    scannerView.setVisibility(View.INVISIBLE);
                    scannerOverlay.setVisibility(View.INVISIBLE);
                    scannerContainer.setVisibility(View.INVISIBLE);
                    DeepLinkActivity.deepLinkUrl = null;

                    ErrorDialog errorDialog = new ErrorDialog(ScanQRCodeActivity.this);
                    errorDialog.showError(ResourceHelper.getDrawable(ScanQRCodeActivity.this, R.drawable.error_exclamation_icon), getString(R.string.label_your_are_offline), getString(R.string.label_please_check_your_internet_connection), new ActionDismissListener(ScanQRCodeActivity.this, errorDialog, 5));
                }
            };

            RequestQueue.getInstance().execute(httpRequest);
        }
        else
        {
            handleScannedCode(magicLink);
        }

    }

    @Override
    public final void onQRScanResultResponse(String scannedData)
    {
        // The scanner is stopped first so no second result arrives while this one is handled;
        // runOnUiThread runs the task at once if already on the UI thread, else posts it there.
        qrScannerHelper.stopQRScanning();
        runOnUiThread(new ConsentScreenTask(this, scannedData, 6));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A scanner is created and started only when PermissionUtils.handlePermissionResults
        // returns true for this request.
        if (PermissionUtils.handlePermissionResults(requestCode, grantResults, cameraPermissions, ScanQRCodeActivity.this))
        {
            qrScannerHelper = new QRScannerHelper(ScanQRCodeActivity.this, ScanQRCodeActivity.this, scannerView);
            qrScannerHelper.startQRScanning();
            scannerView.setVisibility(View.VISIBLE);
            scannerOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when the text parses as a JSON object with a top-level "vc" key; arrays and plain
     * text throw JSONException and give false.
     */
    public final boolean isVerifiableCredentialJson(String qrContent)
    {
        try
        {
            JSONObject json = new JSONObject(qrContent);
            return json.has("vc");
        }
        catch (JSONException e)
        {
            return false;
        }
    }

    public final void openAddVc(String vcData)
    {
        Intent intent = new Intent(this, AddVCActivity.class);
        intent.putExtra("K_VC_DATA", vcData);
        startActivity(intent);
        animateForward();
        // Finishing here means back from AddVCActivity does not return to the scanner.
        finish();
    }

    public final void returnAuthRequest(AuthRequestModel authRequestModel)
    {
        // Scopes are lower-cased before "windows" is replaced, so "Windows,DL" becomes
        // "scep_creds,dl"; null scopes throw, which handleScannedCode catches.
        String str = authRequestModel.scopes.toLowerCase(Locale.ROOT);
        str = str.replace("windows", "scep_creds");
        authRequestModel.scopes = str;
        Intent intent = new Intent();
        intent.putExtra("authRequestModel", new Gson().toJson(authRequestModel));
        // The caller receives the edited model as JSON under "authRequestModel" with RESULT_OK.
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void fetchVc(String vcUrl)
    {
        progressBar.setVisibility(View.VISIBLE);
        pleaseWaitText.setVisibility(View.VISIBLE);
        // When the URL has a download_uri query parameter, its value replaces the URL; otherwise
        // the scanned URL is fetched as it is.
        if (vcUrl.contains("download_uri"))
        {
            Uri uri = Uri.parse(vcUrl);
            if (uri != null && uri.getQueryParameter("download_uri") != null)
            {
                vcUrl = uri.getQueryParameter("download_uri");
            }
        }

        // The credential download result is handled by the CallbackDispatcher2 bound to this
        // activity.
        BlockIDSDK.getInstance().getVC(vcUrl, new CallbackDispatcher2(this, 8));
    }

    public final void showUnsupportedQrError()
    {
        ErrorDialog errorDialog = new ErrorDialog(this);
        errorDialog.showErrorWithButton(ResourceHelper.getDrawable(this, R.drawable.not_supported_qr_symbol_icon), getString(R.string.label_unsupported_qr_code), getString(R.string.label_please_contact_customer_support_team), getString(R.string.label_ok), new DismissCallbackListener(this, 1));
    }

    private boolean isConfiguredHost(String url)
    {
        // Returns false for URLs without a host; otherwise the host is matched case-insensitively
        // against the 32 host string resources.
        String host = Uri.parse(url).getHost();
        if (host == null)
        {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        int[] hostIds = { R.string.host1, R.string.host2, R.string.host3, R.string.host4, R.string.host5, R.string.host6, R.string.host7, R.string.host8, R.string.host9, R.string.host10, R.string.host11, R.string.host12, R.string.host13, R.string.host14, R.string.host15, R.string.host16, R.string.host17, R.string.host18, R.string.host19, R.string.host20, R.string.host21, R.string.host22, R.string.host23, R.string.host24, R.string.host25, R.string.host26, R.string.host27, R.string.host28, R.string.host29, R.string.host30, R.string.host31, R.string.host32 };
        for (int id : hostIds)
        {
            String configured = getString(id).trim().toLowerCase(Locale.ROOT);
            // Blank resources are skipped; a match is the exact host or a subdomain, so with
            // "a.com" configured "login.a.com" matches but "evila.com" does not, since it lacks
            // the leading dot.
            if (!configured.isEmpty() && (host.equals(configured) || host.endsWith("." + configured)))
            {
                return true;
            }
        }
        return false;
    }
}
