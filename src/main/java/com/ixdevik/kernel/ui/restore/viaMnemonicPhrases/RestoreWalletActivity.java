/*
 * Collects a twelve-word recovery phrase in twelve text fields, restores the wallet from it
 * through the BlockID SDK and then registers a tenant. onCreate finds the fields, gives each a
 * watcher and styles the screen. The watchers keep the restore button enabled only while every
 * field has text, and they spread a pasted twelve-word phrase across the fields.
 * restoreFromPhrases reads the fields in order. On failure it posts message 102 to RestoreHandler,
 * which shows the error look. The next edit posts message 101, which puts back the normal look.
 */
package com.ixdevik.kernel.ui.restore.viaMnemonicPhrases;

import theme.ThemeApplier;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.documentScanner.ViewClickListener;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.restore.AccountRestorationActivity;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.LoadingDialog;
import com.ixdevik.kernel.utils.ResetSDKMessages;

import actions.ActivityClickListener;
import branding.BrandingConfig;
import callbacks.ActivityCallback;
import app.push.BaseActivity;
import app.push.TenantConfig;
import eventlog.EventLogger;
import listeners.EditorActionListener;
import listeners.EnrollmentDismissListener;
import resources.ResourceHelper;
import ui.restore.RestoreWalletDismissListener;
import ui.restore.RestoreWalletEditorListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RestoreWalletActivity extends BaseActivity {

    public final static int INITIAL_STATE = 0;
    public AppCompatTextView headerText;
    public AppCompatTextView restoreDescText;
    public AppCompatTextView errorText;
    public AppCompatButton restoreButton;
    public ConstraintLayout errorLayout;
    public LoadingDialog loadingDialog;
    /**
     * Read from the "is_from_restore_options_screen" intent extra, defaulting to false. It decides
     * whether handleExit only closes this screen or resets through resetAndShowUnregistered.
     */
    public boolean fromRestoreOptions;
    /**
     * Field order is word order: index 0 is the first mnemonic word and index 11 the twelfth, and
     * restoreFromPhrases relies on this.
     */
    public final TextInputLayout[] phraseLayouts = new TextInputLayout[12];
    /**
     * Parallel to phraseLayouts: watcher i belongs to field i, so the paste path can detach and
     * reattach each field's own watcher.
     */
    public final TextWatcher[] phraseWatchers = new TextWatcher[phraseLayouts.length];
    /**
     * Built during field initialisation, so it uses the looper of the thread creating the
     * activity.
     */
    public final RestoreHandler handler = new RestoreHandler();

    @Override
    public void onCreate(Bundle p_bundle) {
        super.onCreate(p_bundle);
        setContentView(R.layout.activity_restore_wallet);
        fromRestoreOptions = getIntent().getBooleanExtra("is_from_restore_options_screen", false);
        loadingDialog = new LoadingDialog(RestoreWalletActivity.this);

        ConstraintLayout constraintParent = findViewById(R.id.constraint_parent);
        constraintParent.setBackgroundColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));

        AppCompatImageView backImg = findViewById(R.id.img_back);
        backImg.setOnClickListener(new ViewClickListener(this, 3));

        headerText = findViewById(R.id.txt_header);
        headerText.setText(getString(R.string.label_restore_acc));
        ThemeApplier.applyTextColor(BrandingConfig.current.colors, headerText);
        headerText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getBold()));

        restoreDescText = findViewById(R.id.txt_restore_acc_desc);
        ThemeApplier.applyTextColor(BrandingConfig.current.colors, restoreDescText);
        restoreDescText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getRegular()));

        errorText = findViewById(R.id.tv_error);
        errorText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getMisc2()));
        errorText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getRegular()));

        errorLayout = findViewById(R.id.layout_error);

        for (int i = 0; i < phraseLayouts.length; i++) {
            // Builds zero-padded view ids that match the layout: i = 0 gives "phrase_01" and i = 9
            // gives "phrase_10".
            String phraseId = "phrase_" + (i < 9 ? "0" : "") + (i + 1);
            int phraseVal = getResources().getIdentifier(phraseId, "id", getPackageName());
            // Each included row layout holds its own til_phrase, so the lookup runs inside the row
            // to get that row's field.
            phraseLayouts[i] = findViewById(phraseVal).findViewById(R.id.til_phrase);
            phraseLayouts[i].setHint("" + (i < 9 ? "0" : "") + (i + 1));
            phraseLayouts[i].setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.current.fonts.getRegular()));

            phraseWatchers[i] = new TextWatcher() {
                public void beforeTextChanged(CharSequence p_s, int p_start, int p_count, int p_after) {
                }

                public void onTextChanged(CharSequence p_s, int p_start, int p_before, int p_count) {

                    // The button reads "try again" only after a failed restore (message 102), so
                    // any edit after a failure clears the error styling.
                    if (TextUtils.equals(restoreButton.getText().toString(), getResources().getString(R.string.label_try_again)))
                        handler.sendEmptyMessage(101);

                    // Only the newly inserted characters are examined. Typing one letter gives a
                    // one-character string, while pasting a phrase gives the whole pasted text.
                    String pastedStr = p_s.toString().substring(p_start, p_start + p_count);
                    if (pastedStr.contains(" ")) {
                        // a pasted phrase with one word per field is spread across all fields
                        String[] keywordsArr = pastedStr.split(" ");
                        // Only a phrase of exactly twelve words is distributed. Any other text
                        // containing a space stays as typed, and the method returns without
                        // changing the button state.
                        if (keywordsArr.length == phraseLayouts.length) {
                            for (int x = 0; x < phraseLayouts.length; x++) {
                                // Every watcher is detached before each setText, so filling one
                                // field cannot re-enter this method and run the paste or blank
                                // checks part way through.
                                for (int j = 0; j < phraseLayouts.length; j++)
                                    phraseLayouts[j].getEditText().removeTextChangedListener(phraseWatchers[j]);
                                phraseLayouts[x].getEditText().setText(keywordsArr[x].trim());
                            }
                            // All twelve fields now hold a word, so the button is enabled directly
                            // without running the blank check.
                            restoreButton.setEnabled(true);
                            restoreButton.setBackgroundResource(2131230871);
                            // The watchers are reattached only after all fields are filled, so
                            // that later single edits are tracked again.
                            for (int j = 0; j < phraseLayouts.length; j++)
                                phraseLayouts[j].getEditText().addTextChangedListener(phraseWatchers[j]);
                        }
                        return;
                    }

                    // Any empty field disables the button, so a restore can only start with twelve
                    // non-empty entries.
                    boolean isAnyBlank = false;
                    for (TextInputLayout textInputLayout : phraseLayouts)
                        if (TextUtils.isEmpty(textInputLayout.getEditText().getText().toString()))
                            isAnyBlank = true;

                    if (isAnyBlank) {
                        restoreButton.setEnabled(false);
                        restoreButton.setBackgroundResource(2131230878);
                    } else {
                        restoreButton.setEnabled(true);
                        restoreButton.setBackgroundResource(2131230871);
                    }
                }

                public void afterTextChanged(Editable p_editable) {
                }};
            phraseLayouts[i].getEditText().addTextChangedListener(phraseWatchers[i]);
        }
        // Only the sixth field gets an explicit Next action and its own editor-action handler.
        phraseLayouts[5].getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        phraseLayouts[5].getEditText().setOnEditorActionListener(new EditorActionListener(this, 2));
        // The twelfth field's editor action goes to a listener that receives this activity.
        phraseLayouts[11].getEditText().setOnEditorActionListener(new RestoreWalletEditorListener(this));

        applyFieldStyles();

        // The watchers above read restoreButton, which is assigned only here, so they depend on
        // text changing only after onCreate has finished.
        restoreButton = findViewById(R.id.btn_restore);
        android.support.v4.media.a_2.j(BrandingConfig.current.colors, restoreButton);
        SdkHelpers.applyBoldFont(BrandingConfig.current.fonts, getAssets(), restoreButton);
        restoreButton.setOnClickListener(new ActivityClickListener(this, 5));
    }

    public void restoreFromPhrases() {
        BlockIDSDK sdk = BlockIDSDK.getInstance();

        ArrayList<String> mnemonic = new ArrayList<>();

        // Each word is trimmed, so stray spaces around a word do not reach the SDK.
        for (TextInputLayout textInputLayout : phraseLayouts) {
            mnemonic.add(textInputLayout.getEditText().getText().toString().trim());
        }

        // The SDK reports success as a boolean. A false result does no tenant registration and
        // only switches the screen to its error state.
        boolean isRestored = sdk.restoreWallet(mnemonic);
        if (!isRestored) {
            EventLogger.getInstance(RestoreWalletActivity.this).logEvent("Wallet Creation via Restoration by Mnemonic", "Fail");
            handler.sendEmptyMessage(102);
        } else {
            EventLogger.getInstance(RestoreWalletActivity.this).logEvent("Wallet Creation via Restoration by Mnemonic", "Success");
            // The loading dialog stays up while tenant registration runs, and the ActivityCallback
            // handles the result.
            loadingDialog.show();
            // Restore mode is set before registerTenant is called.
            BlockIDSDK.getInstance().setRestoreMode();

            // Uses the built-in tenant when the app is set to the default one. Otherwise it builds
            // a BIDTenant from the tag, community and API of the application's current tenant.
            if (MainApplication.useDefaultTenant)
                BlockIDSDK.getInstance().registerTenant(TenantConfig.tenant, new ActivityCallback(this, 14));
            else {
                BIDTenant tenant = new BIDTenant(MainApplication.instance.tenant.getTag(), MainApplication.instance.tenant.getCommunity(), MainApplication.instance.tenant.getApi());
                BlockIDSDK.getInstance().registerTenant(tenant, new ActivityCallback(this, 14));
            }
        }
    }

    /**
     * Puts back the normal field look. It is called at start-up and again from message 101 to undo
     * the error colours.
     */
    public void applyFieldStyles() {
        int[][] states = {
                {android.R.attr.state_focused},
                {android.R.attr.state_hovered},
        };
        int[] colors = {
                Color.parseColor(BrandingConfig.current.colors.getWarmGrey()),
                Color.parseColor(BrandingConfig.current.colors.getWarmGrey()),
        };
        ColorStateList boxColorList = new ColorStateList(states, colors);

        // The focused and unfocused entries between them match every state, so the hint is dark
        // grey whatever the field's state, and the hovered entry is never reached.
        states = new int[][]{{android.R.attr.state_focused}, {-android.R.attr.state_focused}, {android.R.attr.state_hovered}};
        colors = new int[]{Color.parseColor(BrandingConfig.current.colors.getDarkGrey()), Color.parseColor(BrandingConfig.current.colors.getDarkGrey()), Color.parseColor(BrandingConfig.current.colors.getDarkGrey())};
        ColorStateList hintColorList = new ColorStateList(states, colors);

        for (TextInputLayout textInputLayout : phraseLayouts) {
            textInputLayout.setBoxStrokeColorStateList(boxColorList);
            textInputLayout.setDefaultHintTextColor(hintColorList);
        }
    }

    @Override
    public void onBackPressed() {
        // The back press is passed on first. Logging and the exit route follow it.
        super.onBackPressed();

        EventLogger.getInstance(this).logEvent("Restoration via Mnemonic", "Cancel Request");
        handleExit(ResetSDKMessages.BACK_PRESS_FROM_ENTER_MNEMONICS_SCR.getMessage());
    }

    public void handleExit(String message) {
        // Coming from the restore options screen, the activity just closes with a back animation.
        // Otherwise the SDK is reset with the given message and the unregistered flow is shown.
        if (fromRestoreOptions) {
            finish();
            animateBack();
        } else
            resetAndShowUnregistered(message);
    }

    public void showErrorDialog(String loggerMessage, String errorMessage) {
        ErrorDialog errorDialog = new ErrorDialog(RestoreWalletActivity.this);
        // The logger message goes to the dismiss listener, so the reason is recorded when the user
        // closes the dialog.
        errorDialog.showErrorWithButton(null, getString(R.string.label_error), errorMessage, getString(R.string.label_ok), new EnrollmentDismissListener(RestoreWalletActivity.this, errorDialog, loggerMessage, 2));
    }

    public void showOfflineDialog(String loggerMessage) {
        ErrorDialog errorDialog = new ErrorDialog(RestoreWalletActivity.this);
        errorDialog.showError(ResourceHelper.getDrawable(RestoreWalletActivity.this, 2131230977),
                getString(R.string.label_your_are_offline),
                getString(R.string.label_please_check_your_internet_connection),
                new RestoreWalletDismissListener(this, errorDialog, loggerMessage));
    }

    public void openAccountRestoration() {
        Intent intentRestoration = new Intent(RestoreWalletActivity.this, AccountRestorationActivity.class);
        // The flag tells the next screen that the restore came through the mnemonic route.
        intentRestoration.putExtra("K_IS_FROM_MNEMONIC_ROUTE", true);
        startActivity(intentRestoration);
        // finishAffinity closes this activity and the ones below it in the task, so back does not
        // return to phrase entry.
        finishAffinity();
        animateForward();
    }

    @SuppressLint("HandlerLeak")
    public final class RestoreHandler extends Handler {
        /**
         * Handlers are reached through this weak reference, and a message that arrives after the
         * activity is gone is dropped at the null check.
         */
        public final WeakReference<RestoreWalletActivity> activity = new WeakReference<>(RestoreWalletActivity.this);

        @Override
        public void handleMessage(Message p_msg) {
            RestoreWalletActivity restoreActivity = activity.get();
            if (restoreActivity == null)
                return;
            switch (p_msg.what) {
                // Normal state: default colours, the description shown, the error row hidden and
                // the original button label back.
                case 101:
                    restoreActivity.applyFieldStyles();
                    restoreActivity.restoreDescText.setVisibility(View.VISIBLE);
                    restoreActivity.errorLayout.setVisibility(View.GONE);
                    restoreActivity.restoreButton.setText(R.string.label_restore_acc);
                    break;
                // Error state: box and hint turn the misc2 colour, the description is hidden and
                // the error row is shown. The button reads "try again", which the watchers check
                // to trigger message 101.
                case 102:
                    int[][] states = {
                            {android.R.attr.state_focused},
                            {android.R.attr.state_hovered},
                    };
                    int[] colors = {
                            Color.parseColor(BrandingConfig.current.colors.getMisc2()),
                            Color.parseColor(BrandingConfig.current.colors.getMisc2()),
                    };
                    ColorStateList boxColorList = new ColorStateList(states, colors);

                    states = new int[][]{{android.R.attr.state_focused}, {android.R.attr.state_enabled}};
                    colors = new int[]{Color.parseColor(BrandingConfig.current.colors.getMisc2()), Color.parseColor(BrandingConfig.current.colors.getMisc2())};
                    ColorStateList hintColorList = new ColorStateList(states, colors);

                    for (TextInputLayout textInputLayout : restoreActivity.phraseLayouts) {
                        textInputLayout.setBoxStrokeColorStateList(boxColorList);
                        textInputLayout.setDefaultHintTextColor(hintColorList);
                    }
                    restoreActivity.restoreDescText.setVisibility(View.INVISIBLE);
                    restoreActivity.errorLayout.setVisibility(View.VISIBLE);
                    restoreActivity.restoreButton.setText(R.string.label_try_again);
                    break;
            }
        }
    }

}
