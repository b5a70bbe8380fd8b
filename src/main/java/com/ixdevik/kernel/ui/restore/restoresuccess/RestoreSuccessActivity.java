/*
 * Shows the outcome of a wallet restore. onCreate styles the header texts and the finish button,
 * asks the BlockID SDK for linked accounts and enrolled documents, and fills two recycler lists
 * from them. When a list is empty, its title and card are hidden. The restored accounts and
 * document names are then written to the event log under the flow type passed in the launching
 * intent. isIdentityDocumentEnrolled queries the identity_document category of the document
 * provider, and back presses are ignored while this screen is showing.
 */
package com.ixdevik.kernel.ui.restore.restoresuccess;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.AccountsAdapter;
import adapters.DocumentsAdapter;

import app.push.BaseActivity;

import branding.BrandingConfig;

import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.document.RegisterDocType;
import com.ixdevik.blockid.sdk.documentScanner.ViewClickListener;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.utils.Accounts;

import divider.LineDividerDecoration;

import eventlog.EventLogger;

import java.util.ArrayList;
import java.util.List;

import resources.ResourceHelper;

import theme.ThemeApplier;

public class RestoreSuccessActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Restore success screen UI.
     */
    public AppCompatTextView verifySuccessText, accountsSuccessText, documentsRestoredText;
    public AppCompatButton finishButton;
    public CardView accountsCardView, documentsCardView;
    public RecyclerView accountsRecyclerView, documentsRecyclerView;
    public DocumentsAdapter documentsAdapter;
    public AccountsAdapter accountsAdapter;
    /**
     * Holds DocumentRestored rows for the documents card; the documents adapter is built on this
     * list before it is filled, and notifyDataSetChanged is called once filling ends.
     */
    public ArrayList restoredDocuments = new ArrayList<DocumentRestored>();
    /**
     * Holds the BIDLinkedAccount objects returned by the SDK; the list is raw, so each read casts
     * the item back to BIDLinkedAccount.
     */
    public ArrayList restoredAccounts = new ArrayList<>();
    /**
     * Holds display names only and feeds the event log alone; it also gains PIN, email and phone
     * entries, which never get a row in the documents list.
     */
    public ArrayList restoredDocumentNames = new ArrayList<>();
    /**
     * The restoration flow type which is currently running.
     */
    public String restoreFlowType;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_success);

        // The hasExtra and null checks leave restoreFlowType null when the extra is absent, and
        // string concatenation then puts "null" into the event title.
        if (getIntent().hasExtra("restore_flow_type") && getIntent().getStringExtra("restore_flow_type") != null) {
            restoreFlowType = getIntent().getStringExtra("restore_flow_type");
        }

        verifySuccessText = (AppCompatTextView) findViewById(R.id.txt_restore_success_verify_success);
        // The wallet-only success text is the default; it is replaced further down by the
        // account-and-wallet text when any linked account exists.
        verifySuccessText.setText(getString(R.string.label_restore_wallet_success));
        ThemeApplier.applyYellowColorFont(BrandingConfig.instance.colors, verifySuccessText);
        verifySuccessText.setTypeface(Typeface.createFromAsset(MainApplication.instance.getAssets(), BrandingConfig.instance.fonts.getRegular()));

        accountsSuccessText = (AppCompatTextView) findViewById(R.id.txt_restore_success_accounts);
        accountsSuccessText.setText(getString(R.string.label_accounts_restored));
        ThemeApplier.applyYellowColorFont(BrandingConfig.instance.colors, accountsSuccessText);
        accountsSuccessText.setTypeface(Typeface.createFromAsset(MainApplication.instance.getAssets(), BrandingConfig.instance.fonts.getRegular()));

        finishButton = (AppCompatButton) findViewById(R.id.btn_finish);
        SdkHelpers.applyBoldFont(BrandingConfig.instance.fonts, getAssets(), finishButton);
        android.support.v4.media.a_2.j(BrandingConfig.instance.colors, finishButton);
        finishButton.setBackgroundResource(R.drawable.bg_button);
        finishButton.setOnClickListener(new ViewClickListener(this, 2));

        accountsCardView = (CardView) findViewById(R.id.card_view_accounts);
        accountsRecyclerView = (RecyclerView) findViewById(R.id.recycler_accounts);
        // The adapter is created on the still-empty restoredAccounts list, so account rows appear
        // only after notifyDataSetChanged runs further down.
        accountsAdapter = new AccountsAdapter(restoredAccounts);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this);
        accountsRecyclerView.setLayoutManager(linearLayoutManager);
        accountsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        accountsRecyclerView.addItemDecoration(new LineDividerDecoration(ResourceHelper.getDrawable(this, R.drawable.line_divider_grey)));
        accountsRecyclerView.setAdapter(accountsAdapter);

        // getDataObject is cast unchecked to a list of BIDLinkedAccount; a null or an empty result
        // both take the else branch, which hides the accounts title and card.
        List<BIDLinkedAccount> linkedAccounts = (List<BIDLinkedAccount>) BlockIDSDK.getInstance().getLinkedUserList().getDataObject();
        if (linkedAccounts != null && linkedAccounts.size() > 0) {
            verifySuccessText.setText(getString(R.string.label_restore_account_wallet_success));
            restoredAccounts.addAll(linkedAccounts);
            accountsAdapter.notifyDataSetChanged();
        } else {
            accountsSuccessText.setVisibility(View.GONE);
            accountsCardView.setVisibility(View.GONE);
        }

        documentsCardView = (CardView) findViewById(R.id.card_view_documents);
        documentsRestoredText = (AppCompatTextView) findViewById(R.id.txt_restore_success_docs);
        documentsRestoredText.setText(getString(R.string.label_documents_restored));
        ThemeApplier.applyYellowColorFont(BrandingConfig.instance.colors, documentsRestoredText);
        documentsRestoredText.setTypeface(Typeface.createFromAsset(MainApplication.instance.getAssets(), BrandingConfig.instance.fonts.getRegular()));

        documentsRecyclerView = (RecyclerView) findViewById(R.id.recycler_documents);
        documentsAdapter = new DocumentsAdapter(restoredDocuments);
        // A new LinearLayoutManager is assigned to the same variable because a LayoutManager can
        // be attached to only one RecyclerView at a time.
        linearLayoutManager = new LinearLayoutManager(this);
        documentsRecyclerView.setLayoutManager(linearLayoutManager);
        documentsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        documentsRecyclerView.addItemDecoration(new LineDividerDecoration(this));
        documentsRecyclerView.setAdapter(documentsAdapter);

        // Five presence flags are read first; each true flag adds one titled row with a bundled
        // icon, always in the order live ID, driver's license, passport, national ID, SSN. For
        // example, with only live ID and passport enrolled, the list shows exactly those two rows
        // and restoredDocumentNames starts with the same two titles.
        boolean isLiveIDRestored = BlockIDSDK.getInstance().isLiveIDRegistered();
        boolean isDLRestored = isIdentityDocumentEnrolled(RegisterDocType.DL);
        boolean isPPTRestored = isIdentityDocumentEnrolled(RegisterDocType.PPT);
        boolean isNationalIDRestored = isIdentityDocumentEnrolled(RegisterDocType.NATIONAL_ID);
        boolean isSSNRestored = isIdentityDocumentEnrolled(RegisterDocType.SSN);

        if (isLiveIDRestored) {
            DocumentRestored documentRestored = new DocumentRestored();
            documentRestored.mAssetTitle = getString(R.string.label_live_id);
            // The icon is decoded into a Bitmap from the application's resources and stored on the
            // row object for the adapter to show.
            documentRestored.mAssetIcon = BitmapFactory.decodeResource(MainApplication.instance.getResources(),
                    R.drawable.ic_liveid);
            restoredDocuments.add(documentRestored);
            restoredDocumentNames.add(getString(R.string.label_live_id));
        }
        if (isDLRestored) {
            DocumentRestored documentRestored = new DocumentRestored();
            documentRestored.mAssetTitle = getString(R.string.label_drivers_license);
            documentRestored.mAssetIcon = BitmapFactory.decodeResource(MainApplication.instance.getResources(),
                    R.drawable.ic_drivers_license_card);
            restoredDocuments.add(documentRestored);
            restoredDocumentNames.add(getString(R.string.label_drivers_license));
        }
        if (isPPTRestored) {
            DocumentRestored documentRestored = new DocumentRestored();
            documentRestored.mAssetTitle = getString(R.string.label_passport);
            documentRestored.mAssetIcon = BitmapFactory.decodeResource(MainApplication.instance.getResources(),
                    R.drawable.ic_passport_card);
            restoredDocuments.add(documentRestored);
            restoredDocumentNames.add(getString(R.string.label_passport));
        }
        if (isNationalIDRestored) {
            DocumentRestored documentRestored = new DocumentRestored();
            documentRestored.mAssetTitle = getString(R.string.label_national_id);
            documentRestored.mAssetIcon = BitmapFactory.decodeResource(MainApplication.instance.getResources(),
                    R.drawable.ic_national_id_card);
            restoredDocuments.add(documentRestored);
            restoredDocumentNames.add(getString(R.string.label_national_id));
        }
        if (isSSNRestored) {
            DocumentRestored documentRestored = new DocumentRestored();
            documentRestored.mAssetTitle = getString(R.string.label_ssn_enrollment);
            documentRestored.mAssetIcon = BitmapFactory.decodeResource(MainApplication.instance.getResources(),
                    R.drawable.ic_ssn);
            restoredDocuments.add(documentRestored);
            restoredDocumentNames.add(getString(R.string.label_ssn_enrollment));
        }
        // PIN, email and phone are added to restoredDocumentNames only, so they reach the log but
        // not the card; email and phone are looked up by string id in the misc_document category
        // rather than identity_document.
        if (BlockIDSDK.getInstance().isPinRegistered()) {
            restoredDocumentNames.add(getString(R.string.label_pin));
        }
        if (BIDDocumentProvider.getInstance().isDocumentEnrolled("email", BIDDocumentProvider.RegisterDocCategory.misc_document.name()
        )) {
            restoredDocumentNames.add(getString(R.string.label_email));
        }
        if (BIDDocumentProvider.getInstance().isDocumentEnrolled("phone", BIDDocumentProvider.RegisterDocCategory.misc_document.name())) {
            restoredDocumentNames.add(getString(R.string.label_phone));
        }

        // Card visibility depends on restoredDocuments alone, so if only PIN, email or phone are
        // present, the documents card is hidden while the log still names them.
        if (restoredDocuments != null && restoredDocuments.size() > 0) {
            documentsAdapter.notifyDataSetChanged();
        } else {
            documentsRestoredText.setVisibility(View.GONE);
            documentsCardView.setVisibility(View.GONE);
        }

        // Collect the origin and user id of every restored account for the event log
        ArrayList<Accounts> accounts = new ArrayList<>();
        if (restoredAccounts != null && restoredAccounts.size() > 0) {
            for (int i = 0; i < restoredAccounts.size(); i++) {
                // Each Accounts entry pairs the linked account's origin with its user id, which
                // keeps the logged JSON to those two values per account.
                Accounts account = new Accounts(((BIDLinkedAccount) restoredAccounts.get(i)).getOrigin(), ((BIDLinkedAccount) restoredAccounts.get(i)).getUserId());
                accounts.add(account);
            }
        }
        // The details text always starts with "Success", and each JSON part is appended only when
        // its list is non-empty. With no accounts and one document name, the text is "Success
        // Documents : " followed by a one-element JSON array; with neither, it is just "Success".
        EventLogger.getInstance(this).logEvent("Restoration via " + restoreFlowType, "Success" +
                (accounts.size() > 0 ? " Accounts : " + new Gson().toJson(accounts) : "") +
                (restoredDocumentNames != null && restoredDocumentNames.size() > 0 ? " Documents : " + new Gson().toJson(restoredDocumentNames) : ""));
    }

    /**
     * super is never called, so the back key does not finish this activity.
     */
    @Override
    public final void onBackPressed() {
        /*Prevent the back button action*/
    }


    //Is given Document is enrolled using SDK
    public final boolean isIdentityDocumentEnrolled(RegisterDocType docType) {
        // The enum's getValue supplies the document id, paired with the identity_document category
        // name; the email and phone checks use the misc_document category instead.
        return BIDDocumentProvider.getInstance().isDocumentEnrolled(docType.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name());
    }
}
