/*
 * Restore side of a data transfer. onCreate takes a payload extra from a launch with the expected
 * action, empties that intent, sets the SDK license key, shows the branded waiting screen and
 * after 2000 ms posts either g_2 or TransferRunnable. restoreWallet2 Base64-decodes the payload
 * into TransferPayloadData, restores the wallet from its mnemonic and registers its tenant;
 * restoreAccounts commits the restoration and fetches the tenant config with a callback holding
 * the payload's accounts, filterAccountsByOrigin keeps accounts matching a JSON origin list, and
 * linkAccounts pre-links each one. restoreAccounts dereferences payload, so restoreWallet2 must
 * have set it first.
 */
package com.ixdevik.kernel.ui.dataTransfer;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.g_2;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import app.adapters.ConfigFetchCallback;
import app.push.BaseActivity;
import branding.BrandingConfig;
import app.callbacks.ActivityEnrollmentCallback;
import app.callbacks.CallbackDispatcher2;
import app.callbacks.CallbackHandler;
import app.ui.listeners.DialogDismissListener;
import app.ui.listeners.LinkedUserListener;
import app.ui.listeners.TransferDismissListener;
import app.ui.listeners.TransferRunnable;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.ApplicationAuthActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.OriginFilter;
import com.ixdevik.kernel.ui.restore.viaQR.TransferPayloadData;
import com.ixdevik.kernel.ui.userconsent.ConsentPinVerificationActivity;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.ResetSDKMessages;

import java.util.ArrayList;
import java.util.List;

import strings.StringLookup;

import org.json.JSONArray;
import org.json.JSONObject;

import resources.ResourceHelper;


public class VIDToBIDDataTransferActivity extends BaseActivity {

    /**
     * Holds the raw extra until restoreWallet2 overwrites it with the decoded JSON text.
     */
    public String encodedPayload;
    public TransferPayloadData payload;
    /**
     * busy is set true in onCreate and makes onBackPressed ignore back while it stays true;
     * hasPayload is true only when the expected action carried a non-null payload extra.
     */
    public boolean busy, hasPayload;
    /**
     * Static, so it outlives this instance and is shared by every instance; onCreate sets it only
     * when a payload exists and the SDK reports ready, and never clears it.
     */
    public static boolean restoreStarted;

    /**
     * Both launchers are registered in field initialisers because registerForActivityResult must
     * be called before the activity is started; auth results go to ActivityEnrollmentCallback with
     * mode 5, PIN results to CallbackDispatcher2 with mode 4.
     */
    public final ActivityResultLauncher<Intent> authLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityEnrollmentCallback(this, 5));
    public final ActivityResultLauncher<Intent> pinLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new CallbackDispatcher2(this, 4));


    public AppCompatTextView txtFetchingData;
    public AppCompatTextView txtAppClose;
    public AppCompatTextView tvPleaseWait;
    public AppCompatTextView txtVersion;
    public AppCompatTextView txtBuildNumber;
    public ProgressBar progressBar;
    public AppCompatImageView logoImage;

    static {
        StringLookup.decode(-149369451562603L);
        StringLookup.decode(-149317911955051L);
        StringLookup.decode(-149270667314795L);
        StringLookup.decode(-149494005614187L);
        StringLookup.decode(-149442466006635L);
        StringLookup.decode(-149081688753771L);
        StringLookup.decode(-149030149146219L);
        StringLookup.decode(-149004379342443L);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The payload extra is read before the intent is emptied; a launch with any other action
        // leaves hasPayload false.
        if (StringLookup.decode(-148175450654315L).equals(intent.getAction())) {
            encodedPayload = getIntent().getStringExtra(StringLookup.decode(-148360134248043L));
            intent.setAction(null);
            intent.setData(null);
            // Emptying the activity's own intent means a later getIntent call no longer exposes
            // the payload.
            intent.replaceExtras(new Bundle());
            intent.setFlags(BIDToVIDDataTransferActivity.NO_RESULT_CODE);
            hasPayload = encodedPayload != null;
        } else {
            hasPayload = false;
        }
        // Set before the readiness check near the end of onCreate.
        BlockIDSDK.getInstance().setLicenseKey(StringLookup.decode(-147569860265579L));
        setContentView(R.layout.activity_data_transfer_bid_to_vid);

        busy = true;

        ConstraintLayout container = findViewById(R.id.progress_scr_data_transfer);
        container.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        logoImage = findViewById(R.id.img_logo);

        txtFetchingData = findViewById(R.id.txt_fetching_data);
        txtFetchingData.setText(getString(R.string.label_data_transfer_is_in_progress));

        txtAppClose = findViewById(R.id.txt_app_close);
        txtAppClose.setText(R.string.label_dont_close_the_app);

        tvPleaseWait = findViewById(R.id.tv_please_wait);
        tvPleaseWait.setText(R.string.label_initiating_transfer_please_wait);
        tvPleaseWait.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getBlack()));

        Typeface regularTypeface = Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular());
        tvPleaseWait.setTypeface(regularTypeface);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar_launch);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.instance.colors.getPrimary1())));

        txtVersion = findViewById(R.id.txt_ver_number);
        txtVersion.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getBlack()));
        String versionNumber = getResources().getString(R.string.app_version)
                + StringLookup.decode(-148209810392683L) + MainApplication.getDeviceCodeSuffix();
        txtVersion.setText(versionNumber);
        Typeface verLabelFont = Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular());
        txtVersion.setTypeface(verLabelFont);

        txtBuildNumber = findViewById(R.id.txt_build_number);
        txtBuildNumber.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getBlack()));
        String buildNumber = StringLookup.decode(-148218400327275L) + getResources().getString(R.string.app_build)
                + StringLookup.decode(-148226990261867L) + MainApplication.getDeviceCodePrefix() + StringLookup.decode(-148166860719723L);
        txtBuildNumber.setText(buildNumber);
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), txtBuildNumber);


        boolean openApp = hasPayload;

        // Begins in the waiting state that showContent defines.
        showContent();

        // Both branches wait 2000 ms; without a payload, or with an SDK that is not ready,
        // TransferRunnable is told whether a payload was present.
        if (openApp && BlockIDSDK.getInstance().isReady()) {
            restoreStarted = true;
            new Handler().postDelayed(new g_2(this,8)  , 2000);
        } else {
            new Handler().postDelayed(new TransferRunnable(this, openApp) , 2000);
        }

    }

    /**
     * Acts only when the configured primary auth equals the AUTH_PIN name: with a registered PIN
     * it opens PIN verification through pinLauncher, without one it opens ApplicationAuthActivity
     * through authLauncher, each with one boolean extra set to true. Any other primary auth
     * launches nothing, and a null value throws on equals.
     */
    public final void startPrimaryAuth() {
        String primaryAuth = BrandingConfig.instance.appConstants.getPrimaryAuth();
        if (primaryAuth.equals(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_PIN.name()) && BlockIDSDK.getInstance().isPinRegistered()) {
            Intent intent = new Intent(this, ConsentPinVerificationActivity.class);
            intent.putExtra(StringLookup.decode(-148020831831659L), true);
            pinLauncher.launch(intent);
            onActivityLaunched();
        } else if (primaryAuth.equals(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_PIN.name()) && !BlockIDSDK.getInstance().isPinRegistered()) {
            Intent intent2 = new Intent(this, ApplicationAuthActivity.class);
            intent2.putExtra(StringLookup.decode(-147900572747371L), true);
            authLauncher.launch(intent2);
            onActivityLaunched();
        }
    }

    /**
     * The auth screens are opened without a transition, like every other step of the transfer.
     */
    public final void onActivityLaunched() {
        // Zero enter and exit animations replace the transition of the activity started just
        // before this call, so it has to follow the launch.
        overridePendingTransition(0, 0);
    }

    /**
     * The restoration data is committed before the accounts are checked, so it is committed even
     * when there is nothing to link. A null or empty list goes straight home; otherwise the
     * loading state is shown and the tenant config is fetched with a ConfigFetchCallback that
     * holds the accounts.
     */
    public final void restoreAccounts() {
        BlockIDSDK.getInstance().commitRestorationData();

        List<BIDLinkedAccount> accounts = payload.accounts;


        if (accounts == null || accounts.size() <= 0) {
            goHome();
            return;
        }
        if (accounts != null && accounts.size() != 0) {
            showLoading();
            txtFetchingData.setText(R.string.label_fetching_data);

            BIDTenant tenant = BlockIDSDK.getInstance().getTenant();

            BlockIDSDK.getInstance().fetchConfig(tenant.getDns(), new ConfigFetchCallback(this, accounts));
        }

    }

    /**
     * On a failed wallet restore the error dialog is shown and the method stops before restore
     * mode or tenant registration; on success the tenant is registered with CallbackHandler mode
     * 8.
     */
    public final void restoreWallet2() {
        showLoading();
        // Flag 2 is Base64.NO_WRAP; the decoded text overwrites encodedPayload, so decoding is
        // correct only once per received payload and a second call would try to decode JSON text.
        encodedPayload = new String(Base64.decode(encodedPayload, 2));

        payload = BIDUtil.JSONStringToObject(encodedPayload, TransferPayloadData.class);

        List mnemonicCode;
        if (payload != null) {
            mnemonicCode = payload.mnemonic;
        } else {
            // A payload that does not parse passes a null mnemonic list to restoreWallet.
            mnemonicCode = null;
        }

        boolean restored = BlockIDSDK.getInstance().restoreWallet(mnemonicCode);
        if (!restored) {
            String message = getString(R.string.label_wallet_restoration_failed);
            // The user-facing failure string goes first and the reset log message second.
            showError(message, ResetSDKMessages.WALLET_GENERATION_FAILED_DURING_DATA_TRANSFER.getMessage());
            return;
        }

        BlockIDSDK.getInstance().setRestoreMode();

        BIDTenant tenant = payload.tenant;
        BlockIDSDK.getInstance().registerTenant(tenant, new CallbackHandler(this, 8));
    }


    /**
     * Each JSON object supplies three string fields for one BIDOrigin; an entry that is not an
     * object or lacks a field is dropped by the empty catch. Accounts keep their order and are
     * kept when any origin matches under OriginFilter mode 1. Example: 3 origins with one
     * malformed give 2 BIDOrigin entries; accounts A and B where only B matches pass [B] to
     * linkAccounts, and an empty result goes home through it.
     */
    public final void filterAccountsByOrigin(JSONArray origins, List<BIDLinkedAccount> accounts) {
        List<BIDLinkedAccount> filteredAccounts = new ArrayList<>();
        List<BIDOrigin> supportedOrigins = new ArrayList<>();
        for (int i = 0; i < origins.length(); i++) {
            try {
                JSONObject originJSON = origins.getJSONObject(i);
                BIDOrigin origin = new BIDOrigin();
                origin.api = originJSON.getString(StringLookup.decode(-148123911046763L));
                origin.tag = originJSON.getString(StringLookup.decode(-148072371439211L));
                origin.community = originJSON.getString(StringLookup.decode(-148046601635435L));
                supportedOrigins.add(origin);
            } catch (Exception e) {
            }
        }
        for (BIDLinkedAccount account : accounts) {
                if(supportedOrigins.stream().anyMatch(new OriginFilter(account, 1))) {
                    filteredAccounts.add(account);
                }
        }
        linkAccounts(filteredAccounts);
    }


    @Override
    public final void onBackPressed() {
        // When busy is false, default back handling runs and then resetAndShowUnregistered
        // receives the back-press log message; otherwise the press is swallowed.
        if (!busy) {
            super.onBackPressed();
            String logMessage = ResetSDKMessages.BACK_PRESS_DURING_DATA_TRANSFER_FROM_VERIZONID_TO_BLOCKID.getMessage();
            resetAndShowUnregistered(logMessage);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        getIntent();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Calls addPreLinkedUser once per account in list order, each time with a LinkedUserListener
     * built from this activity, the index and the whole list; for three accounts the listeners get
     * indexes 0, 1 and 2. An empty list goes home at once.
     */
    public final void linkAccounts(List<BIDLinkedAccount> accounts) {

        //Link accounts
        if (accounts.size() > 0) {

            for (int i = 0; i < accounts.size(); i++) {

                BlockIDSDK.getInstance().addPreLinkedUser(
                        accounts.get(i).getUserId(),
                        accounts.get(i).getSmartcardhash(),
                        accounts.get(i).getSceptoken(),
                        accounts.get(i).getScepExpiry(),
                        accounts.get(i).getOrigin(),
                        accounts.get(i).getAccount(),
                        new LinkedUserListener(this, i, accounts));

            }
        } else {
            goHome();
        }
    }

    /**
     * Switches to the working state: transfer messages shown; logo, prompt and version lines
     * hidden; the progress bar keeps its visibility.
     */
    public final void showLoading() {
        txtFetchingData.setVisibility(View.VISIBLE);
        txtAppClose.setVisibility(View.VISIBLE);
        logoImage.setVisibility(View.GONE);
        tvPleaseWait.setVisibility(View.GONE);
        txtVersion.setVisibility(View.GONE);
        txtBuildNumber.setVisibility(View.GONE);
    }

    /**
     * The reverse of showLoading, and it also forces the progress bar visible.
     */
    public final void showContent() {
        txtFetchingData.setVisibility(View.GONE);
        txtAppClose.setVisibility(View.GONE);
        logoImage.setVisibility(View.VISIBLE);
        tvPleaseWait.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        txtVersion.setVisibility(View.VISIBLE);
        txtBuildNumber.setVisibility(View.VISIBLE);
    }

    /**
     * title is passed to showErrorWithButton after the error label; message is not displayed but
     * handed to TransferDismissListener along with the dialog.
     */
    public final void showError(String title, String message) {
        ErrorDialog builder = new ErrorDialog(this);
        builder.showErrorWithButton(null,
                getString(R.string.label_error), title, getString(R.string.label_ok), new TransferDismissListener(this, builder, message));
    }

    /**
     * logMessage is not displayed; it goes to DialogDismissListener with the dialog and mode 0.
     */
    public final void showOfflineError(String logMessage) {
        ErrorDialog builder = new ErrorDialog(this);
        builder.showError(ResourceHelper.getDrawable(this
                ,2131230977),
                getString(R.string.label_your_are_offline),
                getString(R.string.label_please_check_your_internet_connection),
                new DialogDismissListener(this,//Context
                        builder, //Dialog
                        logMessage, //LogMessage
                        0
                ));
    }

    /**
     * finish and finishAffinity close this activity and the ones below it with the same affinity,
     * while NEW_TASK with CLEAR_TASK makes HomeActivity the root of a fresh task with one boolean
     * extra set to true; the zero transition keeps the switch unanimated.
     */
    public final void goHome() {
        finish();
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra(StringLookup.decode(-148793925944939L), true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finishAffinity();
    }
}
