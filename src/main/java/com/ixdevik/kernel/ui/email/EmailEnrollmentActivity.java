/*
 * Collects an email address and asks the BlockID SDK to create an email-verification access code,
 * sending a subject and an HTML template from the assets. When the activity is opened with a
 * "K_MAGIC_LINK_DATA" extra, it instead validates the email taken from that link at once. onCreate
 * styles every view from BrandingConfig, leaves Continue disabled, and for the magic-link case
 * asks for or reads fine location before switching to the loading state. SDK results go to
 * AuthCallbackAdapter and MultiCallback, which both receive this activity, and failure dialogs
 * come from showVerificationError and showOfflineError. A keyboard listener is kept in a static
 * map keyed by this screen's callback: it is registered in onCreate and onResume and removed in
 * onDestroy.
 */
package com.ixdevik.kernel.ui.email;

import theme.ThemeApplier;

import android.Manifest.permission;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.AccessCodeType;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.CreateAccessCodePayload;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.Version;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.AuthCallbackAdapter;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.DeepLinkActivity;
import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.DialogDismissHandler;
import com.ixdevik.kernel.utils.AssetReader;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.KeyboardVisibilityListener;
import com.ixdevik.kernel.utils.LocationService;
import com.ixdevik.kernel.utils.PermissionUtils;

import app.push.BaseActivity;
import eventlog.EventLogger;

import app.callbacks.MultiCallback;

import resources.ResourceHelper;
import listeners.DialogDismissClickListener;
import listeners.EditorActionListener;
import listeners.EmailFailureDismissListener;
import listeners.EnrollmentDismissListener;
import branding.BrandingConfig;

public class EmailEnrollmentActivity extends BaseActivity implements View.OnClickListener 
    {

        public AppCompatImageView backImage;
        public AppCompatTextView headerText, infoText, waitText;

        public TextInputEditText emailInput;
        public TextInputLayout emailLayout;

        public ProgressBar progressBar;

        public AppCompatButton continueButton;
        /**
         * The raw URI string from the extra. Only its "email" query parameter is read here.
         */
        public String magicLinkData;
        /**
         * Only fine location is requested, while onStart requires both fine and coarse before it
         * reads a location.
         */
        public final String[] locationPermissions = {permission.ACCESS_FINE_LOCATION};
        /**
         * latitude and longitude stay 0 until fetchLocation gets a fix, so 0,0 also stands for "no
         * location read".
         */
        public double latitude = 0;
        public double longitude = 0;
        /**
         * Created only in the magic-link flow and set to null after one successful read, so
         * fetchLocation does nothing outside that flow or once a fix is taken.
         */
        public LocationService locationHelper;
        /**
         * Created once and reused so that attach and detach always use the same key in the static
         * instances map.
         */
        private KeyboardVisibilityListener.KeyboardVisibilityCallback keyboardCallback;

        /**
         * Registered as a field initializer, so it happens before the activity is started, as
         * registerForActivityResult requires. The callback ignores the result code and checks the
         * permission again.
         */
        public final ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),(result) ->
            {
            if (PermissionUtils.hasPermissions(locationPermissions,  this))
                {
                fetchLocation();
                }
            });

        /**
         * Static, so it is computed once when the class is first initialized, from the DID the SDK
         * returns at that moment, with ".email" appended.
         */
        public static String emailPrefsKey = BlockIDSDK.getInstance().getDID() + ".email";

        @Override
        public final void onBackPressed()
            {
            // With text typed, back asks for confirmation instead of leaving. With the field
            // empty, it resets the shared deep link URL, logs the cancel, and leaves.
            if(!TextUtils.isEmpty(emailInput.getText())){
                showCancelDialog();
                }else{
                    DeepLinkActivity.deepLinkUrl = null;
                EventLogger.getInstance(this).logEvent("Email Enrolment", "Cancel Request");
                super.onBackPressed();
                }
            }

        @Override
        public final void onCreate(Bundle savedInstanceState)
            {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_email_enrollment);
            ConstraintLayout constraintLayout=findViewById(R.id.layout_parent_email_verification);
            constraintLayout.setBackgroundColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));

            progressBar=findViewById(R.id.progress_bar_email);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.current.colors.getPrimary1())));

            waitText= findViewById(R.id.txt_please_wait_email);
            ThemeApplier.applyTextColor(BrandingConfig.current.colors,waitText);
            waitText.setTypeface(Typeface.createFromAsset(getAssets(),BrandingConfig.current.fonts.getRegular()));

            backImage=findViewById(R.id.img_back);
                backImage.setOnClickListener(this);

                /*Top header*/
                headerText=findViewById(R.id.txt_header);
                headerText.setText(getString(R.string.label_email_verification));
                s0_2.g(BrandingConfig.current.fonts,getAssets(),headerText);
                headerText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getPrimary3()));

                infoText=findViewById(R.id.txt_email_info);
                x0_2.h(BrandingConfig.current.fonts,getAssets(),infoText);
                infoText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getPrimary3()));
                /*Continue button*/
                continueButton=findViewById(R.id.btn_continue_email);
                SdkHelpers.applyBoldFont(BrandingConfig.current.fonts,getAssets(),continueButton);
                android.support.v4.media.a_2.j(BrandingConfig.current.colors,continueButton);
                continueButton.setBackgroundResource(2131230878);
                // Continue starts disabled, and nothing in onCreate enables it.
                continueButton.setEnabled(false);
                continueButton.setOnClickListener(this);

                // Both listed states, focused and hovered, map to the same warm grey brand colour
                // for the box outline.
                int[][] boxStateList = new int[][]
                    {
                            new int[]{android.R.attr.state_focused},
                            new int[]{android.R.attr.state_hovered}
                    };

                int[] boxColorList = new int[]
                    {
                            Color.parseColor(BrandingConfig.current.colors.getWarmGrey()),
                            Color.parseColor(BrandingConfig.current.colors.getWarmGrey())
                    };

                ColorStateList boxStrokeColorStateList = new ColorStateList(boxStateList, boxColorList);

                // Only the focused state gets a hint colour here.
                int[][] hintStateList = new int[][]
                    {
                            new int[]{android.R.attr.state_focused}
                    };

                int[] hintColorList = new int[]
                    {
                            Color.parseColor(BrandingConfig.current.colors.getSecondary3())
                    };

                ColorStateList hintTextColor = new ColorStateList(hintStateList, hintColorList);

                /*Email input and layout*/
                emailLayout=findViewById(R.id.til_email);
                emailLayout.setBoxStrokeColorStateList(boxStrokeColorStateList);
                emailLayout.setHintTextColor(hintTextColor);


                emailInput=findViewById(R.id.edt_email);
                emailInput.setOnEditorActionListener(new EditorActionListener(this, 0));

                // Also called from onResume. attachKeyboardListener replaces any entry for the
                // same callback, so the repeated call does not stack listeners.
                attachKeyboardListener();



                if (getIntent() != null && getIntent().hasExtra("K_MAGIC_LINK_DATA"))
                    {
                    magicLinkData = getIntent().getStringExtra("K_MAGIC_LINK_DATA");

                    locationHelper = new LocationService(this);
                    if (!PermissionUtils.hasPermissions(locationPermissions, this))
                        {
                        // The answer arrives in onRequestPermissionsResult, which does not check
                        // this request code.
                        requestPermissions(locationPermissions, 1042);
                        }
                    else
                        {
                        fetchLocation();
                        }
                        // requestPermissions returns at once, so the loading state and validation
                        // start whether or not permission has been answered yet.
                        showLoadingState();
                    // getQueryParameter returns the decoded value of the "email" parameter, or
                    // null when the link has no such parameter.
                    String emailIdFromMagicLink = Uri.parse(magicLinkData).getQueryParameter("email");
                    BlockIDSDK.getInstance().validateAccessCode(emailIdFromMagicLink, new AuthCallbackAdapter(this, emailIdFromMagicLink));
                    }
            }

        public final void goToHome(){
            DeepLinkActivity.deepLinkUrl = null;
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            // NO_ANIMATION on the intent together with overridePendingTransition(0, 0) suppresses
            // the transition. finishAffinity then closes this activity and those below it with the
            // same affinity.
            overridePendingTransition(0, 0);
            finishAffinity();
        }

    /**
     * Keyboard callback of this screen: KeyboardVisibilityListener re-checks the e-mail on the
     * owner whenever the keyboard opens or closes.
     */
    public static final class KeyboardCallback implements KeyboardVisibilityListener.KeyboardVisibilityCallback {
        /**
         * Holds a strong reference to the activity for as long as the static map keeps this
         * callback, which is until onDestroy removes the entry.
         */
        public final EmailEnrollmentActivity owner;

        public KeyboardCallback(EmailEnrollmentActivity owner) {
            this.owner = owner;
        }
    }

    /**
     * Registers a keyboard visibility listener in the shared instances map, keyed by its
     * callback.
     */
    public final void attachKeyboardListener() {
        if (keyboardCallback == null) {
            keyboardCallback = new KeyboardCallback(this);
        }
        KeyboardVisibilityListener.KeyboardVisibilityCallback callback = keyboardCallback;

        // Detach a listener already registered for this callback before registering a new one
        if (KeyboardVisibilityListener.instances.containsKey(callback)) {
            KeyboardVisibilityListener previous = KeyboardVisibilityListener.instances.get(callback);
            // The old listener loses its callback and its global-layout registration, and is then
            // dropped from the map, so each callback keeps at most one registered listener.
            previous.callback = null;
            previous.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(previous);
            KeyboardVisibilityListener.instances.remove(callback);
        }
        KeyboardVisibilityListener.instances.put(callback, new KeyboardVisibilityListener(this, callback));
    }

    public final void fetchLocation() {
        LocationService helper = this.locationHelper;
        if (helper != null) {
            // checkProviders runs first so that locationAvailable is current. When no location is
            // available, the GPS dialog is shown and the helper is kept, so a later call can try
            // again.
            helper.checkProviders();
            if (helper.locationAvailable) {
                this.latitude = this.locationHelper.getLatitude();
                this.longitude = this.locationHelper.getLongitude();
                this.locationHelper = null;
            } else {
                this.locationHelper.showGpsDialog();
            }
        }
    }

    @Override
    public void onClick(View v)
        {
        int viewId=v.getId();

        if (viewId == R.id.btn_continue_email)
            {
            showLoadingState();

            CreateAccessCodePayload payload = new CreateAccessCodePayload();
            payload.type = AccessCodeType.EMAIL_VERIFICATION;
            payload.version = Version.DEFAULT;
            // The text is sent as typed; this method does not check it against isValidEmail.
            payload.emailID = emailInput.getText().toString();
            payload.emailSubject = getString(R.string.label_verify_your_email_address);
            // The HTML body is read from the asset file on every click.
            payload.emailTemplate = AssetReader.instance.readAssetFile("EmailTemplate.html");

            BlockIDSDK.getInstance().createAccessCode(payload, new MultiCallback(this, 7));
            }

        // The back image mirrors onBackPressed. With an empty field it logs the cancel and calls
        // finish() directly.
        if (viewId == R.id.img_back)
            {
            if (!TextUtils.isEmpty(emailInput.getText()))
                {
                showCancelDialog();
                }
            else
                {
                    EventLogger.getInstance(this).logEvent("Email Enrolment", "Cancel Request");
                finish();
                }
            }
        }

        @Override
        public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Any grant of all requested permissions triggers fetchLocation, whatever the request
            // code.
            if (PermissionUtils.allGranted(grantResults))
            {
                fetchLocation();
                }
        }

    @Override
    public final void onResume()
        {
        super.onResume();
        // Registration runs again on every resume, replacing the previous listener for the same
        // callback.
        attachKeyboardListener();
        }

    @Override
    public void onDestroy()
        {
        // The map entry is removed and detached before super.onDestroy, so the static map no
        // longer holds this activity through the callback's owner.
        if (keyboardCallback != null) {
            KeyboardVisibilityListener previous = KeyboardVisibilityListener.instances.remove(keyboardCallback);
            if (previous != null) {
                previous.callback = null;
                previous.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(previous);
            }
        }
        super.onDestroy();
        }

        @Override
        public final void onStart()
        {
            super.onStart();
            // The location is read on each start only when both fine and coarse location are
            // granted. fetchLocation does nothing if the helper is null.
            if (checkSelfPermission(permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED && checkSelfPermission(permission.ACCESS_COARSE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED)
            {
                fetchLocation();
                }
        }

        @Override
        public final void onStop()
        {
            super.onStop();
            LocationService helper = locationHelper;
            if (helper != null)
            {
                // Location updates stop while the screen is not visible. After a successful fetch
                // the helper is null, and nothing remains to stop.
                helper.stopLocationUpdates();
                }
        }

        public final boolean isValidEmail(final CharSequence target)
            {
            return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target)
                    .matches();
            }

        public final void showCancelDialog()
            {
            ErrorDialog dialog = new ErrorDialog(this);
            dialog.showFullError(null,getString(R.string.cancellation_warning) ,
                    getString(R.string.label_do_you_want_to_cancel_email_verification),getString(R.string.label_yes),
                    getString(R.string.label_no) ,
                        new DialogDismissClickListener(dialog),new DialogDismissHandler(this, dialog,2));
            }

        public final void showVerificationError(final ErrorManager.ErrorResponse response)
            {
            ErrorDialog dialog=new ErrorDialog(this);
            // The SDK error code is appended to the message in parentheses and followed by a
            // period. For example, code 401 adds " (401).".
            dialog.showErrorWithButton(ResourceHelper.getDrawable(this,2131231019),getString(R.string.label_email_verification_failed),getString(R.string.label_please_try_again)+" ("+response.getCode()+").",getString(R.string.label_ok),new EmailFailureDismissListener(this,dialog,response));
            }

        public final void showOfflineError(ErrorManager.ErrorResponse response)
            {
            ErrorDialog dialog = new ErrorDialog(this);
            dialog.showError(ResourceHelper.getDrawable(this, 2131230977), getString(R.string.label_your_are_offline),getString(R.string.label_please_check_your_internet_connection), new EnrollmentDismissListener(this,dialog,response,0));
            }

        /**
         * Hides every input view and shows the spinner and wait text. Nothing in this class
         * switches the screen back.
         */
        public final void showLoadingState()
            {
            backImage.setVisibility(View.GONE);
            headerText.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
            emailLayout.setVisibility(View.GONE);
            emailInput.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            waitText.setVisibility(View.VISIBLE);
            }
    }
