/*
 * Shows the twelve recovery words of the SDK wallet's mnemonic in numbered, brand-styled slots,
 * and can save a screenshot of the whole layout to the device's images. onCreate reads the
 * workflow type from the "K_FLOW" extra, and that type sets the header, checkbox visibility and
 * OK-button state. onCreate also registers walletReceiver for wallet-creation broadcasts, and
 * onDestroy unregisters it. The receiver opens the auth screen on success, or resets the SDK and
 * returns to the launcher on failure. saveScreenshot runs from the permission callback when
 * request code 1510 is reported as granted.
 */
package com.ixdevik.kernel.ui.restore.viaMnemonicPhrases;

import android.view.Gravity;
import theme.ThemeApplier;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import auth.DeviceAuthClickListener;

import app.ui.listeners.ActionClickListener;
import app.push.BaseActivity;
import ui.restore.MnemonicCheckListener;
import branding.BrandingConfig;

import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.LauncherActivity;
import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.AccBackupActivity.WORKFLOW_TYPE;
import com.ixdevik.kernel.ui.applicationhome.subviews.ApplicationAuthActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.ViewClickListener;
import com.ixdevik.kernel.utils.ResetSDKMessages;
import com.ixdevik.kernel.utils.ToastManager;
import com.ixdevik.kernel.utils.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MnemonicPhraseActivity extends BaseActivity {
    public static final int ZERO_VALUE = 0;
    /**
     * There are twelve slots. During onCreate each entry first holds its slot's number view and is
     * then overwritten with that slot's word view, so after setup every element refers to a word
     * view.
     */
    public final AppCompatTextView[] phraseViews = new AppCompatTextView[12];
    public AppCompatTextView headerText, copyText, screenshotText;
    /**
     * Set in onCreate to the single write-storage permission. onRequestPermissionsResult checks
     * the grant results against this array, not the array the system passes in.
     */
    public String[] permissions;
    public ConstraintLayout parentLayout;
    public AppCompatCheckBox checkBox;
    public AppCompatButton okButton;
    public List<String> mnemonicWords;
    /**
     * Taken from the "K_FLOW" intent extra. REGISTRATION and MORE_TAB change the header, checkbox,
     * OK button and back-press behaviour.
     */
    public WORKFLOW_TYPE workflowType;

    @Override
    public final void onBackPressed() {
        // In the registration flow, leaving this screen resets the SDK and opens the
        // not-registered screen. Every other flow just finishes with the back animation.
        boolean isBackPressFromAcctCreation = workflowType.equals(WORKFLOW_TYPE.REGISTRATION);
        super.onBackPressed();
        if (isBackPressFromAcctCreation) {
            MainApplication.resetSdk(ResetSDKMessages.BACK_PRESS_MNEMONIC_PHRASE_INFO.getMessage());
            Intent intent = new Intent(this, UserNotRegisterActivity.class);
            startActivity(intent);
            animateBack();
            finish();
        } else {
            animateBack();
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        animateForward();
        // The matching unregister is in onDestroy, so walletReceiver only hears wallet-creation
        // broadcasts while this activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(walletReceiver, new IntentFilter(BlockIDSDK.K_WALLET_CREATION));
        workflowType = (WORKFLOW_TYPE) getIntent().getSerializableExtra("K_FLOW");
        setContentView(R.layout.activity_mnemonic_phrase);
        permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        parentLayout = findViewById(R.id.constraint_parent);
        parentLayout.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
        AppCompatTextView toolbar_title = findViewById(R.id.txt_info);
        toolbar_title.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));
        findViewById(R.id.img_back).setOnClickListener(new DeviceAuthClickListener(MnemonicPhraseActivity.this, 4));
        headerText = findViewById(R.id.txt_header);
        s0_2.g(BrandingConfig.instance.fonts, getAssets(), headerText);
        ThemeApplier.applyTextColor(BrandingConfig.instance.colors, headerText);
        // Only MORE_TAB gets the recovery-mnemonic header. A null or any other workflow type gets
        // the account-backup header.
        if (workflowType != null && workflowType.equals(WORKFLOW_TYPE.MORE_TAB)) {
            headerText.setText(getString(R.string.label_recovery_mnemonic));
        } else {
            headerText.setText(getString(R.string.label_ac_backup));
        }
        // The loop below reads indexes 0 to 11 of this list, so it needs at least twelve words.
        mnemonicWords = BlockIDSDK.getInstance().getMnemonic();
        // Each phrase slot (phrase_01 .. phrase_12) holds a number view and a word view
        for (int i = 0; i < phraseViews.length; i++) {
            // Builds a two-digit label. For example, i = 0 gives "01" and id phrase_01, and i = 11
            // gives "12" and id phrase_12.
            String index = i < 9 ? "0" + (i + 1) : "" + (i + 1);
            String phraseViewId = "phrase_%s";
            String id = String.format(phraseViewId, index);
            @SuppressLint("DiscouragedApi")
            int mnemonicPhraseId = getResources().getIdentifier(id, "id", getPackageName());
            phraseViews[i] = findViewById(mnemonicPhraseId).findViewById(R.id.text_number);
            // The number view shows the label with a dot, for example "03. " for the third slot.
            phraseViews[i].setText(String.format("%s. ", index));
            s0_2.g(BrandingConfig.instance.fonts, getAssets(), phraseViews[i]);
            ThemeApplier.applyTextColor(BrandingConfig.instance.colors, phraseViews[i]);
            // The same array entry is reused for the word view inside the same slot, replacing the
            // number view stored above.
            phraseViews[i] = findViewById(mnemonicPhraseId).findViewById(R.id.text_phrase);
            phraseViews[i].setText(mnemonicWords.get(i));
            s0_2.g(BrandingConfig.instance.fonts, getAssets(), phraseViews[i]);
            ThemeApplier.applyTextColor(BrandingConfig.instance.colors, phraseViews[i]);
        }
        copyText = findViewById(R.id.txt_copy);
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), copyText);
        copyText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));
        findViewById(R.id.constraint_copy).setOnClickListener(new ActionClickListener(MnemonicPhraseActivity.this, 3));
        screenshotText = findViewById(R.id.txt_screenshot);
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), screenshotText);
        screenshotText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));
        findViewById(R.id.constraint_screenshot).setOnClickListener(new ViewClickListener(MnemonicPhraseActivity.this, 4));
        checkBox = findViewById(com.ixdevik.blockid.sdk.R.id.checkbox);
        checkBox.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));
        checkBox.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getBlack()));
        // In the MORE_TAB flow the checkbox is hidden with INVISIBLE, which keeps its layout
        // space, and the OK button is not disabled.
        if (workflowType.equals(WORKFLOW_TYPE.MORE_TAB)) {
            checkBox.setVisibility(View.INVISIBLE);
        }
        okButton = findViewById(R.id.btn_ok);
        // In REGISTRATION the OK button starts disabled. MnemonicCheckListener, attached at the
        // end of onCreate, receives the checkbox changes.
        if (workflowType.equals(WORKFLOW_TYPE.REGISTRATION)) {
            okButton.setBackgroundResource(2131230878);
            okButton.setEnabled(false);
        } else if (workflowType.equals(WORKFLOW_TYPE.MORE_TAB)) {
            okButton.setBackgroundResource(2131230871);
        }
        SdkHelpers.applyBoldFont(BrandingConfig.instance.fonts, getAssets(), okButton);
        android.support.v4.media.a_2.j(BrandingConfig.instance.colors, okButton);
        okButton.setOnClickListener(new app.dialogs.ActionClickListener(MnemonicPhraseActivity.this, 3));
        checkBox.setOnCheckedChangeListener(new MnemonicCheckListener(this));
    }

    /**
     * Draws parentLayout into a bitmap at its current size and stores it as a JPEG at quality 90.
     * The file is named with a yyyyMMddHHmmss timestamp, an underscore, the app label and ".jpg".
     */
    public final void saveScreenshot() {
        String dateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        View v = parentLayout;
        String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        try {
            String fileName = dateTime + "_" + appName + ".jpg";
            // The layout must already be measured. A zero width or height makes createBitmap
            // throw, and the catch below turns that into the error toast.
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            v.draw(c);
            // From Android 10 (Q) the image is inserted through MediaStore without a file path.
            // Older versions write directly into a ScreenShots folder on external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // DATE_ADDED is in seconds and DATE_TAKEN is in milliseconds, which is why only
                // the first value is divided by 1000.
                values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                ContentResolver contentResolver = getContentResolver();
                Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // A null uri here, or a null stream below, is turned into an IOException so the
                // shared catch shows the error toast.
                if (uri == null) {
                    throw new IOException("MediaStore insert failed");
                }
                try (OutputStream imageOut = contentResolver.openOutputStream(uri)) {
                    if (imageOut == null) {
                        throw new IOException("No output stream for " + uri);
                    }
                    b.compress(Bitmap.CompressFormat.JPEG, 90, imageOut);
                    imageOut.flush();
                }
            } else {
                @SuppressLint("SdCardPath") String mPath = Environment.getExternalStorageDirectory().toString() + "/ScreenShots/";
                File dir = new File(mPath);
                // The mkdirs result is not checked. If the folder cannot be created, opening the
                // FileOutputStream throws and the failure lands in the catch.
                if (!dir.exists()) dir.mkdirs();
                File imageFile = new File(dir, fileName);
                try (FileOutputStream imageOut = new FileOutputStream(imageFile)) {
                    b.compress(Bitmap.CompressFormat.JPEG, 90, imageOut);
                    imageOut.flush();
                    imageOut.close();
                }
            }
            // The success toast is reached only if rendering and writing finished without an
            // exception on either branch.
            ToastManager.getInstance().show(MnemonicPhraseActivity.this, getResources().getString(R.string.label_screenshot_saved), ToastManager.ToastType.TOAST_TYPE_SUCCESS, Gravity.BOTTOM);
        } catch (Exception ex) {
            // Every failure is logged and reported as an error toast, and nothing is rethrown to
            // the caller.
            ex.printStackTrace();
            ToastManager.getInstance().show(MnemonicPhraseActivity.this, getResources().getString(R.string.label_something_went_wrong), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
        }
    }

    @Override
	public final void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(walletReceiver);
    }

	/**
	 * Acts only on the K_WALLET_GENERATED and K_WALLET_GENERATION_FAILED messages and ignores any
	 * other. Both branches start the next screen without animation, then call finishAffinity to
	 * close this activity and the ones below it in the task.
	 */
	public final BroadcastReceiver walletReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra(BlockIDSDK.K_MESSAGE);
            if (message.equals(BlockIDSDK.K_WALLET_GENERATED)) {
                Intent i = new Intent(MnemonicPhraseActivity.this, ApplicationAuthActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                finishAffinity();
            } else if (message.equals(BlockIDSDK.K_WALLET_GENERATION_FAILED)) {
                // The SDK is reset before the launcher starts, so the launcher opens after the
                // reset call has been made.
                MainApplication.resetSdk(ResetSDKMessages.WALLET_GENERATION_FAILED_VIA_MNEMONIC_PHRASES.getMessage());
                Intent i = new Intent(MnemonicPhraseActivity.this, LauncherActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                finishAffinity();
            }
        }
    };

	@Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1510 is handled, and other codes are not passed to super.
        // saveScreenshot runs only when PermissionUtils reports the write permission as granted.
        if (requestCode == 1510) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (PermissionUtils.handlePermissionResults(requestCode, grantResults, this.permissions, this)) {
                saveScreenshot();
            }
        }
    }
}
