/*
 * Shows a branded waiting screen and starts an SDK data migration when the launching intent
 * carries K_IS_BLOCKID_DATA_MIGRATION set to true, with this activity as both context and result
 * listener. The SDK reports back through onMigrationComplete. On success it shows a success dialog
 * that a delayed task receives two seconds later. On failure it shows an error dialog whose image,
 * text and dismiss handling depend on whether the failure was a connection error. Without the
 * extra, no migration starts and the screen stays as laid out.
 */
package com.ixdevik.kernel.ui.migration;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.DataMigration.DataMigrationHelper;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.ActivityDismissListener;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.SuccessDialog;

import app.push.BaseActivity;
import app.push.TenantConfig;
import branding.BrandingConfig;
import dialogs.DialogDismissListener;
import resources.ResourceHelper;
import tasks.DialogRunnable;
import theme.ThemeApplier;

public class MigrationActivity extends BaseActivity implements DataMigrationHelper.IMigrationListener {
    public AppCompatTextView titleText;
    public AppCompatTextView messageText;
    public AppCompatTextView waitText;
    /**
     * Read from the intent in onCreate, and false when the extra is absent.
     */
    public boolean isBlockIdDataMigration;
    public static final int INITIAL_VALUE = 0;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migration);
        ConstraintLayout constraintLayout = findViewById(R.id.constraint_migration);
        constraintLayout.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
        titleText = (AppCompatTextView) findViewById(R.id.txt_title);
        ThemeApplier.applyColors(BrandingConfig.instance.colors, titleText);
        titleText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getBold()));
        messageText = (AppCompatTextView) findViewById(R.id.txt_message);
        ThemeApplier.applyColors(BrandingConfig.instance.colors, messageText);
        messageText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));
        waitText = (AppCompatTextView) findViewById(R.id.txt_please_wait);
        ThemeApplier.applyColors(BrandingConfig.instance.colors, waitText);
        waitText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));
        isBlockIdDataMigration = getIntent().getBooleanExtra("K_IS_BLOCKID_DATA_MIGRATION", false);
        if (isBlockIdDataMigration) {
            // The tenant from TenantConfig is passed twice, followed by true, and this activity
            // receives the result through onMigrationComplete.
            BlockIDSDK.getInstance().migrateData(this, TenantConfig.tenant, TenantConfig.tenant, true, MigrationActivity.this);
        }
    }

    @Override
    public final void onMigrationComplete(final boolean isSuccess, final ErrorManager.ErrorResponse errorResponse) {
        if (isSuccess) {
            Dialog successDialog = new SuccessDialog(this, getString(R.string.label_migration_complete));
            successDialog.show();
            // The DialogRunnable holding the shown dialog runs 2000 ms later on the Handler's
            // looper, so the dialog stays up at least until then unless dismissed.
            new Handler().postDelayed(new DialogRunnable(this, successDialog, 6), 2000);
        } else {
            // A null error response is replaced by the SDK's K_SOMETHING_WENT_WRONG code and
            // message, so the code check below always has a response to read.
            ErrorManager.ErrorResponse response = errorResponse != null ? errorResponse : new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getMessage());
            ErrorDialog errorDialog = new ErrorDialog(this);
            // Defaults are no image, the generic error title, the migration-failed message and a
            // DialogDismissListener.
            Drawable errorImage = null;
            String errorTitle = getString(R.string.label_error);
            String errorMessage = getString(R.string.label_migration_fail);
            DialogInterface.OnDismissListener errorDialogOnDismissListener = new DialogDismissListener(this, errorDialog, 2);
            // A connection error replaces all four defaults with the offline image, the offline
            // title, the check-connection message and an ActivityDismissListener. Any other code
            // keeps the defaults.
            if (response.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                errorImage = ResourceHelper.getDrawable(this, 2131230977);
                errorTitle = getString(R.string.label_your_are_offline);
                errorMessage = getString(R.string.label_please_check_your_internet_connection);
                errorDialogOnDismissListener = new ActivityDismissListener(this, errorDialog, 3);
            }
            errorDialog.showError(errorImage, errorTitle, errorMessage, errorDialogOnDismissListener);
        }
    }
}
