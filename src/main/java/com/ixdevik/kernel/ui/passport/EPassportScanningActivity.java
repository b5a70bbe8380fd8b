/*
 * Runs the RFID read of a passport chip and reacts to its outcome. onResume creates a fresh
 * RFIDScannerHelper with the document data from DocumentDataHolder and starts scanning, and
 * onPause stops it. onNewIntent passes each discovered tag that supports IsoDep to the helper. The
 * helper reports back through onRFIDResponse, which stores any returned data in
 * DocumentDataHolder. It then shows an error dialog chosen by error code or, when data came back
 * with no error, opens DocumentDetailsActivity.
 */
package com.ixdevik.kernel.ui.passport;

import theme.ThemeApplier;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.nfc.Tag;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.dialogs.ActivityDismissListener;
import app.dialogs.DismissNavigationListener;
import app.dialogs.DismissRouter;
import app.push.BaseActivity;

import listeners.DeviceAuthClickListener;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.rfidScanner.IRFIDScanResponseListener;
import com.ixdevik.blockid.sdk.rfidScanner.RFIDScannerHelper;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.DialogDismissHandler;
import com.ixdevik.kernel.ui.document.DocumentDataHolder;
import com.ixdevik.kernel.ui.document.documentDetails.DocumentDetailsActivity;
import com.ixdevik.kernel.utils.ErrorDialog;

import eventlog.EventLogger;

import java.util.Arrays;
import java.util.LinkedHashMap;

import scanning.ScanFailureListener;

import passport.FinishScanListener;

import branding.BrandingConfig;

public class EPassportScanningActivity extends BaseActivity implements IRFIDScanResponseListener {
     /**
      * Replaced with a new helper on every onResume. onPause, onNewIntent and onRFIDResponse use
      * whichever helper is current, so they depend on onResume having set it.
      */
     public RFIDScannerHelper rfidScanner;
     /**
      * Holds the document data handed to the scan and, after a successful read, the map the
      * scanner returned.
      */
     public LinkedHashMap<String, Object> documentMap;
     public AppCompatTextView pleaseWaitText;
     public AppCompatTextView holdDocumentText;
     public AppCompatButton cancelButton;

     public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_e_passport_scanning);
        ((ConstraintLayout) findViewById(R.id.layout_parent)).setBackgroundColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary4()));
        AppCompatTextView appCompatTextView = (AppCompatTextView) findViewById(R.id.tv_please_wait);
        pleaseWaitText = appCompatTextView;
        ThemeApplier.applyTheme(BrandingConfig.theme.colors, appCompatTextView);
        pleaseWaitText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.theme.fonts.getRegular()));
        AppCompatTextView appCompatTextView2 = (AppCompatTextView) findViewById(R.id.tv_hold_document);
        holdDocumentText = appCompatTextView2;
        ThemeApplier.applyTheme(BrandingConfig.theme.colors, appCompatTextView2);
        holdDocumentText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.theme.fonts.getRegular()));
        AppCompatImageView appCompatImageView = (AppCompatImageView) findViewById(R.id.img_e_passport_scan);
        ((ProgressBar) findViewById(R.id.progress_bar_splash)).setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.theme.colors.getPrimary1())));
        AppCompatButton appCompatButton = (AppCompatButton) findViewById(R.id.btn_cancel);
        cancelButton = appCompatButton;
        appCompatButton.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary2()));
        cancelButton.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.theme.fonts.getRegular()));
        cancelButton.setOnClickListener(new DeviceAuthClickListener(this, 3));
    }

    @Override
    public final void onRFIDResponse(LinkedHashMap<String, Object> linkedHashMap, ErrorManager.ErrorResponse errorResponse)
    {
        // Stops the scanner first, whatever the outcome, before any dialog or navigation.
        rfidScanner.stopRFIDScanning();
        // A non-null map is stored even when an error code arrives with it. An about-to-expire
        // result, for example, still leaves the read data in DocumentDataHolder.
        if (linkedHashMap != null)
        {
            documentMap = linkedHashMap;
            DocumentDataHolder.getInstance().setDocumentMap(linkedHashMap);
        }
        // Created up front for the branches that use it. The about-to-expire branch builds its own
        // dialog instead.
        final ErrorDialog errorDialog = new ErrorDialog(this);
        // Branches are tested in order: three specific error codes, then any other error, then a
        // missing map with no error. Only a non-null map with no error reaches navigateToDetails.
        if (errorResponse != null && errorResponse.getCode() == ErrorManager.CustomErrors.K_PP_ALREADY_EXPIRED.getCode())
        {
            EventLogger instance = EventLogger.getInstance(this);
            StringBuilder sb = android.support.v4.media.a_2.f("Fail (Code: ");
            ThemeApplier.appendAndLog(sb,
                    !androidx.core.app.b_2.i(errorResponse, sb, ", Message: ") ? errorResponse.getMessage() : null, ")",
                    instance, "PPT Enrolment with RFID ");
            // The expired text comes from string resources plus the numeric code, not from the
            // error's own message.
            errorDialog.showError(null, getString(R.string.label_error),
                    getString(R.string.label_doc_already_expired) + "\n(" + getString(R.string.label_error_code) + errorResponse.getCode() + ")",
                    new DialogDismissHandler(this, errorDialog, 4));
        }
        else if (errorResponse != null && errorResponse.getCode() == ErrorManager.CustomErrors.K_PP_ABOUT_TO_EXPIRE.getCode())
        {
            // This branch logs nothing and asks a yes/no question instead of reporting a failure.
            // The two listeners handle the dialog's buttons.
            int code = errorResponse.getCode();
            final ErrorDialog passportErrorDialog = new ErrorDialog(this);
            passportErrorDialog.showFullError(null, "",
                    getString(R.string.label_doc_about_to_expire_1) + " 90 " + getString(R.string.label_doc_about_to_expire_2)
                            + "\n(" + getString(R.string.label_error_code) + code + ")",
                    getString(R.string.label_yes), getString(R.string.label_no),
                    new FinishScanListener(this, passportErrorDialog),
                    new DismissRouter(this, 2));
        }
        else if (errorResponse != null && errorResponse.getCode() == ErrorManager.CustomErrors.K_PP_RFID_TIMEOUT.getCode())
        {
            EventLogger instance = EventLogger.getInstance(this);
            StringBuilder sb = android.support.v4.media.a_2.f("Fail (Code: ");
            ThemeApplier.appendAndLog(sb,
                    !androidx.core.app.b_2.i(errorResponse, sb, ", Message: ") ? errorResponse.getMessage() : null, ")",
                    instance, "PPT Enrolment with RFID ");
            // A timeout shows the error's own message with the code appended, plus a single
            // scan-again button.
            errorDialog.showErrorWithButton(null, getString(R.string.label_timeout),
                    errorResponse.getMessage() + "\n(" + getString(R.string.label_error_code) + errorResponse.getCode() + ")",
                    getString(R.string.label_scan_again),
                    new DismissNavigationListener(this, errorDialog, 2));
        }
        else if (errorResponse != null)
        {
            EventLogger instance = EventLogger.getInstance(this);
            StringBuilder sb = android.support.v4.media.a_2.f("Fail (Code: ");
            ThemeApplier.appendAndLog(sb,
                    !androidx.core.app.b_2.i(errorResponse, sb, ", Message: ") ? errorResponse.getMessage() : null, ")",
                    instance, "PPT Enrolment with RFID ");
            // Any other error shows its message, then a new line, then the error code label and
            // number in parentheses.
            errorDialog.showError(null, getString(R.string.label_error),
                    errorResponse.getMessage() + "\n(" + getString(R.string.label_error_code) + errorResponse.getCode() + ")",
                    new ActivityDismissListener(this, errorDialog, 4));
        }
        else if (linkedHashMap == null)
        {
            EventLogger.getInstance(this).logEvent("PPT Enrolment with RFID ",
                    android.support.v4.media.a_2.f("Fail (Message: ")
                            .append(getString(R.string.label_passport_fail_to_scan)).append(")").toString());
            errorDialog.showError(null, getString(R.string.label_error),
                    getString(R.string.label_passport_fail_to_scan),
                    new ScanFailureListener(this, errorDialog, 1));
        }
        else
        {
            // Reached only with a non-null map and a null error.
            navigateToDetails();
        }
    }

    @Override
    public final void onBackPressed()
    {
        super.onBackPressed();
        // The cancel event is logged after the superclass has handled the back press.
        EventLogger.getInstance(this).logEvent("PPT Enrolment with RFID", "Cancel Request");
    }

    @Override
    public final void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Only NFC tech-discovered intents are handled. Any other intent delivered to this
        // activity is ignored.
        if ("android.nfc.action.TECH_DISCOVERED".equals(intent.getAction()))
        {
            // The wait text changes as soon as any tag is seen, including a tag without IsoDep
            // that is then not passed on.
            pleaseWaitText.setText(R.string.label_fetching_data_pls_wait);
            Tag tag = (Tag) intent.getExtras().getParcelable("android.nfc.extra.TAG");
            // Forwards the tag only when its tech list includes IsoDep, the ISO 14443-4 transport.
            if (Arrays.asList(tag.getTechList()).contains("android.nfc.tech.IsoDep"))
            {
                rfidScanner.onNewIntent(tag);
            }
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Stops scanning whenever the activity leaves the foreground. The next onResume makes a
        // new helper and starts again.
        rfidScanner.stopRFIDScanning();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Reads the shared holder each time, so data stored by an earlier onRFIDResponse is what
        // the new scan starts with.
        documentMap = DocumentDataHolder.getInstance().getDocumentMap();
        // A new helper is built per resume, so no earlier helper stays in use after a pause.
        rfidScanner = new RFIDScannerHelper(this, 90, this);
        rfidScanner.startRFIDScanning(documentMap);
    }

    /**
     * Opens the details screen with the K_IS_FROM_PPT_WITH_RFID extra set to true, then finishes
     * this screen so that back does not return to scanning.
     */
    public final void navigateToDetails()
    {
        final Intent intent = new Intent(this, DocumentDetailsActivity.class);
        intent.putExtra("K_IS_FROM_PPT_WITH_RFID", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        animateBack();
    }
}
