package com.ixdevik.kernel.ui.restore;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import theme.ThemeApplier;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.restore.restoresuccess.RestoreSuccessActivity;
import com.ixdevik.kernel.utils.DataHelper;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.ResetSDKMessages;

import listeners.RestoreDismissListener;

import eventlog.EventLogger;

import restore.LinkUserListener;

import app.callbacks.DocuVerifyCallback;

import app.push.BaseActivity;

import branding.BrandingConfig;

import app.adapters.CallbackDispatcher;

import java.util.List;

/**
 * Screen shown while wallet data is restored through the SDK. The flow flags come from intent
 * extras. They only shape log text, reset messages and the success-screen extra.
 */
public class AccountRestorationActivity extends BaseActivity {

    public AppCompatTextView fetchingDataText, appCloseText;

    public boolean isFromSelfie;

    /**
     * Only ever set to true, in onCreate before the restore call. While it is true, onBackPressed
     * ignores the press entirely.
     */
    public boolean restoreInProgress;

    public boolean isFromMnemonic;

    public boolean isFromQrRoute;

    /**
     * Both launchers are registered as field initializers because the Activity Result API requires
     * registration before the activity reaches STARTED. Registering later throws
     * IllegalStateException.
     */
    public final ActivityResultLauncher<Intent> firstResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                                                                                               new CallbackDispatcher(this, 11));

    public final ActivityResultLauncher<Intent> secondResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                                                                                                new DocuVerifyCallback(this, 16));

    /**
     * Overrides the default back press behavior.
     * <p>
     * Prevents the back press action if a restore operation is currently in progress.
     * Otherwise, it proceeds with the standard back press handling which navigates back in the activity stack.
     */
    @Override
    public final void onBackPressed() {

        // Check if a restore operation is in progress
        if(!restoreInProgress) {
            // super.onBackPressed runs first, then the cancel is logged and the SDK is reset. With
            // no flow flag set, the logged text reads "Restoration via null".
            super.onBackPressed();
            EventLogger.getInstance(AccountRestorationActivity.this)
                       .logEvent("Restoration via " + getRestoreFlowType(), "Cancel Request");
            // The flow type is appended to the reset message. On the QR route, for example, the
            // message ends in "QR".
            resetAndShowUnregistered(ResetSDKMessages.BACK_PRESS_FROM_RESTORE_VIA.getMessage() + getRestoreFlowType());
        }
    }

    /**
     * Initializes the activity and sets up the user interface for account restoration.
     * This method applies various UI theming and text customization based on the provided
     * branding configuration. It also checks the incoming intent to determine the restoration
     * flow type (e.g., selfie, QR code, or mnemonic phrase) and triggers the restoration
     * process using the SDK.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those calls return null.
        setContentView(R.layout.activity_restore_process);

        // Determine the restoration flow type from the intent extras
        isFromSelfie = getIntent().hasExtra("K_IS_FROM_RESTORE_WITH_SELFIE") &&
                getIntent().getBooleanExtra("K_IS_FROM_RESTORE_WITH_SELFIE", false);

        // A missing extra yields false. Several flags can be true at once, and getRestoreFlowType
        // then prefers selfie, then QR, then mnemonic.
        isFromMnemonic = getIntent().hasExtra("K_IS_FROM_MNEMONIC_ROUTE") &&
                getIntent().getBooleanExtra("K_IS_FROM_MNEMONIC_ROUTE", false);

        isFromQrRoute = getIntent().hasExtra("K_IS_FROM_RESTORE_VIA_QR_ROUTE") &&
                getIntent().getBooleanExtra("K_IS_FROM_RESTORE_VIA_QR_ROUTE", false);

        // Retrieve and apply the background color to the progress scr_restore ConstraintLayout.
        ConstraintLayout defaultBackgroundLayout = findViewById(R.id.progress_scr_restore);
        // Color.parseColor throws IllegalArgumentException if the branding value is not a valid
        // color string such as "#RRGGBB".
        defaultBackgroundLayout.setBackgroundColor(Color.parseColor(BrandingConfig.theme.colors
                                                                                       .getSecondary4()));

        // Retrieve and customize the "Fetching Data" TextView.
        fetchingDataText = findViewById(R.id.txt_fetching_data);
        x0_2.h(BrandingConfig.theme.fonts,
                          getAssets(),
                          fetchingDataText);
        fetchingDataText.setTextColor(Color.parseColor(BrandingConfig.theme.colors
                                                                           .getPrimary3()));

        // Retrieve and customize the "App Close" TextView.
        appCloseText = findViewById(R.id.txt_app_close);
        x0_2.h(BrandingConfig.theme.fonts,
                          getAssets(),
                          appCloseText);
        ThemeApplier.apply(BrandingConfig.theme.colors, appCloseText);

        // Set the flag to indicate that the restore process is in progress.
        restoreInProgress = true;

        // Initiate the restoration process using the BlockIDSDK.
        BlockIDSDK.getInstance().restoreUserDataFromWallet(new androidx.camera.lifecycle.d_2(this, 9));
    }

    /**
     * Commits the restoration data and pre-links any pre-linked user accounts.
     * This method retrieves a list of BIDLinkedAccount objects from the DataHelper and,
     * if the list is not empty, iterates through each account to pre-link it using the
     * BlockIDSDK. If no accounts are found, the restoration success UI is triggered.
     */
    public final void commitAndPreLinkAccounts() {

        // Commit the restoration data. This step is essential to finalize changes
        // made during the restoration process.
        BlockIDSDK.getInstance().commitRestorationData();

        // Retrieve the list of pre-linked user accounts from DataHelper.
        List<BIDLinkedAccount> bidPreLinkedAccountList = DataHelper.getInstance().getBIDLinkedAccountList();

        // Check if the pre-linked account list exists and contains accounts.
        if(bidPreLinkedAccountList != null && bidPreLinkedAccountList.size() > 0) {
            // Iterate through the list of accounts and pre-link each one.
            for(int index = 0; index < bidPreLinkedAccountList.size(); index++) {
                // Each account gets its own call with a listener carrying its index and the whole
                // list. The loop issues the next call without waiting for any result. The success
                // screen is opened here only when the list is null or empty.
                BlockIDSDK.getInstance()
                          .addPreLinkedUser(bidPreLinkedAccountList.get(index).getUserId(), // User ID
                                            bidPreLinkedAccountList.get(index).getSmartcardhash(), // Smart card hash
                                            bidPreLinkedAccountList.get(index).getSceptoken(), // SCEP token
                                            bidPreLinkedAccountList.get(index).getScepExpiry(), // SCEP expiry date
                                            bidPreLinkedAccountList.get(index).getOrigin(), // Origin of the linking request
                                            bidPreLinkedAccountList.get(index).getAccount(), // Account details
                                            new LinkUserListener(this, // Callback listener for handling the
                                                                 // linking result
                                                                 index, bidPreLinkedAccountList));
            }
        } else {
            // If there are no accounts to pre-link, display the restoration success UI.
            openRestoreSuccess();
        }
    }

    /**
     * Determines and returns a string representing the type of restoration flow being used.
     * This method checks boolean flags to identify if the restoration process was initiated
     * via Selfie, QR, or Mnemonic.
     *
     * @return A string identifying the restoration flow type ("LiveID Selfie", "QR", or "Mnemonic Phrase").
     * Returns null if no specific flow type is detected.
     */
    public final String getRestoreFlowType() {

        // Default flow type if none of the specific conditions are met.
        String restoreFlowType = null;

        // Check if the restoration flow was initiated from a Selfie.
        if(this.isFromSelfie) {
            // Selfie is checked first, so it wins over QR and mnemonic when more than one flag is
            // set.
            restoreFlowType = "LiveID Selfie";
        }
        // Check if the restoration flow was initiated from a QR.
        else if(this.isFromQrRoute) {
            restoreFlowType = "QR";
        }
        // Check if the restoration flow was initiated from a Mnemonic.
        else if(this.isFromMnemonic) {
            restoreFlowType = "Mnemonic Phrase";
        }
        // Null when no flag is set. Callers concatenate it into log and reset strings and pass it
        // as an intent extra, so null reaches all of them.
        return restoreFlowType;
    }

    /**
     * Displays a generic error dialog with a customizable message and dismiss action.
     * <p>
     * This method creates an instance of the {@link ErrorDialog} and shows it to the user. The dialog
     * contains a standard title, a custom error message, and an OK button. The dialog's dismiss action
     * is handled by the {@link RestoreDismissListener}.
     *
     * @param errorMsg        The custom error message to be displayed in the dialog.
     * @param restoreFlowType The value passed on to the dismiss listener.
     */
    public final void showErrorDialog(final String errorMsg, final String restoreFlowType) {

        // Create a new ErrorDialog instance.
        ErrorDialog errorDialog = new ErrorDialog(AccountRestorationActivity.this);

        // Show the error dialog with a title, a custom error message, and an OK button.
        errorDialog.showErrorWithButton(null, // Title is set to null
                                        getString(R.string.label_error), // Using a standard error title from string resources
                                        errorMsg, // Custom error message passed as a parameter
                                        getString(R.string.label_ok), // Using a standard "OK" button label from string resources
                                        new RestoreDismissListener(AccountRestorationActivity.this,
                                                                   errorDialog, restoreFlowType, 1));
    }

    /**
     * Starts the RestoreSuccessActivity and finishes the current activity.
     * After finishing, it triggers a forward animation for a smooth transition.
     */
    public final void openRestoreSuccess() {

        // Start the RestoreSuccessActivity.
        Intent restoreSuccessIntent = new Intent(AccountRestorationActivity.this, RestoreSuccessActivity.class);
        // The extra is null when no flow flag is set.
        restoreSuccessIntent.putExtra("restore_flow_type", getRestoreFlowType());
        // Started before finishAffinity, which finishes this activity and those below it in the
        // task that share its affinity. This clears the restore screens from beneath the success
        // screen.
        startActivity(restoreSuccessIntent);

        // Finish the current activity and its parent activities in the back stack.
        finishAffinity();

        // Apply a forward animation to signify progression in the app's flow.
        animateForward();
    }
}
