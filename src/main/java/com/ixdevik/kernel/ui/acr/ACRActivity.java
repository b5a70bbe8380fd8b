/*
 * Handles an incoming link by taking the device location, getting a server public key, and opening
 * the link in a WebView with an encrypted, Base64-encoded payload appended. onCreate reads the
 * link and the return flag from the intent, then either requests permissions or goes straight to
 * onLocationReady. onLocationReady, the permission callback and onActivityResult can each lead to
 * processLink, which gets the key from cache or over HTTP and passes it to sendEventData. A key
 * fetch error sets errorOccurred, so onStop leaves the screen. The error, back and home paths all
 * clear the shared DeepLinkActivity.deepLinkUrl.
 */
package com.ixdevik.kernel.ui.acr;

import android.app.Activity;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.x0_2;

import app.util.CodecUtils;

import app.callbacks.DocuVerifyCallback;

import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.ServerPublicKeys;
import com.ixdevik.blockid.sdk.BIDAPIs.publicip.IPProvider;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.cacheManager.BIDCacheManager;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.model.ACRDataRequestModel;
import com.ixdevik.kernel.ui.acr.model.ACRPublicKeyResponse;
import com.ixdevik.kernel.ui.acr.model.ACRRequestModel;
import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.utils.Accounts;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.LocationService;
import com.ixdevik.kernel.utils.PermissionUtils;
import com.ixdevik.kernel.utils.SuccessDialog;

import eventlog.EventLogger;

import resources.ResourceHelper;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import strings.StringLookup;

import network.HttpRequest;
import network.HttpRequest.RequestBuilder;

import errors.ApiError;

import listener.HttpCallback;

import branding.BrandingConfig;

public class ACRActivity extends AppCompatActivity {
    /**
     * Permissions requested in onCreate with request code 1041; the static block sets its single
     * entry.
     */
    public static final String[] requiredPermissions;
    public WebView webView;
    public ProgressBar progressBar;
    public AppCompatTextView pleaseWaitText;
    /**
     * url comes from an intent extra and is parsed in processLink; publicKey is the server key set
     * in sendEventData and used for both encryption passes there.
     */
    public String url, ial, publicKey;
    /**
     * Stay 0.0 when no location reading is taken, for example after permissions are denied, and
     * are then sent as the strings "0.0".
     */
    public double latitude = 0.0, longitude = 0.0;
    /**
     * errorOccurred makes onStop leave the screen; returnToHome decides in exitActivity between
     * opening HomeActivity and just finishing.
     */
    public boolean errorOccurred, returnToHome;
    /**
     * Non-null only until a reading is used or processLink starts; onLocationReady treats null as
     * done, so later calls to it do nothing.
     */
    public LocationService locationTracker;

    static {
        // Only the last lookup's result is kept, as the single entry of requiredPermissions; the
        // other results are discarded.
        StringLookup.get(-146178290861675L);
        StringLookup.get(-146143931123307L);
        StringLookup.get(-146126751254123L);
        StringLookup.get(-145804628706923L);
        StringLookup.get(-145757384066667L);
        requiredPermissions = new String[]{StringLookup.get(-145723024328299L)};
    }

    @Override
    public final void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        // Both bars take the branding color; the flags below request dark bar icons, and the
        // navigation bar flag needs API 26, so older versions set only the status bar flag.
        getWindow().setNavigationBarColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
        getWindow().setStatusBarColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        else
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_acr);
        // Both extras are optional; without them returnToHome stays false and url stays null.
        if (getIntent().hasExtra(StringLookup.get(-143098799310443L)))
            returnToHome = getIntent().getBooleanExtra(StringLookup.get(-143854713554539L), false);
        if (getIntent().hasExtra(StringLookup.get(-143785994077803L)))
            url = getIntent().getStringExtra(StringLookup.get(-144000742442603L));
        BlockIDSDK.getInstance().getIAL(new DocuVerifyCallback(this, 12));
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.instance.colors.getPrimary1())));
        pleaseWaitText = findViewById(R.id.txt_please_wait);
        // Shown while the location, key lookup and encryption steps run.
        progressBar.setVisibility(View.VISIBLE);
        pleaseWaitText.setVisibility(View.VISIBLE);
        locationTracker = new LocationService(this);
        // With permissions already held the flow starts at once; otherwise
        // onRequestPermissionsResult continues it, with or without a location reading.
        if (!PermissionUtils.hasPermissions(requiredPermissions, this))
            requestPermissions(requiredPermissions, 1041);
        else
            onLocationReady();
    }

    /**
     * The link's query parameter is Base64-decoded into JSON for an ACRPublicKeyResponse. The key
     * URL is the text of url before the first split match plus two fixed suffixes. A cached key
     * skips the network; otherwise the fetched key is cached for one day
     * (TimeUnit.DAYS.toMillis(1) = 86,400,000 ms) before sendEventData runs.
     */
    public final void processLink() {
        // Stops updates whichever path led here, including the denied-permission and
        // canceled-result paths where no reading was taken.
        if (locationTracker != null) {
            locationTracker.stopLocationUpdates();
            locationTracker = null;
        }
        try {
            Uri uri = Uri.parse(url);
            String key = uri.getQueryParameter(StringLookup.get(-144284210284139L));
            String code = new String(Base64.decode(key, Base64.DEFAULT));
            // An empty decoded value counts as a bad link: the event is logged, and dismissing the
            // dialog calls exitActivity through ACRDismissListener type 0.
            if (TextUtils.isEmpty(code)) {
                EventLogger.getInstance(ACRActivity.this).logEvent(StringLookup.get(-144305685120619L), StringLookup.get(-144236965643883L));
                ErrorDialog dialog = new ErrorDialog(ACRActivity.this);
                dialog.showErrorWithButton(null, null, getString(R.string.label_invalid_link), getString(R.string.label_ok), new ACRDismissListener(ACRActivity.this, 0));
                return;
            }
            ACRPublicKeyResponse response = BIDUtil.JSONStringToObject(code, ACRPublicKeyResponse.class);
            String[] urlSplit = url.split(StringLookup.get(-144932750345835L));
            String sessionId = getIntent().getStringExtra(StringLookup.get(-144954225182315L));
            String phoneID = getIntent().getStringExtra(StringLookup.get(-144868325836395L));
            String keyUrl = urlSplit[0] + StringLookup.get(-145126023874155L) + StringLookup.get(-145078779233899L);
            BIDCacheManager instance = BIDCacheManager.getInstance();
            String cachedResponse = instance.get(keyUrl);
            // Goes on to the network when the cache entry is missing, empty or does not parse.
            if (!TextUtils.isEmpty(cachedResponse)) {
                ServerPublicKeys publicKeyResponse = BIDUtil.JSONStringToObject(cachedResponse, ServerPublicKeys.class);
                if (publicKeyResponse != null) {
                    sendEventData(publicKeyResponse, phoneID, response, sessionId);
                    return;
                }
            }
            RequestBuilder<ServerPublicKeys> publicKeyRequestBuilder = new RequestBuilder<>(keyUrl);
            HttpRequest<ServerPublicKeys> publicKeyRequest = new HttpRequest<>(publicKeyRequestBuilder);
            HttpCallback<ServerPublicKeys> callback = new HttpCallback<ServerPublicKeys>() {
                @Override
                public void onResponse(ServerPublicKeys publicKeyResponse) {
                    // Caches the key as JSON with a one-day lifetime, so later links with the same
                    // key URL skip the request.
                    instance.put(keyUrl, BIDUtil.objectToJSONString(publicKeyResponse, true), TimeUnit.DAYS.toMillis(1));
                    sendEventData(publicKeyResponse, phoneID, response, sessionId);
                }

                @Override
                public void onError(ApiError error) {
                    // errorOccurred makes onStop leave the screen the next time the activity
                    // stops.
                    errorOccurred = true;
                    DeepLinkActivity.deepLinkUrl = null;
                    // A connection error gets a drawable and the offline texts; any other error
                    // shows its own message.
                    if (error.errorCode == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode())
                        showErrorDialog(ResourceHelper.getDrawable(ACRActivity.this, 2131230977), getString(R.string.label_your_are_offline), getString(R.string.label_please_check_your_internet_connection));
                    else
                        showErrorDialog(null, getString(R.string.label_error), error.getMessage());
                }
            };
            publicKeyRequest.getAsObject(ServerPublicKeys.class, callback);
        } catch (Exception e) {
            ErrorDialog dialog = new ErrorDialog(ACRActivity.this);
            dialog.showErrorWithButton(null, null, getString(R.string.label_invalid_link), getString(R.string.label_ok), new ACRDismissListener(ACRActivity.this, 0));
        }
    }

    /**
     * Builds the payload in layers. EventData is serialized and encrypted with the server key,
     * then placed in an ACRDataRequestModel with the link's code, and that model is serialized and
     * encrypted again with the same key. The result is wrapped with the device's own public key in
     * an ACRRequestModel, turned into JSON, UTF-8 bytes and Base64, and appended to url after a
     * fixed separator.
     */
    public final void sendEventData(ServerPublicKeys response, String phoneID, ACRPublicKeyResponse encryptedData, String sessionId) {
        publicKey = response.getPublicKey();
        onLocationReady();
        EventData data = new EventData(StringLookup.get(-145061599364715L), getApplicationContext().getPackageName(),
                getString(R.string.app_name), BlockIDSDK.getInstance().getDID(), BlockIDSDK.getInstance().getPublicKey(),
                ial, String.valueOf(latitude), String.valueOf(longitude), phoneID, StringLookup.get(-144602037864043L),
                String.valueOf(Build.VERSION.SDK_INT), Build.MANUFACTURER, Build.MODEL);
        // Inner layer; it travels inside the request model below, so it must be encrypted first.
        String encryptedEventData = BlockIDSDK.getInstance().encryptString(BIDUtil.objectToJSONString(data, true), publicKey);
        ACRDataRequestModel requestModel = new ACRDataRequestModel(BlockIDSDK.getInstance().getDID(), StringLookup.get(-144842556032619L),
                encryptedData.getCode(), StringLookup.get(-144735181850219L), ial, CodecUtils.getPushId(), CodecUtils.getPushProvider(),
                encryptedEventData, sessionId);
        String acrData = BlockIDSDK.getInstance().encryptString(BIDUtil.objectToJSONString(requestModel, true), publicKey);
        ACRRequestModel acrRequestModel = new ACRRequestModel(acrData, BlockIDSDK.getInstance().getPublicKey());
        String encodedData = Base64.encodeToString(BIDUtil.objectToJSONString(acrRequestModel, true).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        // The client and JavaScript are set before loadUrl so they apply to this first load.
        webView.setWebViewClient(new ACRWebViewClient(this));
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(url + StringLookup.get(-145525455832683L) + encodedData);
    }

    /**
     * Leaves the screen as the returnToHome extra asked; used by dialog dismissals, the success
     * timer and onStop after errors.
     */
    public final void exitActivity() {
        if (returnToHome)
            goToHome();
        else
            finish();
    }

    /**
     * Clears the shared deep link so it is not handled again, then opens HomeActivity without
     * animation. finishAffinity then closes this activity and those below it in the task that
     * share its affinity.
     */
    public final void goToHome() {
        DeepLinkActivity.deepLinkUrl = null;
        Intent homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(homeIntent);
        overridePendingTransition(0, 0);
        finishAffinity();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled result for request code 1 goes on without a reading, so latitude and
        // longitude stay 0.0.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED)
            processLink();
    }
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Denial does not stop the flow; processLink runs without a reading.
        if (PermissionUtils.allGranted(grantResults))
            onLocationReady();
        else
            processLink();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Checks again on each start, so coming back with both permissions granted retries the
        // reading; once the tracker is null this does nothing.
        if (checkSelfPermission(StringLookup.get(-143597015516779L)) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(StringLookup.get(-143700094731883L)) == PackageManager.PERMISSION_GRANTED)
            onLocationReady();
    }

    /**
     * Takes a reading if the tracker reports one and moves on to processLink; otherwise it shows
     * the GPS dialog and waits for another call. The tracker is nulled before processLink, so
     * later calls from onStart do nothing.
     */
    public final void onLocationReady() {
        if (locationTracker != null) {
            locationTracker.checkProviders();
            if (locationTracker.locationAvailable) {
                latitude = locationTracker.getLatitude();
                longitude = locationTracker.getLongitude();
                locationTracker = null;
                processLink();
            } else
                locationTracker.showGpsDialog();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Set only by the key fetch error path; the screen is left without animation and the exit
        // is logged.
        if (errorOccurred) {
            exitActivity();
            overridePendingTransition(0, 0);
            EventLogger.getInstance(ACRActivity.this).logEvent(StringLookup.get(-144361519695467L), StringLookup.get(-144567678125675L));
        }
        // Stops updates while the screen is not visible; the tracker itself is kept for onStart to
        // use again.
        if (locationTracker != null)
            locationTracker.stopLocationUpdates();
    }

    @Override
    public final void onBackPressed() {
        // When the magic link is mandatory and x0_2.g() returns null, back is blocked; the
        // dialog's ActivityDismissListener type 0 closes the task and ends the process on dismiss.
        if (BrandingConfig.instance.appConstants.isMagicLinkMandatory() && x0_2.g() == null) {
            ErrorDialog errorDialog = new ErrorDialog(ACRActivity.this);
            errorDialog.showErrorWithButton(null, getString(R.string.label_error_unauthorized), getString(R.string.label_contact_your_administrator), getString(R.string.label_ok), new ActivityDismissListener(this, errorDialog, 0));
        } else {
            // Enrolled users go to HomeActivity; others just finish.
            if (MainApplication.isAuthEnrolled()) {
                super.onBackPressed();
                goToHome();
            } else
                finish();
        }
        // Runs on every branch, so the deep link is cleared and the back event logged even when
        // the error dialog is shown.
        DeepLinkActivity.deepLinkUrl = null;
        EventLogger.getInstance(ACRActivity.this).logEvent(StringLookup.get(-144507548583531L), StringLookup.get(-144163951199851L));
    }

    /**
     * Logs the error event and shows the dialog; ErrorDismissListener type 0 handles the
     * dismissal.
     */
    public final void showErrorDialog(Drawable icon, String header, String body) {
        EventLogger.getInstance(ACRActivity.this).logEvent(StringLookup.get(-145499686028907L), StringLookup.get(-145430966552171L));
        ErrorDialog errorDialog = new ErrorDialog(this);
        errorDialog.showError(icon, header, body, new ErrorDismissListener(this, errorDialog, 0));
    }

    /**
     * If the account list yields an account, logs its origin and user id as JSON. Then shows a
     * success dialog and, after 2000 ms, dismisses it and calls exitActivity.
     */
    public final void showMessageDialog(String message) {
        List<BIDLinkedAccount> linkedAccounts = (List<BIDLinkedAccount>) x0_2.g();
        BIDLinkedAccount bidLinkedAccount = null;
        if (linkedAccounts != null && linkedAccounts.size() != 0)
            bidLinkedAccount = (BIDLinkedAccount) androidx.core.app.b_2.e(linkedAccounts, -1);
        if (bidLinkedAccount != null)
            EventLogger.getInstance(ACRActivity.this).logEvent(StringLookup.get(-145645714916971L), StringLookup.get(-145576995440235L) + new Gson().toJson(new Accounts(bidLinkedAccount.getOrigin(), bidLinkedAccount.getUserId())));
        SuccessDialog errorDialog = new SuccessDialog(this, message);
        errorDialog.show();
        // Handler() binds to the calling thread's looper, so when called on the main thread the
        // delayed dismissal and exit run there too.
        new Handler().postDelayed(() -> {
            errorDialog.dismiss();
            exitActivity();
        }, 2000);
    }

    @Keep
    public class EventData {

        private final String license_hash;
        private final String authenticator_version;
        private final String authenticator_id;
        private final String authenticator_name;
        private final String authenticator_os;
        private final String person_id;
        private final String person_publickey;
        private final String person_ial;
        private final String user_ial;
        private final String user_lat;
        private final String user_lon;
        private final String device_id;
        private final String user_agent;
        private final String network_info;
        private final String device_name;
        private final String os;
        private final String os_version;
        private final String device_make;
        private final String device_model;

        /**
         * IP and user agent are read with failures ignored: any exception leaves that field null
         * rather than breaking the payload. The license value is stored only as its SHA-256 hash.
         * device_id falls back to a Settings.Secure value when phoneID is null or empty, which is
         * the read the HardwareIds suppression covers. sendEventData passes the package name as
         * authenticatorID and the app name as authenticatorName.
         */
        @SuppressLint("HardwareIds")
        public EventData(String licenseHash, String authenticatorID, String authenticatorName,
                         String personID, String personPublicKey, String personIAL, String latitude,
                         String longitude, String phoneID, String os, String os_version,
                         String device_make, String device_model) {
            String ip = null, userAgent = null;
            try {
                ip = IPProvider.getInstance().getIPAddress();
            } catch (Exception e) { }
            try {
                userAgent = WebSettings.getDefaultUserAgent(ACRActivity.this);
            } catch (Exception e) { }
            this.license_hash = BIDUtil.getSha256Hash(licenseHash);
            this.authenticator_version = StringLookup.get(-142939885520491L);
            this.authenticator_id = authenticatorID;
            this.authenticator_name = authenticatorName;
            this.authenticator_os = StringLookup.get(-143150338917995L);
            this.person_id = personID;
            this.person_publickey = personPublicKey;
            this.person_ial = personIAL;
            this.user_ial = StringLookup.get(-143115979179627L);
            this.user_lat = latitude;
            this.user_lon = longitude;
            this.device_id = TextUtils.isEmpty(phoneID) ?
                    Settings.Secure.getString(ACRActivity.this.getContentResolver(), StringLookup.get(-143120274146923L)) : phoneID;
            this.user_agent = userAgent;
            this.network_info = ip;
            this.device_name = BIDUtil.getDeviceName(ACRActivity.this);
            this.os = os;
            this.os_version = os_version;
            this.device_make = device_make;
            this.device_model = device_model;
        }
    }
}
