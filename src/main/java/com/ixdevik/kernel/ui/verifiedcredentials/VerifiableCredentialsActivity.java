package com.ixdevik.kernel.ui.verifiedcredentials;

import theme.ThemeApplier;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.ui.userconsent.ScanQRCodeActivity;
import com.ixdevik.kernel.ui.userconsent.UserConsentActivity;
import com.ixdevik.kernel.utils.DataHelper;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.ButtonSwipeCallback;

import resources.ResourceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callbacks.CallbackDispatcher;
import app.push.BaseActivity;

import cards.CardSpacingDecoration;
import cards.SwipeListener;

import branding.BrandingConfig;

/**
 * Activity for managing and presenting Verifiable Credentials.
 * <p>
 * Displays the credentials stored locally as a list of cards.
 * Supports two modes:
 * <ul>
 *   <li><b>Store mode</b> — view credentials or add one by scanning a QR code.</li>
 *   <li><b>Presentation mode</b> — lets the user pick a credential to share
 *       through the consent flow.</li>
 * </ul>
 * </p>
 * <p>
 * When launched with magic link data, the activity fetches the credential
 * from the SDK while a progress indicator is shown.
 * </p>
 *
 * @see VerifiableCredentialAdapter
 * @see VCDetailActivity
 * @see ScanQRCodeActivity
 * @see UserConsentActivity
 */
public class VerifiableCredentialsActivity extends BaseActivity implements View.OnClickListener {

    public static final int DEFAULT_VALUE = 0;
    /** Placeholder card shown when no credentials are stored. */
    public ConstraintLayout placeholderLayout;
    /** Content container hidden while magic link data is loading. */
    public ConstraintLayout childLayout;
    /** Add image in Store mode. */
    public AppCompatImageView addImage;
    /** Header title text ("Verifiable Credentials"). */
    public AppCompatTextView headerText;
    /** Store section label ("Store" / "Share"). */
    public AppCompatTextView storeText;
    /** "Verified Employee" title text above the card list. */
    public AppCompatTextView verifiedText;
    /** "Issued By" label. */
    public AppCompatTextView issuedByText;
    /** "Issued On" label. */
    public AppCompatTextView issuedOnText;
    /** "Please Wait" text displayed during magic link loading. */
    public AppCompatTextView pleaseWaitText;
    /** Progress bar shown during magic link VC fetching. */
    public ProgressBar progressBar;
    /** Button to add a new credential (store mode) or share the selected one (presentation mode). */
    public AppCompatButton addButton;
    /** RecyclerView displaying the list of credential cards. */
    public RecyclerView detailsRecycler;
    /** JSON array of the credentials shown in the list. */
    public JSONArray credentials;
    /** The JSON object of the credential selected in presentation mode. */
    public JSONObject selectedCredential;
    /** True when this activity is used for VC presentation (not storage management). */
    public boolean isForPresentation;
    /** Swipe callback attached to the credential list (presentation mode only). */
    public ButtonSwipeCallback swipeCallback = null;
    /** True when this activity was launched with magic link data. */
    public boolean hasMagicLink = false;


    /**
     * Launcher for {@link ScanQRCodeActivity} in store mode.
     * On success, reloads the stored credentials and refreshes the list.
     */
    public final ActivityResultLauncher<Intent> scanQrLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result ->
                    {
                        // Only RESULT_OK reloads; any other result leaves the list as it was.
                        // onResume runs after this callback and rebuilds the list again.
                        if (result.getResultCode() == RESULT_OK) {
                            try {
                                // Credentials are stored as one document of type
                                // "verified_credential" in the misc_document category, holding a
                                // JSON array.
                                String userDocument = BIDDocumentProvider.getInstance().getUserDocument(null, "verified_credential",
                                        BIDDocumentProvider.RegisterDocCategory.misc_document.name());
                                credentials = new JSONArray(userDocument);
                            } catch (Exception ex) {
                                // A read or parse failure is treated as no credentials rather than
                                // an error.
                                credentials = new JSONArray();
                            }

                            // An empty result leaves the placeholder and list visibility
                            // unchanged, so this path only ever reveals the list.
                            if (credentials != null && credentials.length() > 0) {
                                placeholderLayout.setVisibility(View.GONE);
                                detailsRecycler.setVisibility(View.VISIBLE);

                                // This launcher only runs from store mode, so isForPresentation is
                                // false here.
                                VerifiableCredentialAdapter adapter = new VerifiableCredentialAdapter(this, credentials, isForPresentation);
                                detailsRecycler.setAdapter(adapter);
                                adapter.listener = new VerifiableCredentialAdapter.CardSelectListener() {
                                };
                            }
                        }
                    }
            );
    /**
     * Launcher for {@link UserConsentActivity} in presentation mode.
     * On success (RESULT_OK, the approved presentation), passes it on as this
     * activity's result and finishes, returning to the verification flow.
     */
    public final ActivityResultLauncher<Intent> consentLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result ->
                    {
                        // Only RESULT_OK closes this screen; any other result, including a
                        // cancel, keeps the user on the credential list.
                        if (result.getResultCode() == RESULT_OK && isForPresentation) {
                            // Navigate Back to previous activity with the presentation
                            setResult(RESULT_OK, result.getData());
                            finish();
                        }
                    }
            );

    @Override
    public void onClick(View view) {
        // The header add image and the bottom button share one action, which depends on the mode.
        if (view.getId() == R.id.img_back) {
            onBackPressed();
        } else if ((view.getId() == R.id.img_add_vc || view.getId() == R.id.btn_add_vc)) {
            // In presentation mode nothing happens until a card is selected. getExtras() is
            // non-null here, because presentation mode requires the is_for_vc_presentation extra.
            if (isForPresentation && selectedCredential != null) {
                Intent intent = new Intent(this, UserConsentActivity.class);
                // All caller extras are forwarded so the consent screen receives the original
                // request data alongside the chosen credential.
                intent.putExtras(getIntent().getExtras());
                intent.putExtra("is_for_vc_presentation", true);
                intent.putExtra("K_VC_OBJECT", selectedCredential.toString());
                // This writes an explicit false when the caller sent no from_push extra.
                intent.putExtra("from_push", getIntent().getBooleanExtra("from_push", false));
                consentLauncher.launch(intent);
                // This must run right after launch so it applies to the consent screen's entry
                // transition.
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
            } else if (!isForPresentation) {
                Intent intent = new Intent(this, ScanQRCodeActivity.class);
                intent.putExtra("K_IS_FROM_VC", true);
                scanQrLauncher.launch(intent);
                animateForward();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifiable_credentials);

        //Get Intent
        isForPresentation = getIntent().hasExtra("is_for_vc_presentation") && getIntent().getBooleanExtra("is_for_vc_presentation", false);

        ConstraintLayout parentLayout = findViewById(R.id.layout_parent_verifiable_credentials);
        // Branding colors must be parseable color strings, because Color.parseColor throws on
        // anything else and would abort onCreate.
        parentLayout.setBackgroundColor(Color.parseColor(BrandingConfig.config.colors.getSecondary4()));

        childLayout = findViewById(R.id.layout_child_vc);
        childLayout.setBackgroundColor(Color.parseColor(BrandingConfig.config.colors.getSecondary4()));

        progressBar = findViewById(R.id.progress_bar_vc);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.config.colors.getPrimary1())));

        pleaseWaitText = findViewById(R.id.txt_please_wait_vc);
        ThemeApplier.applyColors(BrandingConfig.config.colors, pleaseWaitText);
        pleaseWaitText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.config.fonts.getRegular()));

        placeholderLayout = findViewById(R.id.layout_placeholder_card);

        AppCompatImageView backImage = findViewById(R.id.img_back);
        backImage.setOnClickListener(this);

        addImage = findViewById(R.id.img_add_vc);
        addImage.setOnClickListener(this);

        headerText = findViewById(R.id.txt_header);
        headerText.setText(getString(R.string.label_verifiable_credentials));
        s0_2.g(BrandingConfig.config.fonts, getAssets(), headerText);
        headerText.setTextColor(Color.parseColor(BrandingConfig.config.colors.getPrimary3()));

        storeText = findViewById(R.id.txt_vc_store);
        x0_2.h(BrandingConfig.config.fonts, getAssets(), storeText);
        storeText.setTextColor(Color.parseColor(BrandingConfig.config.colors.getBlack()));

        verifiedText = findViewById(R.id.txt_verified_employee);
        verifiedText.setText(getString(R.string.label_verified_employee));
        x0_2.h(BrandingConfig.config.fonts, getAssets(), verifiedText);
        verifiedText.setTextColor(Color.parseColor(BrandingConfig.config.colors.getPrimary3()));

        issuedByText = findViewById(R.id.txt_issued_to);
        issuedByText.setText(getString(R.string.label_issued_by));
        x0_2.h(BrandingConfig.config.fonts, getAssets(), issuedByText);
        issuedByText.setTextColor(Color.parseColor(BrandingConfig.config.colors.getSecondary2()));

        issuedOnText = findViewById(R.id.txt_issued_on);
        issuedOnText.setText(getString(R.string.label_issued_on));
        x0_2.h(BrandingConfig.config.fonts, getAssets(), issuedOnText);
        issuedOnText.setTextColor(Color.parseColor(BrandingConfig.config.colors.getSecondary2()));

        detailsRecycler = findViewById(R.id.rv_verified_credentials_details);
        detailsRecycler.setLayoutManager(new LinearLayoutManager(this));
        detailsRecycler.setNestedScrollingEnabled(false);
        detailsRecycler.setItemAnimator(new DefaultItemAnimator());

        addButton = findViewById(R.id.btn_add_vc);
        SdkHelpers.applyBoldFont(BrandingConfig.config.fonts, getAssets(), addButton);
        android.support.v4.media.a_2.j(BrandingConfig.config.colors, addButton);
        addButton.setOnClickListener(this);

        // Presentation mode adds swipe handling and card spacing, hides the add image, and turns
        // the button into Share. Share starts disabled.
        if (isForPresentation) {
            // Add button label changed and disabled by default setup for presentation screen
            storeText.setText(getString(R.string.label_vc_share));
            swipeCallback = new ButtonSwipeCallback(this, new SwipeListener(this));
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
            itemTouchHelper.attachToRecyclerView(detailsRecycler);
            detailsRecycler.addItemDecoration(new CardSpacingDecoration(this));
            addImage.setVisibility(View.GONE);
            addButton.setText(R.string.label_share);
            addButton.setBackground(ResourceHelper.getDrawable(this, 2131230878));
            addButton.setEnabled(false);
        } else {
            // Store mode keeps the add image and button, which both open the QR scanner.
            storeText.setText(getString(R.string.label_vc_store));
            addButton.setText(R.string.label_add_vc);
        }

        Intent intent = getIntent();
        // Magic Link received for VC add
        if (intent != null && intent.hasExtra("K_MAGIC_LINK_DATA")) {
            // This flag makes back navigation go home instead of returning to the previous screen.
            hasMagicLink = true;
            String magicLink = intent.getStringExtra("K_MAGIC_LINK_DATA");
            childLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            pleaseWaitText.setVisibility(View.VISIBLE);
            final ErrorDialog errorDialog = new ErrorDialog(this);
            BlockIDSDK.getInstance().getVC(magicLink, new CallbackDispatcher(this, errorDialog, 1));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so credentials added by other screens appear on
        // return.
        try {
            String strOut = BIDDocumentProvider.getInstance().getUserDocument(null, "verified_credential", BIDDocumentProvider.RegisterDocCategory.misc_document.name());
            // A null or empty document shows the placeholder.
            if (!TextUtils.isEmpty(strOut)) {
                credentials = new JSONArray(strOut);

                placeholderLayout.setVisibility(View.GONE);
                detailsRecycler.setVisibility(View.VISIBLE);

                // In presentation mode the stored document only decides placeholder versus list.
                // The cards shown come from DataHelper, so an empty store shows the placeholder
                // even when DataHelper holds entries.
                if (isForPresentation) {
                    credentials = new JSONArray();
                    credentials = DataHelper.getInstance().getArrayList();
                }


                // A new adapter is built each time, which resets the presentation selection to
                // none.
                VerifiableCredentialAdapter adapter = new VerifiableCredentialAdapter(this, credentials, isForPresentation);
                detailsRecycler.setAdapter(adapter);
                adapter.listener = new VerifiableCredentialAdapter.CardSelectListener() {
                };
            } else {
                placeholderLayout.setVisibility(View.VISIBLE);
                detailsRecycler.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            placeholderLayout.setVisibility(View.VISIBLE);
            detailsRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onBackPressed() {
        // A magic-link launch has no meaningful previous screen, so back clears the task and goes
        // home.
        if (hasMagicLink) {
            goHome();
        } else {
            super.onBackPressed();
            // Shared DataHelper state is cleared only on a normal back, not on the magic-link
            // path.
            DataHelper.getInstance().clearData();
        }
    }

    /**
     * FLAG_ACTIVITY_NO_ANIMATION and overridePendingTransition(0, 0) together suppress the
     * transition. finishAffinity then removes this and the activities below it in the task, so
     * back from home does not return here.
     */
    public final void goHome() {
        Intent homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        overridePendingTransition(0, 0);
        startActivity(homeIntent);
        finishAffinity();
    }

    /**
     * The mode is passed on so the detail screen can behave differently for presentation.
     */
    public final void openDetail(JSONObject object) {
        Intent intent = new Intent(this, VCDetailActivity.class);
        intent.putExtra("K_VC_DATA", object.toString());
        intent.putExtra("is_for_vc_presentation", isForPresentation);
        startActivity(intent);
        animateForward();
    }
}
