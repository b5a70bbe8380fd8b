/*
 * Shows the user's enrolled and enrollable identity assets in three lists (biometric,
 * identification documents, personal data) and handles taps on each row. The lists are rebuilt
 * from EnrollmentsDataSource in onCreate and again on every onResume, so returning from an
 * enrollment screen shows the new state. onAssetClicked sends each tap by the row's display name
 * to one of three actions: start an enrollment screen or SDK enrollment, ask to confirm a removal,
 * or delete a document on a background thread. The action_in_progress flag is shared by all these
 * paths and blocks further taps until one of them clears it.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.otp.ui.AssetAdapter;
import adapters.AssetItemDecoration;
import app.push.BaseActivity;
import branding.BrandingConfig;
import callbacks.ActivityResultHandler;
import callbacks.DialogDismissRunnable;
import cards.CardClickListener;
import app.dialogs.ClickActionListener;
import app.dialogs.DismissDialogListener;
import app.dialogs.DismissNavigationListener;
import eventlog.EventLogger;
import model.AssetItem;
import androidx.core.content.res.ResourcesCompat;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.authentication.biometric.IBiometricResponseListener;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.document.RegisterDocType;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.email.EmailEnrollmentActivity;
import com.ixdevik.kernel.ui.enrolldl.DLInformationActivity;
import com.ixdevik.kernel.ui.enrollpin.EnrollPinActivity;
import com.ixdevik.kernel.ui.license.EnrollmentsDataSource;
import com.ixdevik.kernel.ui.liveid.LiveIDInformationActivity;
import com.ixdevik.kernel.ui.nationalID.NationalIDInfoActivity;
import com.ixdevik.kernel.ui.passport.PassportInformationActivity;
import com.ixdevik.kernel.ui.simbindingworkflow.SimSelectionActivity;
import com.ixdevik.kernel.ui.ssn.SSNEnrollmentActivity;
import com.ixdevik.kernel.utils.EnrollmentDialog;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.ErrorTwoButtonDialog;
import com.ixdevik.kernel.utils.LoadingDialog;
import com.ixdevik.kernel.utils.SuccessDialog;
import com.ixdevik.kernel.utils.ToastManager;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MyIdentityActivity extends BaseActivity implements AssetAdapter.AssetActionListener {

    /**
     * Backing lists for the three adapters. Each adapter is built with the list itself, so the
     * reload methods must clear and refill these same instances rather than assign new lists, or
     * the adapters would keep showing stale rows.
     */
    public final ArrayList<AssetItem> biometricItems = new ArrayList<>();
    public final ArrayList<AssetItem> identificationItems = new ArrayList<>();
    public final ArrayList<AssetItem> personalItems = new ArrayList<>();

    /**
     * Decoded once per activity instance and used only in onAssetClicked. There, Bitmap.sameAs
     * compares it pixel by pixel with a row's icon to tell whether the Live ID row still shows
     * this image.
     */
    public final Bitmap liveIdPlaceholderBitmap = BitmapFactory.decodeResource(
            MainApplication.instance.getResources(), 2131230968
    );

    public ConstraintLayout enrollParentLayout;

    public AssetAdapter biometricAdapter;
    public AssetAdapter identificationAdapter;
    public AssetAdapter personalAdapter;

    public AppCompatTextView biometricAssetsLabel;
    public AppCompatTextView idAssetsLabel;
    public AppCompatTextView didAssetsLabel;
    public AppCompatTextView personalAssetsLabel;

    public CardView identificationAssetsCard;
    public CardView bioAssetsCard;
    public CardView udidAssetsCard;
    public CardView personalAssetsCard;

    public static final int DEFAULT_VALUE = 0;
    /**
     * Blocks taps while one is being handled. onAssetClicked sets it, and only branches that end
     * without opening anything clear it at once. Branches that open a dialog or screen leave it
     * set until onResume, the biometric callbacks or onActivityResult reset it.
     */
    public boolean action_in_progress;
    public int retry_count = DEFAULT_VALUE;
    /**
     * Set when SSN enrollment is launched. The next onResume plays the back animation and
     * clears it.
     */
    public boolean isSSNEnrollment;
    public long lastClickTime = 0;
    /**
     * Registered in a field initializer because AndroidX requires registerForActivityResult to be
     * called before the activity reaches STARTED. Registering later, for example in a click
     * handler, throws IllegalStateException.
     */
    public final ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 11));

    public final void showPrimaryAuthNotSet() {
        String type = "";
        // Picks the label for the configured primary auth: the PIN label for AUTH_PIN and the
        // Touch ID/Face ID label for AUTH_DEVICE. For any other value, type keeps its initial
        // value.
        type = BrandingConfig.instance.appConstants.getPrimaryAuth().equals(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_PIN.name()) ? getString(R.string.label_pin_camel_case) : BrandingConfig.instance.appConstants.getPrimaryAuth().equals(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_DEVICE.name()) ? getString(R.string.label_touch_id_face_id) : type;

        // String.format inserts the chosen label into the "set primary auth" template. The dialog
        // explains why the last enrolled auth method cannot be removed.
        showInfoDialog(getString(R.string.label_pri_auth_not_set), String.format(getString(R.string.label_set_pri_auth), type));
    }

    public final void showOfflineDialog() {
        ErrorDialog errorDialog = new ErrorDialog(this);
        com.ixdevik.kernel.ui.applicationhome.subviews.DismissDialogListener dismissListener = new com.ixdevik.kernel.ui.applicationhome.subviews.DismissDialogListener(errorDialog, 0);
        Resources resources = getResources();
        Resources.Theme theme = getTheme();
        // The drawable is loaded with the current theme so themed attributes in it resolve. The
        // listener gets the dialog so it can close it when tapped.
        errorDialog.showError(ResourcesCompat.getDrawable(resources, 2131230977, theme), getString(R.string.label_your_are_offline), getString(R.string.label_please_check_your_internet_connection), dismissListener);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before any findViewById below. Otherwise every lookup returns
        // null and the setter calls that follow throw.
        setContentView(R.layout.activity_my_identitiy);

        identificationAssetsCard = findViewById(R.id.cardview_identification_assets);
        bioAssetsCard = findViewById(R.id.cardview_bio_assets);
        udidAssetsCard = findViewById(R.id.cardview_udid_assets);
        personalAssetsCard = findViewById(R.id.cardview_personal_assets);

        AppCompatImageView backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new ClickActionListener(this, 1));

        // Header Configuration
        AppCompatTextView headerTextView = findViewById(R.id.txt_header);
        headerTextView.setText(getString(R.string.label_my_identity));
        // Color.parseColor throws IllegalArgumentException if the branding string is not a valid
        // color. Any bad branding color here or below stops onCreate.
        headerTextView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary3()));
        Typeface headerFont = Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getBold());
        headerTextView.setTypeface(headerFont);

        // Biometric Section
        biometricAssetsLabel = findViewById(R.id.text_biometric_assets);
        biometricAssetsLabel.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getSemiBold()));
        biometricAssetsLabel.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary2()));

        // Identification Section
        idAssetsLabel = findViewById(R.id.text_id_assets);
        idAssetsLabel.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getSemiBold()));
        idAssetsLabel.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary2()));

        // DID Section
        didAssetsLabel = findViewById(R.id.text_did_assets);
        didAssetsLabel.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getSemiBold()));
        didAssetsLabel.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary2()));

        // Personal Section
        personalAssetsLabel = findViewById(R.id.text_personal_assets);
        personalAssetsLabel.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getSemiBold()));
        personalAssetsLabel.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary2()));

        // Biometric Assets Recycler
        RecyclerView biometricRecycler = findViewById(R.id.recycler_biometric_assets);
        // The adapter gets the biometricItems list and this activity as its AssetActionListener,
        // so row taps arrive in onAssetClicked with the same list and a position in it.
        biometricAdapter = new AssetAdapter(this, biometricItems, this);
        biometricRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        biometricRecycler.setItemAnimator(new DefaultItemAnimator());
        biometricRecycler.addItemDecoration(new AssetItemDecoration(this));
        biometricRecycler.setAdapter(biometricAdapter);
        // Each reload call comes after its adapter is assigned because the reload methods call
        // notifyDataSetChanged on the adapter field. Calling one before this point would throw
        // NullPointerException.
        reloadBiometricAssets();

        // Identification Assets Recycler
        RecyclerView identificationRecycler = findViewById(R.id.recycler_identification_assets);
        identificationAdapter = new AssetAdapter(this, identificationItems, this);
        identificationRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        identificationRecycler.setItemAnimator(new DefaultItemAnimator());
        identificationRecycler.addItemDecoration(new AssetItemDecoration(this));
        identificationRecycler.setAdapter(identificationAdapter);
        reloadIdentificationAssets();

        // Personal Assets Recycler
        RecyclerView personalRecycler = findViewById(R.id.recycler_personal_assets);
        personalAdapter = new AssetAdapter(this, personalItems, this);
        personalRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        personalRecycler.setItemAnimator(new DefaultItemAnimator());
        personalRecycler.addItemDecoration(new AssetItemDecoration(this));
        personalRecycler.setAdapter(personalAdapter);
        reloadPersonalAssets();

        enrollParentLayout = findViewById(R.id.constraint_enroll_parent);
        enrollParentLayout.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        // SDK switches hide whole sections. The reload methods can also hide a section when it has
        // no rows. Nothing here sets these views back to VISIBLE, so a hidden section stays hidden
        // for the life of this activity.
        if (!BlockIDSDK.getInstance().isDigitalAssetsEnabled()) {
            identificationAssetsCard.setVisibility(View.GONE);
            idAssetsLabel.setVisibility(View.GONE);
        }
        if (!BlockIDSDK.getInstance().isPersonalAssetsEnabled()) {
            personalAssetsCard.setVisibility(View.GONE);
            personalAssetsLabel.setVisibility(View.GONE);
        }

        AppCompatTextView didTextView = findViewById(R.id.txt_did);
        // Shows the SDK's DID as plain text, colored with the branding black.
        didTextView.setText(BlockIDSDK.getInstance().getDID());
        didTextView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getBlack()));
        AssetManager assets = getAssets();
        x0_2.h(BrandingConfig.instance.fonts, assets, didTextView);

        udidAssetsCard.setOnClickListener(new CardClickListener(this, 2));

        ViewTreeObserver viewTreeObserver = enrollParentLayout.getViewTreeObserver();
        // The listener gets the layout it is registered on. It is called on every global layout
        // pass of that tree, not just the first.
        viewTreeObserver.addOnGlobalLayoutListener(new LayoutAlignListener(this, enrollParentLayout));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Clearing the guard here re-enables taps after any screen or system dialog started from
        // onAssetClicked returns. All three lists are then rebuilt so enrollments or removals done
        // elsewhere show up.
        action_in_progress = false;
        reloadBiometricAssets();
        reloadIdentificationAssets();
        reloadPersonalAssets();
        // The flag is set just before SSNEnrollmentActivity is started. The first resume after
        // that plays the back animation once and resets the flag, so later resumes do not animate.
        if (isSSNEnrollment) {
            isSSNEnrollment = false;
            animateBack();
        }
    }

    @Override
    public final void onAssetClicked(List<AssetItem> list, int position, boolean z) {
        if (!action_in_progress) {
            action_in_progress = true;
            AssetItem item = list.get(position);

            // Both the name and the placeholder icon must match. A Live ID row with any other icon
            // matches none of the branches below and reaches the final else, which only clears the
            // guard.
            if (TextUtils.equals(item.name, getString(R.string.label_live_id)) && item.icon.sameAs(liveIdPlaceholderBitmap)) {
                boolean hasFrontCamera = false;
                CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                try {
                    String[] cameraIdList = cameraManager.getCameraIdList();
                    // Treated as available when the camera list has at least two ids and the
                    // second is non-null. A single-camera device, or a CameraAccessException,
                    // leaves it false and shows the "camera not available" dialog.
                    hasFrontCamera = cameraIdList.length > 1 && cameraIdList[1] != null;
                } catch (CameraAccessException ignore) {
                }

                if (hasFrontCamera) {
                    // If branding gives Live ID enrollment details, an explanation dialog is shown
                    // first, and its listener opens the info screen. Otherwise the info screen
                    // opens directly without a transition animation.
                    if (BrandingConfig.instance.enrollmentConfig != null && BrandingConfig.instance.enrollmentConfig.live_id != null) {
                        EnrollmentDialog enrollmentDialog = new EnrollmentDialog(this);
                        enrollmentDialog.showEnrollmentDetails(BrandingConfig.instance.enrollmentConfig.live_id, new OpenLiveIdInfoClickListener(this, enrollmentDialog), new DismissDialogListener(this, enrollmentDialog, 1));
                    } else {
                        Intent liveIdInfoActivity = new Intent(MyIdentityActivity.this, LiveIDInformationActivity.class);
                        liveIdInfoActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(liveIdInfoActivity);
                    }
                } else {
                    showInfoDialog(null, getString(R.string.label_liveid_camera_not_available));
                }
            } else if (TextUtils.equals(item.name, getString(R.string.label_touch_id_face_id))) {
                boolean isEnrolled = BlockIDSDK.getInstance().isDeviceAuthEnrolled();
                boolean isRemovable = BrandingConfig.instance.appConstants.isDeviceAuthRemovable();
                boolean isPrimary = BrandingConfig.instance.appConstants.getPrimaryAuth().equals(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_DEVICE.name());
                // Unenrolling device auth needs all four conditions. Even then, if only one auth
                // method is enrolled, the primary-auth dialog is shown instead. Example: PIN not
                // registered and device auth enrolled gives getEnrolledAuthCount() == 1, so no
                // unenroll prompt appears.
                if (isEnrolled && !isPrimary && isRemovable && z) {
                    if (getEnrolledAuthCount() == 1) {
                        showPrimaryAuthNotSet();
                    } else {
                        ErrorTwoButtonDialog twoButtonDialog = new ErrorTwoButtonDialog(this);
                        twoButtonDialog.showMessage(getString(R.string.cancellation_warning), boldText(getString(R.string.label_touch_id_face_id_unenroll)), new UnenrollBiometricClickListener(this), new DismissActionListener(this, twoButtonDialog, 1));
                    }
                } else if (!isEnrolled) {
                    // An unenrolled device auth first shows the branding enrollment dialog if
                    // there is one. Otherwise the SDK biometric enrollment starts at once through
                    // enrollBiometricAuth.
                    if (BrandingConfig.instance.enrollmentConfig != null && BrandingConfig.instance.enrollmentConfig.finger_print != null) {
                        EnrollmentDialog enrollmentDialog = new EnrollmentDialog(this);
                        enrollmentDialog.showEnrollmentDetails(BrandingConfig.instance.enrollmentConfig.finger_print, new DismissAndRefreshClickListener(this, enrollmentDialog), new ActivityDismissListener(this, enrollmentDialog, 0));
                    } else {
                        enrollBiometricAuth();
                    }
                } else {
                    // Device auth is enrolled but cannot be removed here (it is primary, not
                    // removable, or z is false), so nothing opens and the guard must be cleared
                    // now.
                    action_in_progress = false;
                }

            } else if (TextUtils.equals(item.name, getString(R.string.label_pin_camel_case))) {
                boolean isPinEnrolled = BlockIDSDK.getInstance().isPinRegistered();
                boolean isPinPrimary = BrandingConfig.instance.appConstants.getPrimaryAuth().equals(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_PIN.name());
                // Unlike the other assets, the PIN branch never checks a removable setting. Only
                // enrollment state, whether PIN is primary, and z decide the outcome.
                if (!isPinEnrolled) {
                    Intent intent = new Intent(MyIdentityActivity.this, EnrollPinActivity.class);
                    // K_FLOW tells EnrollPinActivity which workflow to run. The value here is its
                    // ENROLL_FRAG constant.
                    intent.putExtra("K_FLOW", EnrollPinActivity.WORKFLOW.ENROLL_FRAG);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else if (!isPinPrimary && z) {
                    if (getEnrolledAuthCount() == 1) {
                        showPrimaryAuthNotSet();
                    } else {
                        ErrorTwoButtonDialog twoButtonDialog = new ErrorTwoButtonDialog(this);
                        twoButtonDialog.showMessage(getString(R.string.cancellation_warning), boldText(getString(R.string.label_pin_unenroll)), new EnrollPinClickListener(this), new DismissNavigationListener(this, twoButtonDialog, 1));
                    }
                } else {
                    action_in_progress = false;
                }

            } else if (TextUtils.equals(item.name, getString(R.string.label_drivers_license))) {
                boolean isDlEnrolled = BIDDocumentProvider.getInstance().isDocumentEnrolled(RegisterDocType.DL.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name());
                boolean isRemovable = BrandingConfig.instance.appConstants.isDLRemovable();
                // Same four-way pattern as passport, national ID and SSN. Enrolled with z false
                // deletes directly; enrolled and removable asks to confirm; not enrolled opens the
                // info screen; anything else clears the guard. Example: DL enrolled, z true and
                // isDLRemovable false reaches the last else.
                if (isDlEnrolled && !z) {
                    deleteDocumentInBackground(RegisterDocType.DL.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name());
                } else if (isDlEnrolled && isRemovable) {
                    confirmRemoveDocument(getString(R.string.label_remove_dl_title), getString(R.string.label_remove_dl), RegisterDocType.DL.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name());
                } else if (!isDlEnrolled) {
                    startActivity(new Intent(MyIdentityActivity.this, DLInformationActivity.class));
                    animateForward();
                } else {
                    action_in_progress = false;
                }

            } else if (TextUtils.equals(item.name, getString(R.string.label_passport))) {
                boolean isPpEnrolled = BIDDocumentProvider.getInstance().isDocumentEnrolled(RegisterDocType.PPT.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name());
                boolean isRemovable = BrandingConfig.instance.appConstants.isPPRemovable();
                if (isPpEnrolled && !z) {
                    deleteDocumentInBackground(RegisterDocType.PPT.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name());
                } else if (isPpEnrolled && isRemovable) {
                    confirmRemoveDocument(getString(R.string.label_remove_pp_title), getString(R.string.label_remove_pp), RegisterDocType.PPT.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name());
                } else if (!isPpEnrolled) {
                    startActivity(new Intent(MyIdentityActivity.this, PassportInformationActivity.class));
                    animateForward();
                } else {
                    action_in_progress = false;
                }

            } else if (TextUtils.equals(item.name, getString(R.string.label_national_id))) {
                boolean isNIDEnrolled = BIDDocumentProvider.getInstance().isDocumentEnrolled(RegisterDocType.NATIONAL_ID.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name());
                boolean isRemovable = BrandingConfig.instance.appConstants.isNationalIDRemovable();
                if (isNIDEnrolled && !z) {
                    deleteDocumentInBackground(RegisterDocType.NATIONAL_ID.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name());
                } else if (isNIDEnrolled && isRemovable) {
                    confirmRemoveDocument(getString(R.string.label_remove_nid_title), getString(R.string.label_remove_nid), RegisterDocType.NATIONAL_ID.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name());
                } else if (!isNIDEnrolled) {
                    startActivity(new Intent(MyIdentityActivity.this, NationalIDInfoActivity.class));
                    animateForward();
                } else {
                    action_in_progress = false;
                }

            } else if (TextUtils.equals(item.name, getString(R.string.label_ssn_enrollment))) {
                boolean isSsnEnrolled = BIDDocumentProvider.getInstance().isDocumentEnrolled(RegisterDocType.SSN.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name());
                boolean isRemovable = BrandingConfig.instance.appConstants.isSSNRemovable();
                if (isSsnEnrolled && !z) {
                    deleteDocumentInBackground(RegisterDocType.SSN.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name());
                } else if (isSsnEnrolled && isRemovable) {
                    confirmRemoveDocument(getString(R.string.label_remove_ssn_title), getString(R.string.label_remove_ssn), RegisterDocType.SSN.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name());
                } else if (!isSsnEnrolled) {
                    // SSN enrollment is allowed only once a driver's license or passport is
                    // enrolled. Otherwise an error dialog asks the user to enroll one of them
                    // first.
                    boolean isdlEnrolled = BIDDocumentProvider.getInstance().isDocumentEnrolled(RegisterDocType.DL.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name());
                    boolean ispassportEnrolled = BIDDocumentProvider.getInstance().isDocumentEnrolled(RegisterDocType.PPT.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name());
                    if (isdlEnrolled || ispassportEnrolled) {
                        // Set before startActivity so the resume on return plays animateBack.
                        // Nothing else in this class resets it except onResume.
                        isSSNEnrollment = true;
                        startActivity(new Intent(MyIdentityActivity.this, SSNEnrollmentActivity.class));
                        animateForward();
                    } else {
                        ErrorDialog errorDialog = new ErrorDialog(this);
                        errorDialog.showErrorWithButton(null, null, getString(R.string.label_enroll_dl_or_enroll_pp), getString(R.string.label_ok), new com.ixdevik.kernel.ui.acr.ActivityDismissListener(this, errorDialog, 2));
                    }
                } else {
                    action_in_progress = false;
                }

            } else if (TextUtils.equals(item.name, getString(R.string.label_email))) {
                // Email and phone are stored as misc_document entries under literal type names,
                // not RegisterDocType values. They have no direct-delete path: an enrolled entry
                // can only be removed through the confirmation dialog when it is removable and z
                // is true.
                boolean isEmailEnrolled = BIDDocumentProvider.getInstance().isDocumentEnrolled("email", BIDDocumentProvider.RegisterDocCategory.misc_document.name());
                boolean isRemovable = BrandingConfig.instance.appConstants.isEmailRemovable();
                if (isEmailEnrolled && isRemovable && z) {
                    confirmRemoveDocument(getString(R.string.label_remove_email_title), getString(R.string.label_remove_email), "email", BIDDocumentProvider.RegisterDocCategory.misc_document.name());
                } else if (!isEmailEnrolled) {
                    startActivity(new Intent(MyIdentityActivity.this, EmailEnrollmentActivity.class));
                    animateForward();
                } else {
                    action_in_progress = false;
                }

            } else if (TextUtils.equals(item.name, getString(R.string.label_phone))) {
                boolean isPhoneEnrolled = BIDDocumentProvider.getInstance().isDocumentEnrolled("phone", BIDDocumentProvider.RegisterDocCategory.misc_document.name());
                boolean isRemovable = BrandingConfig.instance.appConstants.isPhoneRemovable();
                if (isPhoneEnrolled && isRemovable && z) {
                    confirmRemoveDocument(getString(R.string.label_remove_phone_title), getString(R.string.label_remove_phone), "phone", BIDDocumentProvider.RegisterDocCategory.misc_document.name());
                } else if (!isPhoneEnrolled) {
                    Intent intent = new Intent(MyIdentityActivity.this, SimSelectionActivity.class);
                    // The extra tells SimSelectionActivity it was opened to verify a phone number.
                    intent.putExtra("K_IS_FROM_PHONE_VERIFICATION", true);
                    startActivity(intent);
                    animateForward();
                } else {
                    action_in_progress = false;
                }
            } else {
                // No branch matched the row name, so the guard is cleared here. Without this,
                // every later tap would be ignored until the next onResume.
                action_in_progress = false;
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void reloadBiometricAssets() {
        // Rebuilds the list by clearing it, then adding one AssetItem for each asset of the
        // biometric type, if that type is in the enabled list. An empty enabled list leaves the
        // list empty.
        biometricItems.clear();
        List<EnrollmentsDataSource.EnrollmentAssetType> assetTypes = EnrollmentsDataSource.instance.getEnabledAssetTypes();

        for (EnrollmentsDataSource.EnrollmentAssetType type : assetTypes) {
            if ((type == EnrollmentsDataSource.EnrollmentAssetType.ASSET_TYPE_BIOMETRIC)) {
                for (EnrollmentsDataSource.EnrollmentAsset asset : EnrollmentsDataSource.instance.getAssetsOfType(type)) {
                    AssetItem item = EnrollmentsDataSource.instance.createAssetItem(asset);
                    biometricItems.add(item);
                }
            }
        }

        // The whole data set is reported changed because the list was cleared and refilled rather
        // than updated item by item.
        biometricAdapter.notifyDataSetChanged();
        // An empty result hides both the card and its label. A non-empty result does not make them
        // visible again.
        if (biometricItems.isEmpty()) {
            bioAssetsCard.setVisibility(View.GONE);
            biometricAssetsLabel.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void reloadIdentificationAssets() {
        // Same rebuild as reloadBiometricAssets, filtered to ASSET_TYPE_DIGITAL.
        identificationItems.clear();
        List<EnrollmentsDataSource.EnrollmentAssetType> assetTypes = EnrollmentsDataSource.instance.getEnabledAssetTypes();

        for (EnrollmentsDataSource.EnrollmentAssetType type : assetTypes) {
            if ((type == EnrollmentsDataSource.EnrollmentAssetType.ASSET_TYPE_DIGITAL)) {
                for (EnrollmentsDataSource.EnrollmentAsset asset : EnrollmentsDataSource.instance.getAssetsOfType(type)) {
                    AssetItem item = EnrollmentsDataSource.instance.createAssetItem(asset);
                    identificationItems.add(item);
                }
            }
        }

        identificationAdapter.notifyDataSetChanged();
        if (identificationItems.isEmpty()) {
            identificationAssetsCard.setVisibility(View.GONE);
            idAssetsLabel.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void reloadPersonalAssets() {
        // Same rebuild as reloadBiometricAssets, filtered to ASSET_TYPE_PERSONAL.
        personalItems.clear();
        List<EnrollmentsDataSource.EnrollmentAssetType> assetTypes = EnrollmentsDataSource.instance.getEnabledAssetTypes();

        for (EnrollmentsDataSource.EnrollmentAssetType type : assetTypes) {
            if ((type == EnrollmentsDataSource.EnrollmentAssetType.ASSET_TYPE_PERSONAL)) {
                for (EnrollmentsDataSource.EnrollmentAsset asset : EnrollmentsDataSource.instance.getAssetsOfType(type)) {
                    AssetItem item = EnrollmentsDataSource.instance.createAssetItem(asset);
                    personalItems.add(item);
                }
            }
        }

        personalAdapter.notifyDataSetChanged();

        if (personalItems.isEmpty()) {
            personalAssetsCard.setVisibility(View.GONE);
            personalAssetsLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        // Only a successful keyguard result is handled. It clears the tap guard and calls the
        // SDK's updateSDKAfterPatterUnlock. Other request codes, and cancelled keyguard results,
        // are passed to super only.
        if (requestCode == BIDAuthProvider.K_KEYGUARD_RESPONSE && resultCode == Activity.RESULT_OK) {
            action_in_progress = false;
            BIDAuthProvider.getInstance().updateSDKAfterPatterUnlock();
        }
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed runs first and starts finishing the activity. animateBack then
        // applies the exit transition.
        super.onBackPressed();
        animateBack();
    }

    public final void enrollBiometricAuth() {
        String title = getResources().getString(R.string.label_biometric_auth);
        String message = getResources().getString(R.string.label_biometric_auth_enroll);

        // Both callback methods clear action_in_progress, so taps become possible again however
        // the enrollment ends.
        BIDAuthProvider.getInstance().enrollDeviceAuth(this, title, message, false, new IBiometricResponseListener() {
            @Override
            public final void onBiometricAuthResult(boolean status, ErrorManager.ErrorResponse errorResponse) {
                action_in_progress = false;
                if (status) {
                    EventLogger.getInstance(MyIdentityActivity.this).logEvent("Biometric Enrolment From MyIdentity Screen", "Success");
                    // After a successful enrollment the biometric list is rebuilt so the row shows
                    // its new state before the success dialog appears.
                    reloadBiometricAssets();

                    SuccessDialog successDialog = new SuccessDialog(MyIdentityActivity.this, getString(R.string.label_touch_id_face_id_enabled));
                    successDialog.show();
                    // new Handler() binds to the looper of the thread running this callback. The
                    // runnable is posted to run 2000 ms later with the dialog and the value 5.
                    new Handler().postDelayed(new DialogDismissRunnable(successDialog, 5), 2000);

                } else {
                    EventLogger eventLogger = EventLogger.getInstance(MyIdentityActivity.this);
                    // The logged text starts with "Fail (Code: " and ends with ")". The error code
                    // and message are added in between.
                    StringBuilder builder = android.support.v4.media.a_2.f("Fail (Code: ");
                    eventLogger.logEvent("Biometric Enrolment From MyIdentity Screen", builder.append(!androidx.core.app.b_2.i(errorResponse, builder, ", Message: ") ? errorResponse.getMessage() : null).append(")").toString());

                    ToastManager.getInstance().show(MyIdentityActivity.this, errorResponse.getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
                    // An unauthorized-access error code sends the user back to login after the
                    // error toast is shown.
                    if (errorResponse.getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode()) {
                        redirectToLogin(MyIdentityActivity.this);
                    }
                }

            }

            @Override
            public final void onNonBiometricAuth(boolean suppressredirection) {
                action_in_progress = false;
                // Stores the callback's flag in a static field on MainApplication, where code
                // outside this activity can read it.
                MainApplication.isLoginRedirectSuppressed = suppressredirection;
            }
        });
    }

    /**
     * Counts enrolled auth methods among PIN and device auth only, so the result is 0, 1 or 2. The
     * unenroll branches use a count of 1 to stop the user from removing their last method.
     */
    public final int getEnrolledAuthCount() {
        int count = 0;
        if (BIDAuthProvider.getInstance().isAuthAssetEnrolled(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_PIN))
            count = count + 1;

        if (BIDAuthProvider.getInstance().isAuthAssetEnrolled(BIDAuthProvider.AUTH_ASSET_TYPE.AUTH_DEVICE))
            count = count + 1;

        return count;
    }

    /**
     * Wraps the text in a SpannableStringBuilder for the two-button dialogs and attaches a bold
     * StyleSpan. text must be non-null because indexOf is called on it.
     */
    public final SpannableStringBuilder boldText(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        // Empty marker, so the bold span covers no characters
        String boldText = "";
        StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
        builder.setSpan(boldStyle, text.indexOf(boldText), text.indexOf(boldText) + boldText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The loading dialog is shown on the calling thread before the worker starts, so it is visible
     * for the whole deletion. The task gets this activity, the document type, the category and the
     * dialog.
     */
    public final void deleteDocumentInBackground(String docType, String category) {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        Thread thread = new Thread(new DocumentLoadTask(this, docType, category, loadingDialog));
        thread.start();
    }

    /**
     * The confirm listener gets the document type and category so it can unregister that document.
     * The other listener gets the dialog so it can close it.
     */
    public final void confirmRemoveDocument(String title, String message, String docType, String category) {
        ErrorTwoButtonDialog twoButtonDialog = new ErrorTwoButtonDialog(this);
        twoButtonDialog.showMessage(title, boldText(message), new UnregisterDocumentClickListener(this, docType, category), new ActionDismissListener(this, twoButtonDialog, 0));
    }

    /**
     * title may be null, as in the Live ID camera check. The dismiss listener gets this activity,
     * the dialog and the value 2.
     */
    public final void showInfoDialog(String title, String message) {
        ErrorDialog errorDialog = new ErrorDialog(this);
        errorDialog.showError(null, title, message, new com.ixdevik.kernel.ui.acr.ActivityDismissListener(this, errorDialog, 2));
    }

    /**
     * Subclassing Gson's TypeToken keeps the generic type LinkedHashMap<String, Object> at
     * runtime, which Gson needs to parse JSON into that map type. The constructor also stores the
     * owning activity.
     */
    static class DocumentMapType4 extends TypeToken<LinkedHashMap<String, Object>> {
        public final MyIdentityActivity this$0;

        public DocumentMapType4(MyIdentityActivity this$0) {
            this.this$0 = this$0;
        }
    }

    /**
     * Same captured type and constructor as DocumentMapType4.
     */
    static class DocumentMapType5 extends TypeToken<LinkedHashMap<String, Object>> {
        public final MyIdentityActivity this$0;

        public DocumentMapType5(MyIdentityActivity this$0) {
            this.this$0 = this$0;
        }
    }
}
