/*
 * Lets a user set a new password for one linked account, which arrives as a JSON intent extra
 * together with its list position. onCreate first starts identity checks: a Face policy launches
 * the consent liveness screen through the result launcher; a missing or empty policy type, or
 * Fingerprint, runs device authentication with this activity as listener. A failed check or a
 * cancelled keyguard leaves the screen. It then styles every view from BrandingConfig. Pressing OK
 * runs attemptPasswordReset, which checks the two fields against each other and the account's
 * policy rules, then locks the form and calls the SDK. restoreUiState undoes that lock.
 */
package com.ixdevik.kernel.ui.resetpassword;

import theme.ThemeApplier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import avatar.AvatarUtils;

import branding.BrandingConfig;

import app.callbacks.ActivityEnrollmentCallback;
import app.callbacks.CallbackAdapter;

import clicks.DisabledClickListener;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.authentication.biometric.IBiometricResponseListener;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDPasswordPolicy;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.userconsent.ConsentLiveIdVerificationActivity;
import com.ixdevik.kernel.utils.ToastManager;
import com.ixdevik.kernel.utils.tooltipmanager.TooltipManager;

import androidx.activity.result.contract.ActivityResultContracts;

import eventlog.EventLogger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import listeners.EditorActionListener;

import app.push.BaseActivity;

import tooltips.TooltipDefaults;

import touch.ParentTouchListener;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, IBiometricResponseListener {

    public static final int NO_FLAGS = 0;

    public TextInputEditText passwordField, confirmPasswordField;
    public ConstraintLayout parentLayout;
    public AppCompatImageView backIcon, recommendationIcon;
    public TextInputLayout passwordLayout, confirmPasswordLayout;
    public AppCompatTextView pleaseWaitText, headerText, recommendationsText, userRoleText, userIdText, personaInitialsText, enterPasswordText;
    public ProgressBar progressBar;
    public AppCompatButton okButton, cancelButton;

    /**
     * Read from the "listPosition" extra, defaulting to 0; it picks the avatar background color.
     */
    public int listPosition;
    /**
     * Set to true just before the SDK reset call and back to false in restoreUiState.
     */
    public boolean isSubmitting;
    /**
     * Deserialized in onCreate; supplies the user id, account, origin and password policy used by
     * the display, the tooltip and every validation rule.
     */
    public BIDLinkedAccount linkedAccount;

    /**
     * Registered in a field initializer so registration happens while the activity is being
     * created, before it is started, as the Activity Result API requires.
     */
    public final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityEnrollmentCallback(this, 8));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        setContentView(R.layout.activity_reset_password);
        // The "linkedAccount" extra must be present: a missing extra makes Gson return null, and
        // the policy check on the next statement would then throw.
        linkedAccount = new Gson().fromJson(getIntent().getStringExtra("linkedAccount"), BIDLinkedAccount.class);
        listPosition = getIntent().getIntExtra("listPosition", 0);

        // Three outcomes: authtype "Face" launches liveness consent; null policy, empty authtype
        // or "Fingerprint" runs device auth; any other value, e.g. "PIN", starts neither check and
        // just shows the form.
        if (linkedAccount.getPasswordPolicy() != null && !TextUtils.isEmpty(linkedAccount.getPasswordPolicy().authtype) && !linkedAccount.getPasswordPolicy().authtype.equalsIgnoreCase("Fingerprint")) {
            if (linkedAccount.getPasswordPolicy().authtype.equalsIgnoreCase("Face")) {
                Intent livenessIntent = new Intent(this, ConsentLiveIdVerificationActivity.class);
                // The consent screen receives this boolean extra to know it was opened from
                // password reset; its result goes to the launcher's callback.
                livenessIntent.putExtra("K_IF_FROM_RESET_PASSWORD", true);
                livenessIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activityResultLauncher.launch(livenessIntent);
            }
        } else {
            // The outcome comes back through onBiometricAuthResult and onNonBiometricAuth; a
            // keyguard prompt's cancellation arrives in onActivityResult.
            BIDAuthProvider.getInstance().verifyDeviceAuth(this, getResources().getString(R.string.label_biometric_auth), getResources().getString(R.string.label_biometric_auth_req), false, this);
        }

        parentLayout = findViewById(R.id.parent_layout);
        // Color.parseColor throws IllegalArgumentException on an unparseable branding string, so
        // every branding color must be a valid color string.
        parentLayout.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
        headerText = findViewById(R.id.txt_header);
        headerText.setVisibility(View.VISIBLE);
        s0_2.g(BrandingConfig.instance.fonts, getAssets(), headerText);
        ThemeApplier.applyTextColor(BrandingConfig.instance.colors, headerText);
        headerText.setText(getResources().getString(R.string.label_reset_password));

        parentLayout.setOnTouchListener(new ParentTouchListener(this, 1));

        personaInitialsText = findViewById(R.id.txt_persona_initials);
        // The avatar color comes from listPosition, so the same position always gives the same
        // tint.
        personaInitialsText.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(AvatarUtils.getColor(listPosition))));

        personaInitialsText.setText(AvatarUtils.getInitials(linkedAccount.getUserId()));
        s0_2.g(BrandingConfig.instance.fonts, getAssets(), personaInitialsText);
        personaInitialsText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        userIdText = findViewById(R.id.txt_userid);
        userIdText.setText(linkedAccount.getUserId());
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), userIdText);
        userIdText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));

        userRoleText = findViewById(R.id.txt_user_role_type);
        userRoleText.setText(linkedAccount.getOrigin().getTag());
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), userRoleText);
        userRoleText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getDarkGrey()));

        backIcon = findViewById(R.id.img_back);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);

        pleaseWaitText = findViewById(R.id.txt_please_wait);
        ThemeApplier.applyTextColor(BrandingConfig.instance.colors, pleaseWaitText);
        pleaseWaitText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));

        enterPasswordText = findViewById(R.id.tv_enter_password);
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), enterPasswordText);
        enterPasswordText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));

        recommendationsText = findViewById(R.id.tv_password_recommendations);
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), recommendationsText);
        recommendationsText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary2()));

        passwordLayout = findViewById(R.id.til_password);
        confirmPasswordLayout = findViewById(R.id.til_confirm_password);
        // Must run after both TextInputLayouts are looked up, since it writes their stroke and
        // hint colors.
        updateFieldStrokeColors();
        passwordField = findViewById(R.id.edt_password);
        confirmPasswordField = findViewById(R.id.edt_confirm_password);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        confirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());
        passwordField.setOnFocusChangeListener(this);
        confirmPasswordField.setOnFocusChangeListener(this);
        // Confirm is the last field, so its keyboard shows a Done action, handled by the listener
        // set below.
        confirmPasswordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        confirmPasswordField.setOnEditorActionListener(new EditorActionListener(this, 1));

        okButton = findViewById(R.id.btn_ok);
        SdkHelpers.applyBoldFont(BrandingConfig.instance.fonts, getAssets(), okButton);
        android.support.v4.media.a_2.j(BrandingConfig.instance.colors, okButton);
        okButton.setOnClickListener(this);

        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));
        cancelButton.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary2()));
        cancelButton.setOnClickListener(this);

        recommendationIcon = findViewById(R.id.iv_pwd_recommendation);
        recommendationIcon.setOnClickListener(this);
    }

    /**
     * Builds the neutral colors for both password boxes: warm grey stroke when focused or hovered,
     * dark grey hint in every state. It runs at startup and on each focus change of either field,
     * which clears the Misc2 mismatch highlight set by attemptPasswordReset.
     */
    public final void updateFieldStrokeColors() {
        int[][] states = {
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_hovered},
        };

        int[] colors = {
                Color.parseColor(BrandingConfig.instance.colors.getWarmGrey()),
                Color.parseColor(BrandingConfig.instance.colors.getWarmGrey()),
        };

        // The focused and not-focused entries together cover every state, so the hint stays dark
        // grey whatever the field's state.
        int[][] hintStates = {
                new int[]{android.R.attr.state_focused},
                new int[]{-android.R.attr.state_focused},
                new int[]{android.R.attr.state_hovered},
        };

        int[] hintColors = {
                Color.parseColor(BrandingConfig.instance.colors.getDarkGrey()),
                Color.parseColor(BrandingConfig.instance.colors.getDarkGrey()),
                Color.parseColor(BrandingConfig.instance.colors.getDarkGrey())};

        ColorStateList strokeColor = new ColorStateList(states, colors);
        ColorStateList hintColorState = new ColorStateList(hintStates, hintColors);

        passwordLayout.setBoxStrokeColorStateList(strokeColor);
        passwordLayout.setDefaultHintTextColor(hintColorState);

        confirmPasswordLayout.setBoxStrokeColorStateList(strokeColor);
        confirmPasswordLayout.setDefaultHintTextColor(hintColorState);
    }

    @Override
    public void onClick(View v) {
        // One listener serves OK, Cancel, the back icon and the recommendation icon, told apart by
        // view id.
        int id = v.getId();
        if (id == R.id.btn_ok) {
            attemptPasswordReset();
        } else if (id == R.id.btn_cancel || id == R.id.img_back) {
            onBackPressed();
        } else if (id == R.id.iv_pwd_recommendation) {
            // The tooltip shows the policy's first description only when it is non-empty;
            // otherwise message stays null and is passed as is.
            BIDLinkedAccount linkedAccount = this.linkedAccount;
            String message = null;
            if (linkedAccount != null &&
                    linkedAccount.getPasswordPolicy() != null) {
                com.ixdevik.blockid.sdk.datamodel.BIDPasswordPolicy passwordPolicy = this.linkedAccount.getPasswordPolicy();
                if (passwordPolicy.descriptions != null && passwordPolicy.descriptions.size() != 0 && !TextUtils.isEmpty(passwordPolicy.descriptions.get(0))) {
                    message = passwordPolicy.descriptions.get(0);
                }
            }
            TooltipManager.getInstance().showTooltip(this,
                    findViewById(R.id.iv_pwd_recommendation), Gravity.BOTTOM, TooltipManager.TooltipEnum.pwd_recommendation,
                    message, TooltipDefaults.DEFAULT);
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and returns before any
     * network call: both fields filled, fields equal, then each enabled policy rule. Only when all
     * pass is the form locked and the SDK reset started.
     */
    public final void attemptPasswordReset() {
        hideKeyboard(this);
        // getText is required non-null; if either field is empty, the warning toast at the end of
        // the method is shown instead.
        if (!Objects.requireNonNull(passwordField.getText()).toString().equals("") &&
                !Objects.requireNonNull(confirmPasswordField.getText()).toString().equals("")) {
            if (passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                String password = passwordField.getText().toString();

                // Without a policy or its rules no client-side rule is checked and the password
                // goes straight to the SDK.
                BIDPasswordPolicy passwordPolicy = linkedAccount.getPasswordPolicy();
                if (passwordPolicy != null && passwordPolicy.rules != null) {
                    // Validate password against BIDLinkedAccount.passwordPolicy requirements
                    if ((passwordPolicy.rules.min_enabled && password.length() < passwordPolicy.rules.min) ||
                            (passwordPolicy.rules.min_numbers_enabled && password.chars().filter(Character::isDigit).count() < (long) passwordPolicy.rules.min_numbers) ||
                            (passwordPolicy.rules.min_alpha_caps_enabled && password.chars().filter(Character::isUpperCase).count() < (long) passwordPolicy.rules.min_alpha_caps)) {
                        ToastManager.getInstance().show(this, firstDescription(passwordPolicy), ToastManager.ToastType.TOAST_TYPE_WARNING, Gravity.BOTTOM);
                        return;
                    }
                    // Example: allowed list "!@" and password "Ab1!" gives four one-character
                    // matches for length four, so it passes; "Ab1%" gives three of four and is
                    // rejected.
                    if (passwordPolicy.rules.special_chars_allowed_enabled) {
                        // Starts false, so an empty allowed list or any exception while building
                        // the pattern rejects the password.
                        boolean isPasswordAllowed = false;
                        try {
                            if (!TextUtils.isEmpty(passwordPolicy.rules.special_chars_allowed)) {
                                // Every character must be alphanumeric or one of the allowed special characters
                                String specialCharEscaped = Pattern.compile("\\\\(.)").matcher(passwordPolicy.rules.special_chars_allowed).replaceAll("$1");
                                List<String> list = new ArrayList<String>();
                                for (char c : specialCharEscaped.toCharArray()) {
                                    list.add(Pattern.quote(String.valueOf(c)));
                                }
                                StringBuilder regex = new StringBuilder("[");
                                for (String s : list) {
                                    regex.append(s);
                                }
                                // The class matches exactly one character that is an allowed
                                // special character or an ASCII letter or digit, so the match
                                // count below equals the number of acceptable characters.
                                regex.append("A-Za-z0-9]");
                                Pattern pattern = Pattern.compile(regex.toString());
                                Matcher matcher = pattern.matcher(password);
                                int wordCount = 0;

                                while (matcher.find()) {
                                    wordCount += 1;
                                }

                                // Equal only when every character of the password matched the
                                // class.
                                isPasswordAllowed = password.length() == wordCount;
                            }
                        } catch (Exception ignore) {
                        }
                        if (!isPasswordAllowed) {
                            ToastManager.getInstance().show(this, firstDescription(passwordPolicy), ToastManager.ToastType.TOAST_TYPE_WARNING, Gravity.BOTTOM);
                            return;
                        }
                    }
                    // The check ignores case: with user id "user1", the password "MyUSER1!" is
                    // rejected.
                    if (passwordPolicy.rules.noUsername_enabled && passwordPolicy.rules.noUsername && password.toLowerCase().contains(linkedAccount.getUserId().toLowerCase())) {
                        ToastManager.getInstance().show(this, firstDescription(passwordPolicy), ToastManager.ToastType.TOAST_TYPE_WARNING, Gravity.BOTTOM);
                        return;
                    }
                    // Everything outside A-Za-z0-9 counts as special, including spaces and
                    // non-ASCII letters; "Ab1!!" counts 2.
                    if (passwordPolicy.rules.min_special_enabled && password.replaceAll("[A-Za-z0-9]", "").length() < passwordPolicy.rules.min_special) {
                        ToastManager.getInstance().show(this, firstDescription(passwordPolicy), ToastManager.ToastType.TOAST_TYPE_WARNING, Gravity.BOTTOM);
                        return;
                    }
                    if (passwordPolicy.rules.allowInRow_enabled) {
                        boolean patternMatched = false;
                        try {
                            // Fails when a character is repeated more than allowInRow times in a row
                            Pattern pattern = Pattern.compile(MessageFormat.format("(.)\\1'{'{0}'}'", passwordPolicy.rules.allowInRow));
                            Matcher matcher = pattern.matcher(password);
                            // patternMatched ends true only when no run is found; a pattern that
                            // fails to compile leaves it false and the password is rejected.
                            patternMatched = !matcher.find();
                        } catch (Exception ignore) {
                        }
                        if (!patternMatched) {
                            ToastManager.getInstance().show(this, firstDescription(passwordPolicy), ToastManager.ToastType.TOAST_TYPE_WARNING, Gravity.BOTTOM);
                            return;
                        }
                    }
                }

                // The form is locked while the request runs so the fields, back icon and both
                // buttons cannot start a second reset; restoreUiState reverses every step here.
                isSubmitting = true;
                backIcon.setEnabled(false);
                passwordField.setEnabled(false);
                confirmPasswordField.setEnabled(false);
                pleaseWaitText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                cancelButton.setClickable(false);
                okButton.setClickable(false);
                recommendationIcon.setEnabled(false);

                // Both end icons get a shared listener instance while locked; restoreUiState
                // clears it by setting null.
                passwordLayout.setEndIconOnClickListener(DisabledClickListener.INSTANCE);
                confirmPasswordLayout.setEndIconOnClickListener(DisabledClickListener.INSTANCE);

                // The field values are read again here and are equal at this point; the SDK result
                // goes to CallbackAdapter with this activity.
                BlockIDSDK.getInstance().resetPassword(linkedAccount.getUserId(), Objects.requireNonNull(passwordField.getText()).toString(),
                        Objects.requireNonNull(confirmPasswordField.getText()).toString(), linkedAccount.getAccount(),
                        linkedAccount.getOrigin(), new CallbackAdapter(this, 10));
            } else {
                // Mismatch path: both boxes get the Misc2 stroke and hint colors, which stay until
                // either field's focus changes and updateFieldStrokeColors runs.
                int[][] states = {
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_hovered}
                };

                int[] colors = {
                        Color.parseColor(BrandingConfig.instance.colors.getMisc2()),
                        Color.parseColor(BrandingConfig.instance.colors.getMisc2())
                };

                int[][] hintStates = {
                        new int[]{android.R.attr.state_focused},
                        new int[]{android.R.attr.state_enabled}
                };

                int[] hintColors = {
                        Color.parseColor(BrandingConfig.instance.colors.getMisc2()),
                        Color.parseColor(BrandingConfig.instance.colors.getMisc2())
                };

                ColorStateList strokeColor = new ColorStateList(states, colors);
                ColorStateList hintColorState = new ColorStateList(hintStates, hintColors);

                passwordLayout.setBoxStrokeColorStateList(strokeColor);
                passwordLayout.setDefaultHintTextColor(hintColorState);

                confirmPasswordLayout.setBoxStrokeColorStateList(strokeColor);
                confirmPasswordLayout.setDefaultHintTextColor(hintColorState);

                // Reached only with both fields filled and different, so the error toast always
                // follows the highlight.
                if (!TextUtils.isEmpty(passwordField.getText()) && !TextUtils.isEmpty(confirmPasswordField.getText()) && !passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    ToastManager.getInstance().show(this, getResources().getString(R.string.label_provided_pwd_do_not_match), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
                }
            }
        } else {
            // Shown when either field is empty, before any comparison or policy check.
            ToastManager.getInstance().show(this, getResources().getString(R.string.label_please_provide_the_pwd), ToastManager.ToastType.TOAST_TYPE_WARNING, Gravity.BOTTOM);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the keyguard request is handled; cancelling it leaves the screen so the reset form
        // cannot be used unverified.
        if (requestCode == BIDAuthProvider.K_KEYGUARD_RESPONSE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                onBackPressed();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide pair set in onCreate.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public final void onBiometricAuthResult(boolean result, ErrorManager.ErrorResponse errorResponse) {
        // A failure is logged under "Biometric Verification" with the error code and message; a
        // success is logged as a success event.
        if (!result) {
            EventLogger eventLogger = EventLogger.getInstance(this);
            StringBuilder message = android.support.v4.media.a_2.f("Password Reset Fail (Code: ");
            ThemeApplier.appendAndLog(message,
                    !androidx.core.app.b_2.i(errorResponse, message, ", Message: ") ? errorResponse.getMessage() : null,
                    ")", eventLogger, "Biometric Verification");
        } else {
            EventLogger.getInstance(this).logEvent("Biometric Verification", "Password Reset Success");
        }
        // A failed verification closes the screen after logging.
        if (!result) {
            onBackPressed();
        }
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        // Focusing either password field, or leaving it, resets both boxes to the neutral colors.
        if (id == R.id.edt_password || id == R.id.edt_confirm_password) {
            updateFieldStrokeColors();
        }
    }

    @Override
    public final void onNonBiometricAuth(boolean isNonBiometricAuth) {
        // Stores the SDK's flag in a static field on MainApplication, shared by the whole process.
        MainApplication.isLoginRedirectSuppressed = isNonBiometricAuth;
    }

    /**
     * Every rule failure uses this text as its toast; a policy without a non-null first
     * description yields "", so the toast is empty.
     */
    private String firstDescription(BIDPasswordPolicy passwordPolicy) {
        if (passwordPolicy.descriptions != null && passwordPolicy.descriptions.size() != 0 && passwordPolicy.descriptions.get(0) != null) {
            return passwordPolicy.descriptions.get(0);
        }
        return "";
    }

    /**
     * When no view has focus, requireNonNull throws; that exception and any other are caught, so
     * hiding the keyboard never stops the reset flow.
     */
    public final void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager.isActive()) {
                inputManager.hideSoftInputFromWindow(Objects.requireNonNull(activity.getCurrentFocus()).getWindowToken(), 0);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Reverses the lock done in attemptPasswordReset before the SDK call.
     */
    public final void restoreUiState() {
        backIcon.setEnabled(true);
        passwordField.setEnabled(true);
        confirmPasswordField.setEnabled(true);
        pleaseWaitText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        recommendationIcon.setEnabled(true);
        okButton.setClickable(true);
        cancelButton.setClickable(true);
        isSubmitting = false;

        passwordLayout.setEndIconOnClickListener(null);
        confirmPasswordLayout.setEndIconOnClickListener(null);

        // Switching to END_ICON_NONE first makes the next call a real mode change, so the password
        // toggle is set up again after its click listener was cleared above.
        passwordLayout.setEndIconMode(com.google.android.material.textfield.TextInputLayout.END_ICON_NONE);
        confirmPasswordLayout.setEndIconMode(com.google.android.material.textfield.TextInputLayout.END_ICON_NONE);

        passwordLayout.setEndIconMode(com.google.android.material.textfield.TextInputLayout.END_ICON_PASSWORD_TOGGLE);
        confirmPasswordLayout.setEndIconMode(com.google.android.material.textfield.TextInputLayout.END_ICON_PASSWORD_TOGGLE);
    }
}
