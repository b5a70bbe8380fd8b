/*
 * Builds a branded menu screen with two cards: an identity list that never changes, and an
 * app-info list whose rows depend on a branding flag and on the number of records returned by
 * getAccountCount. onCreate styles every view from BrandingConfig and fills both RecyclerViews
 * through MenuItemAdapter, with this activity passed as each adapter's listener. While the SDK is
 * unlocked, onResume refreshes the live-ID photo, a display name taken from the first enrolled
 * identity document, an IAL request and the account count line. The app-info rows are chosen once
 * in onCreate, so a later change in account count updates the counter text but not which rows
 * appear.
 */
package com.ixdevik.kernel.ui.menu;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.camera.lifecycle.d_2;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.document.RegisterDocType;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.ViewClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.push.BaseActivity;
import branding.BrandingConfig;

public class MenuActivity extends BaseActivity implements MenuItemAdapter.ItemClickListener {
    /**
     * Shared zero: compared against the account count, returned when there is no record list, and
     * used as the index of the first document in the parsed array.
     */
    public static final int INITIAL_VALUE = 0;
    public AppCompatTextView menuTitleText;
    public AppCompatImageView userImage;
    public AppCompatTextView userNameText;
    public AppCompatTextView accountCountText;
    public MaterialCardView identityCard;
    public MaterialCardView appInfoCard;
    public RecyclerView identityRecycler;
    public RecyclerView appInfoRecycler;
    public MenuItemAdapter identityAdapter;
    public MenuItemAdapter appInfoAdapter;
    /**
     * When true, onResume ends by calling animateBack, whether or not the SDK is unlocked.
     */
    public boolean refreshPending;
    public AppCompatTextView ialText;

    @Keep
    public enum WebViewContentType {
        ABOUT,
        EULA
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // animateForward runs before the layout is set, while onBackPressed and a pending refresh
        // use animateBack.
        animateForward();
        setContentView(R.layout.activity_menu);
        ConstraintLayout constraintLayout = findViewById(R.id.parent_menu_layout);
        // Branding colours arrive as strings for Color.parseColor, which throws
        // IllegalArgumentException on a malformed value, so one bad colour stops onCreate at that
        // point.
        constraintLayout.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
        CardView userDetailsCard = (CardView) findViewById(R.id.card_view_user_details);
        userDetailsCard.setCardBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getBlack()));
        menuTitleText = (AppCompatTextView) findViewById(R.id.txt_menu);
        menuTitleText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary2()));
        menuTitleText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getSemiBold()));
        AppCompatImageView closeImage = (AppCompatImageView) findViewById(R.id.img_close);
        closeImage.setOnClickListener(new ViewClickListener(this, 2));
        userImage = (AppCompatImageView) findViewById(R.id.img_user);
        userNameText = (AppCompatTextView) findViewById(R.id.txt_user_name);
        userNameText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
        userNameText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getSemiBold()));
        ialText = (AppCompatTextView) findViewById(R.id.txt_ial);
        ialText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary3()));
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), ialText);
        // The level suffix is fixed to IAL1 at creation, and onResume later calls getIAL on the
        // SDK.
        String ialString = getString(R.string.label_identity_assurance_level) + " IAL1";
        ialText.setText(ialString);
        accountCountText = (AppCompatTextView) findViewById(R.id.txt_no_of_accounts);
        accountCountText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary3()));
        accountCountText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.instance.fonts.getRegular()));
        // menu item icons are drawable resource ids
        ArrayList<MenuItemAdapter.MenuItem> myIdentityMenuItemList = new ArrayList<>();
        myIdentityMenuItemList.add(new MenuItemAdapter.MenuItem(2131231016, R.string.label_my_identity));
        myIdentityMenuItemList.add(new MenuItemAdapter.MenuItem(2131231018, R.string.label_verifiable_credentials));
        identityCard = (MaterialCardView) findViewById(R.id.cardview_identity);
        identityCard.setStrokeColor(Color.parseColor(BrandingConfig.instance.colors.getHorizontalGreyLine()));
        identityCard.setCardBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
        appInfoCard = (MaterialCardView) findViewById(R.id.cardview_app_info);
        appInfoCard.setStrokeColor(Color.parseColor(BrandingConfig.instance.colors.getHorizontalGreyLine()));
        appInfoCard.setCardBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
        // This activity serves as both Context and ItemClickListener, and the adapter keeps this
        // list by reference rather than copying it.
        identityAdapter = new MenuItemAdapter(this, myIdentityMenuItemList, this);
        identityRecycler = (RecyclerView) findViewById(R.id.recycler_view_identity);
        // Turning off nested scrolling keeps this RecyclerView from taking part in nested scroll
        // dispatch with a scrolling parent.
        identityRecycler.setNestedScrollingEnabled(false);
        identityRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        identityRecycler.setAdapter(identityAdapter);
        ArrayList<MenuItemAdapter.MenuItem> appInfoMenuItemList = new ArrayList<>();

        // Rows appear in insertion order, and the two conditional rows sit between fixed ones.
        // Example: with restore disabled and two accounts, the rows are need help, recovery
        // mnemonic, account OTP, zero trust check, about and EULA.
        appInfoMenuItemList.add(new MenuItemAdapter.MenuItem(2131230951, R.string.label_need_help));

        appInfoMenuItemList.add(new MenuItemAdapter.MenuItem(2131230986, R.string.label_recovery_mnemonic));

        // The restore-on-new-device row is added only when the branding constants enable restore
        // via QR.
        if (BrandingConfig.instance.appConstants.isRestoreViaQREnabled()) {
            appInfoMenuItemList.add(new MenuItemAdapter.MenuItem(2131230959, R.string.label_restore_on_new_device));
        }
        // The account OTP row needs at least one record, and a null record list counts as 0 and
        // leaves it out. This check runs only here, so resuming never adds or removes the row.
        if (getAccountCount() > INITIAL_VALUE) {
            appInfoMenuItemList.add(new MenuItemAdapter.MenuItem(2131230924, R.string.label_account_otp));
        }
        appInfoMenuItemList.add(new MenuItemAdapter.MenuItem(2131230987, R.string.label_zero_trust_security_check));
        appInfoMenuItemList.add(new MenuItemAdapter.MenuItem(2131230984, R.string.label_about));
        appInfoMenuItemList.add(new MenuItemAdapter.MenuItem(2131230985, R.string.label_eula_full));
        appInfoAdapter = new MenuItemAdapter(this, appInfoMenuItemList, this);
        appInfoRecycler = (RecyclerView) findViewById(R.id.recycler_view_app_info);
        appInfoRecycler.setNestedScrollingEnabled(false);
        appInfoRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        appInfoRecycler.setAdapter(appInfoAdapter);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void onResume() {
        super.onResume();
        // While the SDK is locked, no SDK data is read and the photo, name and count stay as the
        // layout and onCreate left them.
        if (BIDAuthProvider.getInstance().isSDKUnLocked()) {
            // getLiveIdImage2 is called once to test and once to set, and each call asks the SDK
            // again. A null photo leaves the current image in place.
            if (getLiveIdImage2() != null)
                userImage.setImageBitmap(getLiveIdImage2());

            String name = null;
            try {
                JSONObject headDoc = null;
                // Priority is PPT, then DL, then NATIONAL_ID. NATIONAL_ID is chosen as the
                // fallback without checking whether it is enrolled.
                String docName = BIDDocumentProvider.getInstance().isDocumentEnrolled(RegisterDocType.PPT.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name()) ? RegisterDocType.PPT.getValue() :
                        BIDDocumentProvider.getInstance().isDocumentEnrolled(RegisterDocType.DL.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name()) ? RegisterDocType.DL.getValue() : RegisterDocType.NATIONAL_ID.getValue();
                String userDocument = BIDDocumentProvider.getInstance().getUserDocument(null, docName, BIDDocumentProvider.RegisterDocCategory.identity_document.name());
                // Only the first array element supplies the name, and commas are stripped from
                // each part. Example: firstName "Ann," and lastName "Lee" give "Ann Lee".
                if (!TextUtils.isEmpty(userDocument)) {
                    JSONArray headDocData = new JSONArray(userDocument);
                    if (headDocData.length() >= 1) {
                        headDoc = headDocData.getJSONObject(INITIAL_VALUE);
                        name = headDoc.getString("firstName").replace(",", "") + " " + headDoc.getString("lastName").replace(",", "");
                    }
                }
            } catch (Exception e) {

            }
            // An empty document string, an empty array, or any exception (such as a missing
            // firstName or lastName key) leaves name null, so BIDUtil's device name is shown
            // instead.
            userNameText.setText(TextUtils.isEmpty(name) ? BIDUtil.getDeviceName(this) : name);
            BlockIDSDK.getInstance().getIAL(new d_2(this, 8));
            // Exactly 1 selects label_account_lower_case, and any other count, 0 included, selects
            // label_accounts. Example: 3 shows "3" followed by the plural label.
            String accountLabelText = getString(getAccountCount() == 1 ? R.string.label_account_lower_case : R.string.label_accounts);
            accountCountText.setText(getAccountCount() + " " + accountLabelText);
        }

        if (refreshPending) {
            animateBack();
        }
    }

    @Override
    public final void onBackPressed() {
        // animateBack runs after the superclass back handling.
        super.onBackPressed();
        animateBack();
    }

    /**
     * Counts the records from x0_2.g() and treats a null result as zero. The result is cast to a
     * raw List before size is read.
     */
    public final int getAccountCount() {
        List records = (List) x0_2.g();
        return records != null ? records.size() : INITIAL_VALUE;
    }

    /**
     * Returns the live-ID photo only when both the SDK response and its data object are non-null,
     * casting the data object to Bitmap. Null means there is no photo to show.
     */
    public final Bitmap getLiveIdImage2() {
        BIDGenericResponse bidResponse = BlockIDSDK.getInstance().getLiveIdImage();
        if (bidResponse == null) return null;
        if (bidResponse.getDataObject() == null) return null;
        return (Bitmap) bidResponse.getDataObject();
    }
}
