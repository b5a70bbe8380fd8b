/*
 * Drives the mobile-number step of SIM binding. onCreate reads three origin flags from the Intent.
 * Outside phone verification it parses the AD validation status from the Intent, shows progress
 * and requests community info. In phone verification it shows the list and either loads SIMs or
 * asks for READ_PHONE_STATE, whose result handler loads them. loadSimCards refills the list shared
 * with SimDetailAdapter and calls startSession when at least one usable SIM exists. startSession
 * builds a BIDOrigin and asks the SDK for a new phone session. isIdle, toggled by the two progress
 * methods, gates exitToNext, and the error dialogs lead back to the retry methods.
 */
package com.ixdevik.kernel.ui.simbindingworkflow;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.x0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.selfieRestoreWallet.ClickHandler;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.DeepLinkActivity;
import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.ApplicationAuthActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.DialogDismissHandler;
import com.ixdevik.kernel.ui.document.documentScan.ScanDismissRouter;
import com.ixdevik.kernel.ui.verifyaccount.CheckAdVerificationStatus;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.PermissionUtils;
import com.ixdevik.kernel.utils.simCardHelper.SimDetail;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.MultiCallbackHandler;
import app.callbacks.CallbackDispatcher2;
import app.callbacks.DocuVerifyCallback;

import app.adapters.CallbackDispatcher;

import app.dialogs.ActionClickListener;
import app.dialogs.ActivityDismissListener;

import eventlog.EventLogger;

import app.push.BaseActivity;

import androidx.core.content.ContextCompat;

import resources.ResourceHelper;

import theme.ThemeApplier;

import branding.BrandingConfig;

public class SimSelectionActivity extends BaseActivity implements SimDetailAdapter.Listener {

    public String permissionAlertArg;
    /**
     * Used both for the initial permission check and for the request issued with code 1012.
     */
    public final String[] requiredPermissions = new String[]{Manifest.permission.READ_PHONE_STATE};
    public static final int DEFAULT_CODE = 0;
    /**
     * Filled from Intent extras in onCreate and false when an extra is absent.
     * fromPhoneVerification selects the flow and fromAppAuth chooses the exit destination.
     */
    public boolean fromPhoneVerification, fromAppAuth, fromLogin;
    public RelativeLayout childLayout;
    public AppCompatTextView headerText;
    public AppCompatImageView backButton;
    public AppCompatTextView verifyDescText;
    public AppCompatTextView ccText;
    public AppCompatTextView noSimText;
    public RecyclerView simRecyclerView;
    public SimDetailAdapter simAdapter;
    /**
     * Owned by this activity and handed to the adapter once. It is cleared and refilled in place
     * so the adapter's reference stays current.
     */
    public final ArrayList<SimDetail> simDetails = new ArrayList<>();
    /**
     * SMS session id, session URL and the selected SIM's ICC id, passed on to SIM verification.
     */
    public String unusedText, unusedText2, unusedText3;
    public AppCompatButton sendTextButton;
    public CardView noSimCard;
    public ProgressBar progressBar;
    /**
     * False while a request is in flight; exitToNext ignores back navigation until it is true
     * again.
     */
    public boolean isIdle = true;
    public AppCompatTextView waitText;
    /**
     * Read from the Intent only in the flow that is not phone verification.
     */
    public String smsServiceNumber;
    public String sessionId;
    public String sessionUrl;
    public String selectedMobileNumber;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_selection);

        // hasExtra followed by a false default yields false whether the extra is missing or set to
        // false.
        if (getIntent().hasExtra("K_IS_FROM_APP_AUTH"))
            fromAppAuth = getIntent().getBooleanExtra("K_IS_FROM_APP_AUTH", false);

        if (getIntent().hasExtra("K_IS_FROM_LOGIN"))
            fromLogin = getIntent().getBooleanExtra("K_IS_FROM_LOGIN", false);

        if (getIntent().hasExtra("K_IS_FROM_PHONE_VERIFICATION"))
            fromPhoneVerification = getIntent().getBooleanExtra("K_IS_FROM_PHONE_VERIFICATION", false);

        RelativeLayout parentLayout = findViewById(R.id.layout_parent_sim_selection);
        parentLayout.setBackgroundColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));

        childLayout = findViewById(R.id.layout_child_sim_selection);

        headerText = findViewById(R.id.txt_header);
        verifyDescText = findViewById(R.id.txt_verify_mobile_desc);
        ccText = findViewById(R.id.txt_cc);
        noSimText = findViewById(R.id.txt_no_sim_detected);

        headerText.setText(R.string.label_verify_mobile);
        headerText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getBlack()));
        s0_2.g(BrandingConfig.current.fonts, getAssets(), headerText);
        ThemeApplier.applyTextColor(BrandingConfig.current.colors, verifyDescText);
        x0_2.h(BrandingConfig.current.fonts, getAssets(), verifyDescText);
        ccText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getBlack()));
        x0_2.h(BrandingConfig.current.fonts, getAssets(), ccText);
        noSimText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getDullOrange()));
        noSimText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getRegular()));

        sendTextButton = findViewById(R.id.btn_send_text_msg);
        sendTextButton.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getRegular()));
        sendTextButton.setTextColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));
        backButton = findViewById(R.id.img_back);
        sendTextButton.setOnClickListener(new ActionClickListener(this, 5));
        backButton.setOnClickListener(new ClickHandler(this, 3));

        simRecyclerView = findViewById(R.id.recycler_view_sim);
        simAdapter = new SimDetailAdapter(this, this, simDetails);
        simRecyclerView.setAdapter(simAdapter);
        simRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        noSimCard = findViewById(R.id.card_view_no_sim_found);
        progressBar = findViewById(R.id.progress_bar_register);
        waitText = findViewById(R.id.txt_please_wait);

        if (!fromPhoneVerification) {
            // The status JSON is parsed here for the tenant, and startSession parses it again from
            // the same Intent extra.
            CheckAdVerificationStatus.AdValidationStatus status = BIDUtil.JSONStringToObject(getIntent().getStringExtra("K_AD_VALIDATION_STATUS"), CheckAdVerificationStatus.AdValidationStatus.class);
            smsServiceNumber = getIntent().getStringExtra("K_SMS_SERVICE_NUMBER");

            // The tenant comes from the tag, community and API of the ACR public-key response in
            // the validation status.
            BIDTenant bidTenant = new BIDTenant(status.getAcrPublicKeyResponse().getTag(), status.getAcrPublicKeyResponse().getCommunity(), status.getAcrPublicKeyResponse().getApi());
            hideProgressAndShowProgress();
            childLayout.setVisibility(View.GONE);

            new ArrayList<>();
            DocuVerifyCallback communityCallback = new DocuVerifyCallback(this, 19);
            BlockIDSDK.getInstance().getCommunityInfo(bidTenant, new CallbackDispatcher(communityCallback, 9));
        } else {
            childLayout.setVisibility(View.VISIBLE);

            verifyDescText.setText(getString(R.string.label_sms_for_phone_verification));

            // With the permission already granted SIMs load at once; otherwise
            // onRequestPermissionsResult loads them after the user answers.
            boolean isPermissionGranted = PermissionUtils.hasPermissions(requiredPermissions, this);
            if (isPermissionGranted) {
                loadSimCards();
            } else {
                requestPermissions(requiredPermissions, 1012);
            }
        }
    }

    public final void startSession() {
        hideProgressAndShowProgress();
        BIDOrigin bidOrigin = new BIDOrigin();
        if (!fromPhoneVerification) {
            CheckAdVerificationStatus.AdValidationStatus status = BIDUtil.JSONStringToObject(getIntent().getStringExtra("K_AD_VALIDATION_STATUS"), CheckAdVerificationStatus.AdValidationStatus.class);

            bidOrigin = status.getOrigin();

            String args = "ac=" + status.getAcrPublicKeyResponse().getCode() + "&did=" + BlockIDSDK.getInstance().getDID();

            String pageUrl;
            if (!TextUtils.isEmpty(bidOrigin.authPage)) {
                if (bidOrigin.authPage.contains("?")) {
                    pageUrl = bidOrigin.authPage + "&";
                } else {
                    pageUrl = bidOrigin.authPage + "?";
                }
            } else {
                pageUrl = "blockid://authenticate?";
            }
            bidOrigin.authPage = pageUrl + args;

        } else {
            BIDTenant tenant = BlockIDSDK.getInstance().getTenant();
            bidOrigin.tag = tenant.getTenantTag();
            bidOrigin.url = tenant.getTenantId();
            bidOrigin.communityName = tenant.getCommunity();
            bidOrigin.communityId = tenant.getCommunityId();
            bidOrigin.authPage = "blockid://authenticate";
            bidOrigin.api = tenant.getDns();
        }

        // Requests the session with the fixed arguments "none" and "phone"; the result comes back
        // through CallbackDispatcher2.
        BlockIDSDK.getInstance().generateNewSession(bidOrigin, "none", "phone", null, new CallbackDispatcher2(this, 6));
    }

    /**
     * Marks the screen idle again and hides the spinner, and registers a
     * SimSelectionTouchInterceptor on the SIM list.
     */
    public final void hideProgress() {
        isIdle = true;
        simRecyclerView.addOnItemTouchListener(new SimSelectionTouchInterceptor(this));
        progressBar.setVisibility(View.GONE);
        waitText.setVisibility(View.GONE);
    }

    /**
     * Does nothing while busy. Phone verification calls super.onBackPressed directly, which avoids
     * re-entering this class's override that calls back here. The other flows clear the pending
     * deep link, open ApplicationAuthActivity or HomeActivity depending on fromAppAuth, and
     * finishAffinity drops the rest of the task.
     */
    public final void exitToNext() {
        if (isIdle) {
            if (fromPhoneVerification) {
                super.onBackPressed();
            } else {
                DeepLinkActivity.deepLinkUrl = null;
                Intent intent = fromAppAuth ? new Intent(this, ApplicationAuthActivity.class) : new Intent(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                overridePendingTransition(0, 0);
                startActivity(intent);
                finishAffinity();
            }
        }
    }

    /**
     * Lists active subscriptions, skipping any whose carrier name is exactly "Emergency calls
     * only" or "No service". For example, two subscriptions with one on "No service" yield a
     * single entry. A missing permission or a null subscription list ends in the no-SIM branch.
     * Any usable SIM starts the session at once.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void loadSimCards() {
        this.simDetails.clear();

        List<SimDetail> simDetailList = null;
        List<SimDetail> simDetails = new ArrayList();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(this);
            List<SubscriptionInfo> infoList = subscriptionManager.getActiveSubscriptionInfoList();
            if (infoList != null) {
                for (int i = 0; i < infoList.size(); ++i) {
                    String carrierName = infoList.get(i).getCarrierName().toString();
                    if (!carrierName.equals("Emergency calls only") && !carrierName.equals("No service")) {
                        SimDetail simDetail = new SimDetail();
                        // The number and ICC id are stored as the platform returns them, even if
                        // empty or null.
                        String mobileNumber = infoList.get(i).getNumber();
                        String iccId = infoList.get(i).getIccId();
                        simDetail.carrierName = carrierName;
                        simDetail.mobileNumber = mobileNumber;
                        simDetail.iccId = iccId;
                        simDetails.add(simDetail);
                    }
                }
            }

            simDetailList = simDetails;
        }

        if (simDetailList != null && simDetailList.size() != 0) {
            this.simDetails.addAll(simDetailList);
            startSession();
        } else {
            // With no usable SIM the list shows one placeholder entry labelled "no SIM detected",
            // the no-SIM card appears, and the send button and country code are hidden.
            isIdle = true;

            SimDetail noSimModal = new SimDetail();
            noSimModal.carrierName = getString(R.string.label_no_sim_detected);
            this.simDetails.add(noSimModal);
            this.noSimCard.setVisibility(View.VISIBLE);
            this.sendTextButton.setVisibility(View.INVISIBLE);
            this.ccText.setVisibility(View.INVISIBLE);
        }
        // Runs after both branches so the adapter redraws from the refilled shared list.
        simAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the screen busy so back navigation is ignored, shows the spinner and registers the
     * same touch interceptor.
     */
    public final void hideProgressAndShowProgress() {
        isIdle = false;
        simRecyclerView.addOnItemTouchListener(new SimSelectionTouchInterceptor(this));
        progressBar.setVisibility(View.VISIBLE);
        waitText.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onBackPressed() {
        // The cancel event is logged even when exitToNext ignored the press because a request was
        // running.
        this.exitToNext();
        EventLogger eventLogger = EventLogger.getInstance(this);
        eventLogger.logEvent("Phone Enrolment", "Cancel Request");
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not checked, so any permission result is handled as the READ_PHONE_STATE
        // request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean isPermissionGranted = PermissionUtils.allGranted(grantResults);

        if (isPermissionGranted) {
            loadSimCards();
        } else {
            ErrorDialog errorDialog = new ErrorDialog(this);
            // Phone verification gets a fixed denial message; the other flow formats
            // permissionAlertArg into its alert text.
            String message = fromPhoneVerification ? getString(R.string.label_phone_state_permission_deny) : getString(R.string.label_phone_state_permission_alert, permissionAlertArg);
            errorDialog.showError(null, null, message, new ScanDismissRouter(this, errorDialog, 1));
        }
    }

    /**
     * Retry from the verification error dialog after the SMS session could not be created.
     */
    public final void onErrorDismissed() {
        // startSession shows the progress indicator itself before requesting a new session.
        startSession();
    }

    /**
     * Retry from the verification error dialog after the message gateways could not be loaded.
     */
    public final void onErrorRetry() {
        hideProgressAndShowProgress();
        // Progress is shown before the asynchronous gateway request; the result arrives through
        // MultiCallbackHandler.
        loadMessageGateways();
    }

    public final void loadMessageGateways() {
        // The gateways are requested for the SDK's current tenant, not the one built from the
        // validation status.
        BlockIDSDK.getInstance().getMessageGateways(BlockIDSDK.getInstance().getTenant(), new MultiCallbackHandler(this, 16));
    }

    /**
     * Shows a Cancel/Retry error dialog. The errorMessage flag is only handed on to the
     * SimSelectionDialogListener attached to the first button.
     */
    public final void showVerificationError(boolean errorMessage) {
        ErrorDialog errorDialog = new ErrorDialog(this);
        errorDialog.showFullError(null, getString(R.string.label_error), getString(R.string.label_failed_mobile_number_verification), getString(R.string.label_cancel), getString(R.string.label_retry), new SimSelectionDialogListener(this, errorDialog, errorMessage), new ActivityDismissListener(this, errorDialog, 7));
    }


    public final void showOfflineDialog() {
        ErrorDialog errorDialog = new ErrorDialog(this);
        // The dialog icon is loaded from a raw resource id; DialogDismissHandler receives the
        // dialog so it can dismiss it.
        errorDialog.showError(ResourceHelper.getDrawable(this, 2131230977), getString(R.string.label_your_are_offline), getString(R.string.label_please_check_your_internet_connection), new DialogDismissHandler(this, errorDialog, 5));
    }

}
