/*
 * Shows an incoming login request, lets the user approve it (by tapping approve or one of three
 * challenge numbers) or deny it, and checks the approval with the factors named in the request's
 * auth type before finishing with a result. onCreate decodes the request model and any attached
 * credential from the intent, styles the views, then parses the auth type into one of three flows
 * recorded in flowType. bindFactorClicks hands the current factor to the approve button and number
 * cards, and startFactor launches the check for one factor. Results reach onFactorSuccess or
 * tryNextFactor from onActivityResult and onBiometricAuthResult; these two step through
 * factorList, factorChoices and mfaOptions using factorIndex and optionIndex. completeAuth ends
 * the flow, either by requesting a presentation for the credential or by returning location, the
 * chosen number and the mapped factor name to the caller.
 */
package com.ixdevik.kernel.ui.userconsent;

import theme.ThemeApplier;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.b_2;
import androidx.fragment.app.x0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.CaasApi.ResponseRelay;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.analytics.AnalyticsHelper;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.authentication.biometric.IBiometricResponseListener;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.selfieRestoreWallet.ClickHandler;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.addaccount.AuthRequestMetadata;
import com.ixdevik.kernel.ui.addaccount.AuthRequestModel;
import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.DismissActionListener;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.LocationService;
import com.ixdevik.kernel.utils.PermissionUtils;
import com.ixdevik.kernel.utils.SetupIdentityDialog;
import com.ixdevik.kernel.utils.SuccessDialog;
import com.ixdevik.kernel.utils.ToastManager;

import app.push.BaseActivity;
import branding.BrandingConfig;
import app.callbacks.ActivityCallbackRouter;
import app.callbacks.CallbackHandler;
import app.callbacks.DelayedActionRunnable;
import callbacks.DialogDismissRunnable;
import app.consent.ConsentClickListener;
import app.consent.DeviceAuthCallback;
import app.consent.DualActionClickListener;
import app.consent.FirstOptionClickListener;
import app.consent.InsetsLayoutListener;
import app.consent.SecondOptionClickListener;
import app.consent.UserInfoAdapter;
import app.adapters.CallbackDispatcher;
import eventlog.EventLogger;
import results.ActivityResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an incoming login request with its details and collects the user's consent,
 * verifying it with the requested auth factors (fingerprint, PIN, LiveID or none)
 * before returning the result to the caller.
 *
 * <p>The auth type may name a single factor, a failover list separated by {@code "/"}
 * or a multi-factor chain separated by {@code "|"}.
 */
public class UserConsentActivity extends BaseActivity implements IBiometricResponseListener, SetupIdentityDialog.SetupIdentityDismissListener {

    // -------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------

    public static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    // -------------------------------------------------------------------------
    // Views
    // -------------------------------------------------------------------------

    public AppCompatImageView vcLogoView;
    public AppCompatTextView  credTypeText;
    public AppCompatTextView  issuedByText;
    public AppCompatTextView  issuedNameText;
    public AppCompatTextView  issuedOnText;
    public AppCompatTextView  issuedDateText;
    public AppCompatTextView  loginRequestText;
    public AppCompatTextView  requestInfoText;
    public RecyclerView       userInfoList;
    public RecyclerView       docsList;
    public ConstraintLayout   placeholderCard;
    public AppCompatTextView  cancelSignInText;
    public AppCompatButton    approveButton;
    public ConstraintLayout   cancelSignInLayout;
    public AppCompatTextView  requestDetailsText;
    public ConstraintLayout   progressLayout;
    public AppCompatTextView  pleaseWaitText;
    public ConstraintLayout   numbersLayout;
    public ConstraintLayout   detailsLayout;
    public AppCompatTextView  numberText1;
    public AppCompatTextView  numberText2;
    public AppCompatTextView  numberText3;
    public AppCompatTextView  dataSharedText;
    public CardView           numberCard1;
    public CardView           numberCard2;
    public CardView           numberCard3;
    /**
     * Set in onCreate when the request metadata carries challenge options. It hides the approve
     * button, turns off implicit consent, and leaves the details header at its layout margin
     * instead of the 20 dp override.
     */
    public boolean hasChallenges;

    // -------------------------------------------------------------------------
    // Intent-resolved state
    // -------------------------------------------------------------------------

    public String                    authType;
    /**
     * Null when the request names no scopes; only then does onCreate skip the scope lookup.
     */
    public String                    scopes;
    public String                    userId;
    /**
     * True only when the intent carries from_push set to true. A push launch never uses implicit
     * consent.
     */
    public boolean                   fromPush;
    /**
     * Raw JSON from K_VC_OBJECT. When it is non-empty, completeAuth requests a presentation
     * instead of returning a consent intent.
     */
    public String                    vcObject;
    /**
     * Parsed from the "vc" string inside vcObject. Its credentialSubject object fills the
     * credentialSubject map.
     */
    public JSONObject                vcJson;
    public String                    vcType;
    public AuthRequestModel          authRequestModel;

    /**
     * Filled by buildUserInfo on a worker thread. The list is handed to the docs adapter only
     * after that thread has finished adding to it.
     */
    public final ArrayList<UserInfo>                        userInfoItems = new ArrayList<>();
    /** Rows of the data shared with the requester: name, credential, LiveID, documents, SSN. */
    public final ArrayList<ConsentScreenViews>              consentViews = new ArrayList<>();
    /** Root layout; its bottom padding keeps the buttons clear of the navigation bar. */
    public ConstraintLayout                                 userConsentParentLayout;
    /** Fields of the attached credential, shown in its consent row. */
    public final LinkedHashMap<String, String>              credentialSubject = new LinkedHashMap<>();
    public final ArrayList                                  documentItems = new ArrayList<>();

    // -------------------------------------------------------------------------
    // Location state
    // -------------------------------------------------------------------------

    public LocationService locationService;
    /**
     * Both stay 0.0 until fetchLocation reads a fix. completeAuth puts them into the result as
     * "lat" and "lon".
     */
    public double latitude  = 0.0;
    public double longitude = 0.0;
    /**
     * Both are set by buildUserInfo from the request metadata, not from this device.
     */
    public String ipAddress;
    public String locationText;

    // -------------------------------------------------------------------------
    // Auth factor state
    // -------------------------------------------------------------------------

    public String            currentFactor;
    /**
     * The "/"-separated choices inside a multi-factor string; optionIndex points at the active
     * one.
     */
    public String[]          factorChoices;
    /**
     * Holds the failover entries once a failover entry turns out to be multi-factor. tryNextFactor
     * then steps through it with factorIndex after the choices run out.
     */
    public ArrayList<String> mfaOptions    = new ArrayList<>();
    /**
     * Starts as the failover entries. setFactors replaces it with the "|"-separated factors of the
     * current multi-factor choice.
     */
    public ArrayList<String> factorList    = new ArrayList<>();
    /**
     * One of three string keys. The exact spelling "mulitFactorAuthType" must match the case
     * labels in tryNextFactor and onFactorSuccess.
     */
    public String            flowType;
    /**
     * handleMultiFactor sets it to the number of choices, and setFactors then overwrites it with
     * the factor count of the chosen entry. tryNextFactor reads the latter.
     */
    public int               factorCount   = 0;
    /**
     * Index into factorList, or into mfaOptions while stepping between failover entries.
     * setFactors resets it to 0.
     */
    public int               factorIndex   = 0;
    public int               optionIndex   = 0;
    /**
     * Counts failed device-auth attempts; from 3 on, each failure moves the flow to the next
     * factor.
     */
    public int               failCount     = 0;
    public int               counter       = 0;
    /**
     * Added to the result as K_SELECTED_NUMBER only when non-empty.
     */
    public String            selectedNumber;

    // -------------------------------------------------------------------------
    // Setup identity / device auth state
    // -------------------------------------------------------------------------

    public SetupIdentityDialog setupDialog;
    /**
     * onResume acts on this only while the SDK reports unlocked, and clears it first so later
     * resumes do not repeat the work.
     */
    public boolean             awaitingDeviceAuth;

    // -------------------------------------------------------------------------
    // Activity result launchers
    // -------------------------------------------------------------------------

    public final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultListener(this, 12));

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started. startFactor launches it for PIN.
     */
    public final ActivityResultLauncher<Intent> pinLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new CallbackHandler(this, 11));

    /**
     * Launched by startFactor for LiveID; registered early for the same reason as the PIN
     * launcher.
     */
    public final ActivityResultLauncher<Intent> liveIdLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new CallbackDispatcher(this, 14));

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below, or the lookups return null.
        setContentView(R.layout.activity_user_consent);

        // Lets the window draw behind the system bars. This is why the root layout gets bottom
        // padding from InsetsLayoutListener further down.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        locationService = new LocationService(this);

        Intent intent = getIntent();
        // The model must be present as JSON; every later step reads it, including its metadata and
        // origin.
        authRequestModel = new Gson().fromJson(
                intent.getStringExtra("authRequestModel"), AuthRequestModel.class);
        // An empty or missing auth type falls back to a single PIN check.
        authType = TextUtils.isEmpty(authRequestModel.authtype) ? "pin" : authRequestModel.authtype;
        scopes = TextUtils.isEmpty(authRequestModel.scopes) ? null : authRequestModel.scopes;

        userId = intent.hasExtra("user_id")
                ? intent.getStringExtra("user_id") : null;

        fromPush = intent.hasExtra("from_push")
                && intent.getBooleanExtra("from_push", false);

        vcObject = intent.hasExtra("K_VC_OBJECT")
                ? intent.getStringExtra("K_VC_OBJECT") : null;

        // A JSONException at any step is swallowed, leaving vcJson, vcType and credentialSubject
        // with whatever was set before the failure.
        if (!TextUtils.isEmpty(vcObject)) {
            try {
                JSONObject root = new JSONObject(vcObject);
                // "vc" holds a JSON document encoded as a string, so it is parsed a second time.
                vcJson = new JSONObject(root.getString("vc"));
                vcType = root.getString("vcType");
                JSONObject subject = vcJson.getJSONObject("credentialSubject");
                for (Iterator<String> it = subject.keys(); it.hasNext(); ) {
                    String key = it.next();
                    // getString gives nested values in text form. The LinkedHashMap keeps the
                    // order in which keys() returned them.
                    credentialSubject.put(key, subject.getString(key));
                }
            } catch (JSONException ignored) {
            }
        }

        numbersLayout      = findViewById(R.id.layout_numbers);
        numberCard1        = findViewById(R.id.cv_number1);
        numberCard2        = findViewById(R.id.cv_number2);
        numberCard3        = findViewById(R.id.cv_number3);

        loginRequestText   = findViewById(R.id.txt_login_request);
        loginRequestText.setText(R.string.label_login_request);
        s0_2.g(BrandingConfig.current.fonts, getAssets(), loginRequestText);
        // Color.parseColor throws IllegalArgumentException if the branding colour string cannot be
        // parsed.
        loginRequestText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getBlack()));

        requestInfoText    = findViewById(R.id.txt_login_request_ifo);
        requestInfoText.setText(R.string.label_did_you_just_try_to_login);
        x0_2.h(BrandingConfig.current.fonts, getAssets(), requestInfoText);
        requestInfoText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getBlack()));

        approveButton      = findViewById(R.id.btn_approve);
        SdkHelpers.applyBoldFont(BrandingConfig.current.fonts, getAssets(), approveButton);
        approveButton.setTextColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));

        // hasChallenges is still false at this point, so only fromPush and the metadata decide
        // here. The challenge branch below hides the button on its own.
        if (isImplicitConsent()) {
            approveButton.setVisibility(View.GONE);
        }

        /* Title and message from the request metadata replace the default labels. */
        AuthRequestMetadata metadata = authRequestModel.metadata;
        if (metadata != null) {
            if (!TextUtils.isEmpty(metadata.title)) {
                loginRequestText.setText(authRequestModel.metadata.title);
            }
            if (!TextUtils.isEmpty(authRequestModel.metadata.message)) {
                requestInfoText.setText(authRequestModel.metadata.message);
            }
        }

        /* challengeOptions present → display numbers, hide approve button */
        AuthRequestMetadata metadata2 = authRequestModel.metadata;
        // The three number cards read entries 0 to 2, so a non-empty options list must hold at
        // least three.
        if (metadata2 != null
                && metadata2.challengeOptions != null
                && !metadata2.challengeOptions.isEmpty()) {
            hasChallenges = true;
            numbersLayout.setVisibility(View.VISIBLE);

            numberText1 = findViewById(R.id.txt_number_1);
            numberText1.setText(authRequestModel.metadata.challengeOptions.get(0));
            s0_2.g(BrandingConfig.current.fonts, getAssets(), numberText1);
            numberText1.setTextColor(Color.parseColor(BrandingConfig.current.colors.getPrimary3()));

            numberText2 = findViewById(R.id.txt_number_2);
            numberText2.setText(authRequestModel.metadata.challengeOptions.get(1));
            s0_2.g(BrandingConfig.current.fonts, getAssets(), numberText2);
            numberText2.setTextColor(Color.parseColor(BrandingConfig.current.colors.getPrimary3()));

            numberText3 = findViewById(R.id.txt_number_3);
            numberText3.setText(authRequestModel.metadata.challengeOptions.get(2));
            s0_2.g(BrandingConfig.current.fonts, getAssets(), numberText3);
            ThemeApplier.applyTextColor(BrandingConfig.current.colors, numberText3);
            // With numbers shown, the user approves by tapping a card, so the plain approve button
            // is removed.
            approveButton.setVisibility(View.GONE);
        }

        userInfoList     = findViewById(R.id.rv_user_info);
        docsList         = findViewById(R.id.rv_docs);

        // Vertical and not reversed: rows appear top to bottom in the order buildUserInfo added
        // them.
        LinearLayoutManager docLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        docsList.setLayoutManager(docLayoutManager);

        placeholderCard  = findViewById(R.id.layout_placeholder_card);
        placeholderCard.setVisibility(View.GONE);

        vcLogoView       = findViewById(R.id.img_vc_logo);
        credTypeText     = findViewById(R.id.txt_cred_type);
        x0_2.h(BrandingConfig.current.fonts, getAssets(), credTypeText);
        credTypeText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getWhite()));

        issuedByText     = findViewById(R.id.txt_issued_by);
        issuedByText.setText(getString(R.string.label_issued_by));
        x0_2.h(BrandingConfig.current.fonts, getAssets(), issuedByText);
        issuedByText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getWhite()));

        issuedNameText   = findViewById(R.id.txt_issued_name);
        x0_2.h(BrandingConfig.current.fonts, getAssets(), issuedNameText);
        issuedNameText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getWhite()));

        issuedOnText     = findViewById(R.id.txt_issued_on);
        issuedOnText.setText(getString(R.string.label_issued_on));
        x0_2.h(BrandingConfig.current.fonts, getAssets(), issuedOnText);
        issuedOnText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getWhite()));

        issuedDateText   = findViewById(R.id.txt_issued_date);
        x0_2.h(BrandingConfig.current.fonts, getAssets(), issuedDateText);
        issuedDateText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getWhite()));

        cancelSignInLayout = findViewById(R.id.layout_cancel_sign_in);
        cancelSignInLayout.setOnClickListener(
                new ClickHandler(this, 4));

        cancelSignInText   = findViewById(R.id.txt_cancel_sign_in);
        cancelSignInText.setText(R.string.label_cancel_sign_in);
        cancelSignInText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getSemiBold()));
        ThemeApplier.applyTextColor(BrandingConfig.current.colors, cancelSignInText);

        // Request code 1041. onRequestPermissionsResult does not check the code and fetches
        // location whenever everything was granted.
        if (!PermissionUtils.hasPermissions(REQUIRED_PERMISSIONS, this)) {
            requestPermissions(REQUIRED_PERMISSIONS, 1041);
        }

        dataSharedText     = findViewById(R.id.txt_data_shared);
        s0_2.g(BrandingConfig.current.fonts, getAssets(), dataSharedText);
        dataSharedText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getBlack()));

        requestDetailsText = findViewById(R.id.txt_request_details);
        s0_2.g(BrandingConfig.current.fonts, getAssets(), requestDetailsText);
        requestDetailsText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getBlack()));

        // Converts 20 dp to pixels. For example, density 2.75 gives (int) 55.0 = 55 px.
        if (!hasChallenges) {
            ConstraintLayout.LayoutParams params =
                    (ConstraintLayout.LayoutParams) requestDetailsText.getLayoutParams();
            float density = getResources().getDisplayMetrics().density;
            params.topMargin = (int) (20 * density);
            requestDetailsText.setLayoutParams(params);
        }

        progressLayout = findViewById(R.id.layout_progress_bar);
        pleaseWaitText = findViewById(R.id.txt_please_wait_user_consent);
        ThemeApplier.applyTextColor(BrandingConfig.current.colors, pleaseWaitText);
        pleaseWaitText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getRegular()));

        ProgressBar progressBar = findViewById(R.id.progress_bar_user_consent);
        progressBar.setIndeterminateTintList(
                ColorStateList.valueOf(Color.parseColor(BrandingConfig.current.colors.getPrimary1())));

        // Locale.ROOT keeps the lowercasing independent of the device language, so labels such as
        // "pin" match the case strings exactly.
        String normalizedAuthType = authType.toLowerCase(java.util.Locale.ROOT);

        /* auth type containing "none" → consent only */
        if (normalizedAuthType.contains("none")) {
            // Checked first, so any auth type that mentions none skips the multi-factor and
            // failover parsing, and the whole string is bound as the factor.
            bindFactorClicks(normalizedAuthType);
        }
        else if (normalizedAuthType.contains("|")) {
            // Checked before "/". For example, "fingerprint|pin/face" gives choices
            // ["fingerprint|pin", "face"], and setFactors then binds fingerprint with factorList
            // [fingerprint, pin].
            flowType = "mulitFactorAuthType";
            handleMultiFactor(normalizedAuthType);
        }
        else if (normalizedAuthType.contains("/")) {
            flowType = "failOverAuthType";
            // For example, "pin/face" with no PIN registered and LiveID registered ends the loop
            // below with currentFactor "face" and factorIndex 1.
            String[] parts = normalizedAuthType.split("/");
            factorList.addAll(Arrays.asList(parts));
            factorIndex = 0;
            /* Picks the first enrolled factor, or the last one if none is enrolled. */
            for (int i = 0; i < factorList.size(); i++) {
                currentFactor = factorList.get(i);
                factorIndex = i;
                if (isFactorEnrolled(currentFactor)) {
                    break;
                }
            }
            if (currentFactor.contains("|")) {
                flowType = "mulitFactorAuthType";
                mfaOptions = factorList;
                handleMultiFactor(currentFactor);
            } else {
                bindFactorClicks(currentFactor);
            }
        }
        else {
            // A plain label such as "pin"; one failure path in tryNextFactor leads straight to the
            // error dialog.
            flowType = "singleFactorAuthType";
            currentFactor = normalizedAuthType;
            bindFactorClicks(normalizedAuthType);
        }

        final View root = getWindow().getDecorView();
        root.getViewTreeObserver()
                .addOnGlobalLayoutListener(new InsetsLayoutListener(this, root));

        // The data to be shared is read for the request's scopes; the router lists it in
        // rv_user_info once it is in.
        if (scopes != null) {
            BlockIDSDK.getInstance().getScopes(userId, scopes, authRequestModel.creds, authRequestModel.getOrigin(),
                    String.valueOf(latitude), String.valueOf(longitude), new ActivityCallbackRouter(this, 2));
        }

        // The spinner shows first and covers the approve and cancel controls. buildUserInfo fills
        // userInfoItems, ipAddress and locationText on a worker thread; hiding the spinner and
        // listing the details in rv_docs are posted back, since views may only be touched on the
        // main thread.
        showProgress();
        /* Builds the request details off the main thread. */
        new Thread(() -> {
            buildUserInfo();
            runOnUiThread(() -> {
                hideProgress();
                docsList.setAdapter(new UserInfoAdapter(this, userInfoItems));
            });
        }).start();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Both fine and coarse location must be granted before a fix is read.
        boolean hasLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean hasCoarseLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        if (hasLocationPermission && hasCoarseLocationPermission) {
            fetchLocation();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        boolean hasLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean hasCoarseLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        // The null check is needed because fetchLocation drops the service after a successful fix.
        if (hasLocationPermission && hasCoarseLocationPermission && locationService != null) {
            locationService.stopLocationUpdates();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code is accepted; a partial grant fetches nothing.
        if (PermissionUtils.allGranted(grantResults)) {
            fetchLocation();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The SDK must report unlocked and awaitingDeviceAuth must be set. When biometrics can be
        // used, enrollment starts at once; otherwise the dialog button is only relabeled.
        if (BIDAuthProvider.getInstance().isSDKUnLocked() && awaitingDeviceAuth) {
            awaitingDeviceAuth = false;
            if (canUseBiometrics()) {
                setupDialog.setButtonText(getString(R.string.label_enable));
                enrollDeviceAuth();
            } else {
                setupDialog.setButtonText(getString(R.string.label_settings));
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful keyguard check counts as the fingerprint factor. A cancel adds to
        // failCount, and the third cancel moves to the next factor.
        if (requestCode == BIDAuthProvider.K_KEYGUARD_RESPONSE && resultCode == Activity.RESULT_OK) {
            onFactorSuccess("fingerprint");
        } else if (requestCode == BIDAuthProvider.K_KEYGUARD_RESPONSE && resultCode == Activity.RESULT_CANCELED) {
            failCount++;
            if (failCount >= 3) {
                tryNextFactor();
            }
        }
    }

    // -------------------------------------------------------------------------
    // Location
    // -------------------------------------------------------------------------

    /**
     * Reads the last known location from {@link LocationService}.
     * If location is unavailable, prompts the user to enable GPS.
     */
    public final void fetchLocation() {
        // Returns at once after the first fix, because the service is then null.
        LocationService service = locationService;
        if (service == null) return;
        service.checkProviders();
        // locationAvailable is read after checkProviders, which refreshes it.
        if (service.locationAvailable) {
            latitude  = locationService.getLatitude();
            longitude = locationService.getLongitude();
            // Stopping updates and dropping the service means later onStart and onStop calls skip
            // it.
            locationService.stopLocationUpdates();
            locationService = null;
        } else {
            // Without a location, the GPS prompt is shown, and latitude and longitude keep their
            // previous values.
            locationService.showGpsDialog();
        }
    }

    // -------------------------------------------------------------------------
    // Request details
    // -------------------------------------------------------------------------

    /**
     * Collects the user, device, network and application entries shown for the request.
     */
    public final void buildUserInfo() {
        // Entries go in a fixed order: user, device, network, application. Each is added only when
        // its text is non-empty. This runs on a worker thread and touches no views.
        if (!TextUtils.isEmpty(userId)) {
            userInfoItems.add(new UserInfo(2131230962, userId, false, null));
        }
        AuthRequestMetadata metadata = authRequestModel.metadata;

        /* Device description is the part of the user agent inside the parentheses. */
        String deviceInfo = null;
        if (metadata != null && metadata.user_agent != null && !TextUtils.isEmpty(metadata.user_agent.raw)) {
            String raw = metadata.user_agent.raw;
            // Takes the first '(' and the first ')'. For example, "Mozilla/5.0 (Windows NT 10.0;
            // Win64; x64) Gecko" gives "Windows NT 10.0; Win64; x64". A missing or misordered
            // bracket leaves no device entry.
            int open = raw.indexOf('(');
            int close = raw.indexOf(')');
            if (open != -1 && close != -1 && close > open) {
                deviceInfo = raw.substring(open + 1, close);
            }
        }
        if (!TextUtils.isEmpty(deviceInfo)) {
            userInfoItems.add(new UserInfo(2131230963, deviceInfo, true, metadata.user_agent.raw));
        }

        String networkInfo = null;
        if (metadata != null && metadata.network != null && !TextUtils.isEmpty(metadata.network.ipAddress)) {
            ipAddress = metadata.network.ipAddress;
            String city = null;
            String region = null;
            String country = null;
            if (metadata.location != null) {
                // A null location leaves all three parts null, and TextUtils.isEmpty treats null
                // as empty, so no locationText is built.
                city = TextUtils.isEmpty(metadata.location.city) ? "" : metadata.location.city + ", ";
                region = TextUtils.isEmpty(metadata.location.region) ? "" : metadata.location.region;
                country = TextUtils.isEmpty(metadata.location.country) ? "" : metadata.location.country;
            }
            if (!TextUtils.isEmpty(city) || !TextUtils.isEmpty(region) || !TextUtils.isEmpty(country)) {
                // City already carries its ", ". For example, Austin, TX, US gives "Austin, TX,
                // US"; with an empty region it gives "Austin, US"; with an empty country it gives
                // "Austin, TX".
                locationText = city
                        + (!TextUtils.isEmpty(region) && !TextUtils.isEmpty(country) ? region + ", " : region)
                        + country;
            }
            // The IP alone, or the IP, a newline and locationText when a location was built.
            networkInfo = ipAddress + (!TextUtils.isEmpty(locationText) ? "\n" + locationText : "");
        }
        if (!TextUtils.isEmpty(networkInfo)) {
            // The row shows the IP. The flag is true only when both the IP and a location text are
            // present, and networkInfo goes along as the longer text.
            userInfoItems.add(new UserInfo(2131230942, ipAddress,
                    !TextUtils.isEmpty(locationText) && !TextUtils.isEmpty(ipAddress), networkInfo));
        }

        String applicationName;
        if (metadata != null && metadata.application != null && !TextUtils.isEmpty(metadata.application.name)) {
            applicationName = metadata.application.name;
        } else if (authRequestModel.api != null && !TextUtils.isEmpty(authRequestModel.api)) {
            applicationName = authRequestModel.api.replace("https://", "");
        } else {
            applicationName = null;
        }
        if (!TextUtils.isEmpty(applicationName)) {
            userInfoItems.add(new UserInfo(2131230937, applicationName, false, null));
        }
    }

    // -------------------------------------------------------------------------
    // MFA / factor flow
    // -------------------------------------------------------------------------

    /**
     * Routes to the matching enrollment check for the given factor type and
     * either launches the device-auth / PIN / LiveID verification step or
     * completes the consent immediately for {@code "none"}.
     */
    public final void startFactor(String factor) {
        // The labels must match exactly. Any other string, such as a whole "none/pin", falls to
        // default and does nothing, and a null factor throws NullPointerException from the string
        // switch.
        switch (factor) {
            case "fingerprint":
                if (!isFactorEnrolled(factor)) {
                    // This activity is the dismiss listener, so closing the dialog ends with
                    // RESULT_CANCELED through onDismiss.
                    setupDialog = new SetupIdentityDialog(this, this);
                    setupDialog.showWithAction(
                            getString(canUseBiometrics() ? R.string.label_enable : R.string.label_settings),
                            new DeviceAuthCallback(this));
                    setupDialog.show();
                } else {
                    // This activity is the listener, so the outcome arrives in
                    // onBiometricAuthResult.
                    BIDAuthProvider.getInstance().verifyDeviceAuth(
                            this,
                            getResources().getString(R.string.label_biometric_auth),
                            getResources().getString(R.string.label_biometric_auth_req),
                            false,
                            this);
                }
                break;
            case "pin":
                // An unregistered PIN cancels the whole request without trying any other factor.
                if (!isFactorEnrolled(factor)) {
                    ToastManager.getInstance().show(this,
                            getResources().getString(R.string.label_please_enroll_pin_in_order_to_login),
                            ToastManager.ToastType.TOAST_TYPE_WARNING,
                            Gravity.BOTTOM);
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    Intent intent = new Intent(this, ConsentPinVerificationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // The outcome arrives through pinLauncher's result callback.
                    pinLauncher.launch(intent);
                }
                break;
            case "face":
                if (!isFactorEnrolled(factor)) {
                    ToastManager.getInstance().show(this,
                            getResources().getString(R.string.label_please_enroll_liveid_in_order_to_login),
                            ToastManager.ToastType.TOAST_TYPE_WARNING,
                            Gravity.BOTTOM);
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    Intent intent = new Intent(this, ConsentLiveIdVerificationActivity.class);
                    intent.putExtra("K_IF_FROM_CONSENT_SCREEN", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    liveIdLauncher.launch(intent);
                }
                break;
            case "none":
                // Consent-only flows complete at once, reporting "none" as the factor.
                completeAuth("none");
                break;
            default:
                break;
        }
    }

    /**
     * Advances to the next factor in the MFA list on failure, or shows an
     * error dialog if no further factors remain.
     */
    public final void tryNextFactor() {
        String failedFactor = currentFactor;
        // A null flowType would throw NullPointerException here; only the three keys set in
        // onCreate and handleMultiFactor are handled.
        switch (flowType) {
            case "singleFactorAuthType":
                showFactorError(failedFactor);
                break;

            case "failOverAuthType":
                // For example, "pin/face" failing on pin moves to index 1 and binds face. When the
                // list is used up, the error dialog names pin.
                factorIndex++;
                if (factorList != null && factorList.size() > factorIndex) {
                    currentFactor = factorList.get(factorIndex);
                    if (currentFactor.contains("|")) {
                        flowType   = "mulitFactorAuthType";
                        mfaOptions = factorList;
                        handleMultiFactor(currentFactor);
                    } else {
                        // This only rebinds the listeners. Under explicit consent the user must
                        // tap again to start the new factor.
                        bindFactorClicks(currentFactor);
                    }
                } else {
                    showFactorError(failedFactor);
                }
                break;

            case "mulitFactorAuthType":
                // For example, with "fingerprint|pin/face", a failure on fingerprint finds
                // factorCount 2 > optionIndex 0, so option 1 gives setFactors("face"). A failure
                // on face then finds 1 > 1 false, takes the mfaOptions path, and shows the error
                // unless failover entries remain.
                if (factorCount > 0 && factorCount > optionIndex) {
                    optionIndex++;
                    if (factorChoices != null && factorChoices.length > optionIndex) {
                        setFactors(factorChoices[optionIndex]);
                    } else {
                        showFactorError(failedFactor);
                    }
                } else {
                    factorIndex++;
                    if (mfaOptions != null && mfaOptions.size() > factorIndex) {
                        currentFactor = mfaOptions.get(factorIndex);
                        bindFactorClicks(currentFactor);
                    } else {
                        showFactorError(failedFactor);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Called after a factor (device-auth, PIN, or LiveID) succeeds.
     * Advances to the next factor or completes auth for single-factor flows.
     */
    public final void onFactorSuccess(String factor) {
        // Single-factor and failover flows need one success. Multi-factor flows walk factorList
        // and report only the last factor to completeAuth.
        if (flowType.equals("singleFactorAuthType")) {
            completeAuth(factor);
        } else if (flowType.equals("failOverAuthType")) {
            completeAuth(factor);
        } else if (flowType.equals("mulitFactorAuthType")) {
            factorIndex++;
            // For example, with factorList [fingerprint, pin], a fingerprint success binds pin,
            // and a pin success calls completeAuth("pin").
            if (factorList != null && factorList.size() > factorIndex) {
                currentFactor = factorList.get(factorIndex);
                bindFactorClicks(currentFactor);
            } else {
                completeAuth(factor);
            }
        }
    }

    /**
     * Completes the consent flow: requests a verifiable presentation when a credential
     * is attached, otherwise returns the consent result to the caller.
     *
     * @param factor the confirmed auth factor label
     */
    public final void completeAuth(String factor) {
        if (!TextUtils.isEmpty(vcObject)) {
            showProgress();
            // The factor travels in the relay so it is still available once the presentation
            // response arrives.
            BlockIDSDK.getInstance().getVP(vcJson, new ResponseRelay(this, factor));
        } else {
            // The spinner covers the controls until finish takes the screen away.
            showProgress();
            Intent consentIntent = new Intent();
            consentIntent.putExtra("lat", latitude);
            consentIntent.putExtra("lon", longitude);
            if (!TextUtils.isEmpty(selectedNumber)) {
                consentIntent.putExtra("K_SELECTED_NUMBER", selectedNumber);
            }
            consentIntent.putExtra("user_id", userId);
            // The caller receives "LiveID" or "Biometric" instead of the internal labels; see
            // mapFactorName.
            consentIntent.putExtra("K_AUTH_FACTOR", mapFactorName(factor));
            // The model is serialised again so the caller gets it back in the same JSON form it
            // was sent in.
            consentIntent.putExtra("authRequestModel", new Gson().toJson(authRequestModel));
            setResult(Activity.RESULT_OK, consentIntent);
            finish();
        }
    }

    /**
     * Starts the factor at once for implicit consent and binds click listeners for it
     * to the approve button and the three challenge-option cards.
     *
     * @param factor factor label to bind
     */
    public final void bindFactorClicks(String factor) {
        // Implicit consent starts the factor without a tap. The listeners below are still bound,
        // so a later tap starts it again.
        if (isImplicitConsent()) {
            startFactor(factor);
        }
        // Each listener gets the factor label, so rebinding after a factor change replaces the
        // previous label on every control.
        approveButton.setOnClickListener(
                new ConsentClickListener(this, factor));
        numberCard1.setOnClickListener(
                new FirstOptionClickListener(this, factor));
        numberCard2.setOnClickListener(
                new SecondOptionClickListener(this, factor));
        numberCard3.setOnClickListener(
                new DualActionClickListener(this, factor, 0));
    }

    /**
     * Splits a multi-factor string into its {@code "/"}-separated choices, if any,
     * and sets up the factors of the current choice.
     *
     * @param factorString factor labels, e.g. {@code "fingerprint|pin"}
     */
    public final void handleMultiFactor(String factorString) {
        // factorIndex picks the starting choice, and it is 0 when onCreate calls this. Without a
        // "/", the whole string is one choice.
        String firstFactor = factorString;
        if (factorString.contains("/")) {
            factorChoices = factorString.split("/");
            factorCount   = factorChoices.length;
            firstFactor   = factorCount > factorIndex ? factorChoices[factorIndex] : "";
        }
        setFactors(firstFactor);
    }

    /**
     * Populates {@link #factorList} from a pipe-delimited factor string and
     * binds the first factor.
     *
     * @param factorString pipe-delimited factor labels
     */
    public final void setFactors(String factorString) {
        // StringTokenizer skips empty tokens, so "pin||face" gives [pin, face]. The string must
        // yield at least one token, because entry 0 is read at once.
        StringTokenizer tokenizer = new StringTokenizer(factorString, "|");
        factorList = new ArrayList<>();
        factorIndex = 0;
        while (tokenizer.hasMoreTokens()) {
            factorList.add(tokenizer.nextToken());
        }
        factorCount   = factorList.size();
        currentFactor = factorList.get(factorIndex);
        bindFactorClicks(currentFactor);
    }

    /**
     * Returns whether the given factor is enrolled on this device.
     */
    public final boolean isFactorEnrolled(String factor) {
        // Any other label, including "none", counts as not enrolled, so the failover search never
        // stops on it.
        switch (factor) {
            case "fingerprint":
                return BlockIDSDK.getInstance().isDeviceAuthEnrolled();
            case "pin":
                return BlockIDSDK.getInstance().isPinRegistered();
            case "face":
                return BlockIDSDK.getInstance().isLiveIDRegistered();
            default:
                return false;
        }
    }

    /**
     * Implicit consent applies only outside push launches and number challenges,
     * when the request metadata asks for it.
     */
    public final boolean isImplicitConsent() {
        // Called many times, so its answer changes once onCreate has set hasChallenges.
        if (fromPush || hasChallenges) {
            return false;
        }
        return authRequestModel != null
                && authRequestModel.metadata != null
                && authRequestModel.metadata.getConsentTypeEnum() == AuthRequestMetadata.ConsentType.IMPLICIT;
    }

    // -------------------------------------------------------------------------
    // Error / dialog helpers
    // -------------------------------------------------------------------------

    public final void showFactorError(String factor) {
        // The message stays null for labels other than the three cases, such as "none".
        String message = null;
        switch (factor) {
            case "fingerprint":
                message = getResources().getString(R.string.label_touch_id_face_id)
                        + " " + getResources().getString(R.string.label_authentication_failed);
                break;
            case "pin":
                message = getResources().getString(R.string.label_pin)
                        + " " + getResources().getString(R.string.label_authentication_failed);
                break;
            case "face":
                message = getResources().getString(R.string.label_live_id)
                        + " " + getResources().getString(R.string.label_authentication_failed);
                break;
        }
        ErrorDialog dialog = new ErrorDialog(this);
        dialog.showErrorWithButton(
                null,
                getString(R.string.label_error),
                message,
                getString(R.string.label_ok),
                new DismissActionListener(this, dialog, 4));
    }

    // -------------------------------------------------------------------------
    // Progress
    // -------------------------------------------------------------------------

    /**
     * Shows the full-screen progress spinner and hides the approve/cancel controls.
     */
    public final void showProgress() {
        // Also called by completeAuth, so the user cannot tap approve or cancel again while the
        // result is pending.
        progressLayout.setVisibility(View.VISIBLE);
        cancelSignInLayout.setVisibility(View.GONE);
        approveButton.setVisibility(View.GONE);
    }

    /**
     * Hides the progress spinner and restores the cancel control, and the approve
     * button unless number challenges are shown or consent is implicit.
     */
    public final void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        cancelSignInLayout.setVisibility(View.VISIBLE);
        // With challenges or implicit consent the approve button stays hidden, matching onCreate.
        if (!hasChallenges && !isImplicitConsent()) {
            approveButton.setVisibility(View.VISIBLE);
        }
    }

    // -------------------------------------------------------------------------
    // Device auth
    // -------------------------------------------------------------------------

    public final void enrollDeviceAuth() {
        // The enrollment outcome goes to the anonymous listener below rather than to this
        // activity's own listener.
        BIDAuthProvider.getInstance().enrollDeviceAuth(
                this,
                getResources().getString(R.string.label_biometric_auth),
                getResources().getString(R.string.label_biometric_auth_enroll),
                false,
                new IBiometricResponseListener() {
                    @Override
                    public final void onBiometricAuthResult(boolean success, ErrorManager.ErrorResponse error) {
                        // A successful enrollment does not itself call onFactorSuccess. A failure
                        // does nothing here, and the setup dialog stays open.
                        if (success) {
                            HomeActivity.markBiometricFlowSeen();
                            setupDialog.dismiss();
                            UserConsentActivity activity = UserConsentActivity.this;
                            Dialog dialog = new SuccessDialog(activity, activity.getResources()
                                    .getString(R.string.label_touch_id_face_id_enabled));
                            dialog.show();
                            // The success dialog is dismissed 2000 ms later through
                            // DialogDismissRunnable.
                            new Handler().postDelayed(new DialogDismissRunnable(activity, dialog, 10), 2000L);
                        }
                    }

                    @Override
                    public final void onNonBiometricAuth(boolean isLoginRedirectSuppressed) {
                        MainApplication.isLoginRedirectSuppressed = isLoginRedirectSuppressed;
                    }
                });
    }

    // -------------------------------------------------------------------------
    // Denial
    // -------------------------------------------------------------------------

    public final void denyRequest() {
        LinkedHashMap<String, Object> eventData = new LinkedHashMap<>();
        eventData.put("user_id", userId);
        // getOrigin() must be non-null: the event data and all three tenant fields are read from
        // it.
        eventData.put("origin", authRequestModel.getOrigin());
        BIDTenant tenant = new BIDTenant(
                authRequestModel.getOrigin().getTag(),
                authRequestModel.getOrigin().getCommunity(),
                authRequestModel.getOrigin().getApi());
        AnalyticsHelper.getInstance().logAppEvent("E_AUTH_REQUEST_DENIED", tenant, eventData);

        ToastManager.getInstance().show(this,
                getResources().getString(R.string.label_your_login_request_has_declined),
                ToastManager.ToastType.TOAST_TYPE_WARNING,
                Gravity.BOTTOM);

        Intent denyIntent = new Intent();
        // This flag tells a user's denial apart from the other RESULT_CANCELED exits, which set no
        // intent.
        denyIntent.putExtra("K_REQUEST_CANCELED", true);
        setResult(RESULT_CANCELED, denyIntent);
        finish();
    }

    @Override
    public final void onBackPressed() {
        // The system back action is logged and reported exactly as an explicit denial.
        denyRequest();
    }

    // -------------------------------------------------------------------------
    // Callback from SetupIdentityDialog
    // -------------------------------------------------------------------------

    @Override
    public final void onDismiss() {
        // Closing the setup dialog cancels without the denial flag or the analytics event.
        setResult(RESULT_CANCELED);
        finish();
    }

    // -------------------------------------------------------------------------
    // Biometric response
    // -------------------------------------------------------------------------

    @Override
    public final void onBiometricAuthResult(boolean result, ErrorManager.ErrorResponse errorResponse) {
        // A success is logged and then counted as the fingerprint factor, the same as a keyguard
        // success in onActivityResult.
        if (result) {
            EventLogger.getInstance(this).logEvent(
                    "Biometric Verification", "Consent Screen Success");
            onFactorSuccess("fingerprint");
        } else {
            EventLogger logger = EventLogger.getInstance(this);
            StringBuilder builder = new StringBuilder("Consent Screen Fail (Code: ");
            ThemeApplier.appendAndLog(builder,
                    !b_2.i(errorResponse, builder, ", Message: ") ? errorResponse.getMessage() : null,
                    ")", logger, "Biometric Verification");
            failCount++;
            // From the third failure on, the flow moves to the next factor. For implicit consent,
            // earlier failures post a follow-up action 1 ms later, after this callback returns.
            // Explicit consent waits for another tap on the still-bound listeners.
            if (failCount >= 3) {
                tryNextFactor();
            } else if (isImplicitConsent()) {
                new Handler().postDelayed(new DelayedActionRunnable(this, 7), 1L);
            }
        }
    }

    @Override
    public final void onNonBiometricAuth(boolean isLoginRedirectSuppressed) {
        // The flag is stored on MainApplication for code outside this activity to read.
        MainApplication.isLoginRedirectSuppressed = isLoginRedirectSuppressed;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    public final String formatCode(String code) {
        // The code must have at least 9 characters; anything past the ninth is dropped. For
        // example, "123456789" gives "123-45-6789".
        return code.substring(0, 3) + "-" + code.substring(3, 5) + "-" + code.substring(5, 9);
    }

    public final String mapFactorName(String factor) {
        // "face" becomes "LiveID" and "fingerprint" becomes "Biometric". "pin", "none" and any
        // other label pass through unchanged.
        if (factor.equals("face"))        return "LiveID";
        if (factor.equals("fingerprint")) return "Biometric";
        return factor;
    }

    public final String readJsonField(LinkedHashMap<String, Object> map,
                                      String key, String subKey) {
        try {
            // The value under key must be a JSONObject whose subKey value is a String. A missing
            // subKey returns null through the JSONException. A missing key throws
            // NullPointerException from requireNonNull, and other value types throw
            // ClassCastException; neither is caught.
            Object obj = map.get(key);
            return (String) ((JSONObject) Objects.requireNonNull(obj)).get(subKey);
        } catch (JSONException e) {
            return null;
        }
    }
}
