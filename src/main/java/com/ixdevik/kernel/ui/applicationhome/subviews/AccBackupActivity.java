/*
 * Shows the account backup screen with branding fonts and colors, and picks its header text from
 * the workflow passed in the launching intent. onCreate reads the "K_FLOW" extra first, then
 * inflates the layout and themes each view. onBackPressed reads the same workflow value. From the
 * more tab it only closes the screen. Any other value, including a missing one, calls
 * MainApplication.resetSdk and opens UserNotRegisterActivity before closing.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import android.support.v4.media.a_2;
import app.push.BaseActivity;
import theme.ThemeApplier;
import branding.BrandingConfig;
import listeners.ActivityClickListener;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.utils.ResetSDKMessages;

public class AccBackupActivity extends BaseActivity {

    // #region CONSTANT DECLARATION
    public static final int ZERO_VALUE = 0;
    // #endregion CONSTANT DECLARATION

    // #region DATA MEMBER DECLARATION
    public WORKFLOW_TYPE workflowType;

    public AppCompatTextView headerText;
    public AppCompatTextView backupDescText;
    public AppCompatTextView keepSafeText;
    public AppCompatTextView viewingHintText;
    public AppCompatTextView nearbyCamsText;
    public AppCompatTextView nearbyObsText;
    public AppCompatTextView tapNextText;
    public AppCompatButton nextButton;

    @Keep
    public enum WORKFLOW_TYPE {
        REGISTRATION,
        MORE_TAB
    }

    // #endregion DATA MEMBER DECLARATION
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras, since getExtras() is used without a check. If
        // the "K_FLOW" key is absent, workflowType stays null, and both the header and back
        // handling then take the registration path.
        workflowType = (WORKFLOW_TYPE) getIntent().getExtras().get("K_FLOW");
        setContentView(R.layout.activity_acc_backup);

        ConstraintLayout parent_layout = findViewById(R.id.constraint_about_parent);
        parent_layout.setBackgroundColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary4()));

        headerText = findViewById(R.id.txt_header);
        s0_2.g(BrandingConfig.theme.fonts, getAssets(), headerText);
        ThemeApplier.applyTheme(BrandingConfig.theme.colors, headerText);
        // MORE_TAB shows the recovery mnemonic title. REGISTRATION or null shows the account
        // backup title.
        if (workflowType != null && workflowType.equals(WORKFLOW_TYPE.MORE_TAB))
            headerText.setText(getString(R.string.label_recovery_mnemonic));
        else
            headerText.setText(getString(R.string.label_ac_backup));

        backupDescText = findViewById(R.id.txt_ac_backup_desc);
        x0_2.h(BrandingConfig.theme.fonts, getAssets(), backupDescText);
        backupDescText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getPrimary3()));

        keepSafeText = findViewById(R.id.txt_keep_it_safe);
        s0_2.g(BrandingConfig.theme.fonts, getAssets(), keepSafeText);
        keepSafeText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getPrimary3()));

        viewingHintText = findViewById(R.id.txt_when_viewing);
        x0_2.h(BrandingConfig.theme.fonts, getAssets(), viewingHintText);
        viewingHintText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getPrimary3()));

        nearbyCamsText = findViewById(R.id.txt_nearby_cams);
        x0_2.h(BrandingConfig.theme.fonts, getAssets(), nearbyCamsText);
        // The two nearby-warning lines use the Primary2 color, while the other body texts use
        // Primary3.
        nearbyCamsText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getPrimary2()));

        nearbyObsText = findViewById(R.id.txt_nearby_obs);
        x0_2.h(BrandingConfig.theme.fonts, getAssets(), nearbyObsText);
        nearbyObsText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getPrimary2()));

        tapNextText = findViewById(R.id.txt_tap_next_recovery);
        x0_2.h(BrandingConfig.theme.fonts, getAssets(), tapNextText);
        tapNextText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getPrimary3()));

        nextButton = findViewById(R.id.btn_next);
        SdkHelpers.applyBoldFont(BrandingConfig.theme.fonts, getAssets(), nextButton);
        a_2.j(BrandingConfig.theme.colors, nextButton);
        nextButton.setOnClickListener(new ActionClickListener(this, ZERO_VALUE));

        ((AppCompatImageView) findViewById(R.id.img_back)).setOnClickListener(new ActivityClickListener(this, 1));
    }

    @Override
    public final void onBackPressed() {
        // The default back handling runs first. After it, the workflow decides whether to simply
        // close or to reset and go to the not-registered screen.
        super.onBackPressed();
        if (workflowType != null && workflowType.equals(WORKFLOW_TYPE.MORE_TAB)) {
            animateBack();
            finish();
        } else {
            // Leaving the backup screen during registration resets the SDK with the back-press
            // message. The user is then sent to UserNotRegisterActivity instead of the previous
            // screen.
            MainApplication.resetSdk(ResetSDKMessages.BACK_PRESS_ACCOUNT_BACKUP_SCR.getMessage());
            Intent intent = new Intent(this, UserNotRegisterActivity.class);
            startActivity(intent);
            animateBack();
            finish();
        }
    }
}
