/*
 * Lists the user's linked accounts so their one-time passwords can be shown. Each entry pairs an
 * account with the tenant whose DNS, community and tag match the account's origin. onCreate themes
 * the views and reads the linked accounts from the SDK. Accounts that pass FetchAccountFilter are
 * deduplicated by origin and sent to fetchUserAccountsInfo while a progress state is shown. If
 * none pass, the list is built at once by setupAccountList. That method takes tenant data from
 * TenantInfo or from JSON in shared preferences, depending on the flag set by onNetworkChanged.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.kernel.apis.fetchTenantInfo.TenantInfo;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.manageaccount.UserAccount;
import com.ixdevik.kernel.utils.NetworkStateReceiver;
import com.ixdevik.kernel.utils.SharedPrefsHelper;

import app.push.BaseActivity;
import app.otp.ui.AccountOtpAdapter;
import accounts.FetchAccountsCallback;
import filters.DisplayAccountFilter;
import filters.FetchAccountFilter;
import theme.ThemeApplier;
import branding.BrandingConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class AccountOTPActivity extends BaseActivity implements NetworkStateReceiver.NetworkStateListener {

    // #region CONSTANT DECLARATION
    public static final int DEFAULT_STATE = 0;
    // #endregion CONSTANT DECLARATION

    // #region DATA MEMBER DECLARATION
    public boolean useLocalTenantInfo;
    public ProgressBar progressBar;
    public AppCompatTextView headerText, waitText, infoText;
    public RecyclerView usersRecycler;
    public AccountOtpAdapter adapter;
    public AppCompatImageView backImage;
    // #endregion DATA MEMBER DECLARATION

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_otp);
        ConstraintLayout parent_layout = findViewById(R.id.layout_parent_account_otp);
        parent_layout.setBackgroundColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary4()));

        backImage = findViewById(R.id.img_back);
        backImage.setOnClickListener(new DialogClickListener(this, DEFAULT_STATE));

        progressBar = findViewById(R.id.progress_bar_account_otp);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.theme.colors.getPrimary1())));

        waitText = findViewById(R.id.txt_please_wait_account_otp);
        ThemeApplier.applyTheme(BrandingConfig.theme.colors, waitText);
        waitText.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.theme.fonts.getRegular()));

        headerText = findViewById(R.id.txt_header);
        headerText.setText(getString(R.string.label_account_otp));
        s0_2.g(BrandingConfig.theme.fonts, getAssets(), headerText);
        headerText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getPrimary3()));

        infoText = findViewById(R.id.txt_account_otp_info);
        infoText.setText(getString(R.string.label_account_otp_info));
        x0_2.h(BrandingConfig.theme.fonts, getAssets(), infoText);
        infoText.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getPrimary3()));

        usersRecycler = findViewById(R.id.rv_users);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        usersRecycler.setLayoutManager(linearLayoutManager);

        // With no linked accounts, onCreate returns early. No adapter is set, so the recycler
        // stays empty and the views keep their layout defaults.
        List<BIDLinkedAccount> bidLinkedAccounts = (List<BIDLinkedAccount>) BlockIDSDK.getInstance().getLinkedUserList().getDataObject();
        if (bidLinkedAccounts == null || bidLinkedAccounts.size() == 0) {
            return;
        }
        // Only accounts passing FetchAccountFilter need a fetch. When none pass, the list can be
        // built immediately from the stored data.
        List bidLinkedAccountsList = bidLinkedAccounts.stream().filter(FetchAccountFilter.INSTANCE).collect(Collectors.toList());
        if (bidLinkedAccountsList == null || bidLinkedAccountsList.size() == 0) {
            setupAccountList();
        } else {
            // During the fetch, only the progress bar and wait text are visible. The header, info
            // text, back button and list are hidden.
            progressBar.setVisibility(View.VISIBLE);
            waitText.setVisibility(View.VISIBLE);
            headerText.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
            backImage.setVisibility(View.GONE);
            usersRecycler.setVisibility(View.GONE);
            if (bidLinkedAccountsList.size() > 0) {
                List<BIDLinkedAccount> origins = null;
                if (bidLinkedAccountsList.size() != 0) {
                    // keep one account per origin
                    origins = new ArrayList<>(bidLinkedAccountsList);
                    // Each pair i<j with equal origins removes element j from the copy, keeping
                    // the first account per origin. For example, A(o1), B(o1), C(o2) gives a match
                    // at i=0, j=1, so B is removed and A and C remain. A repeated removal of an
                    // already-removed element just returns false.
                    for (int i = 0; i < bidLinkedAccountsList.size(); i++) {
                        for (int j = i + 1; j < bidLinkedAccountsList.size(); j++) {
                            if (((BIDLinkedAccount) bidLinkedAccountsList.get(i)).getOrigin().equals(((BIDLinkedAccount) bidLinkedAccountsList.get(j)).getOrigin()))
                                origins.remove(bidLinkedAccountsList.get(j));
                        }
                    }
                }
                // The callback receives both the activity and the deduplicated list passed to the
                // fetch.
                BlockIDSDK.getInstance().fetchUserAccountsInfo(origins, new FetchAccountsCallback(AccountOTPActivity.this, origins));
            }
        }
    }

    /**
     * Each displayable account is matched to the first tenant entry whose DNS, community and tag
     * equal the account's origin API, community and tag, ignoring case. Accounts with no match are
     * left out. A null or empty tenant list gives an empty adapter.
     */
    public final void setupAccountList() {
        // The list is rebuilt from x0_2.g (the linked accounts), not from the filtered list in
        // onCreate.
        List originObjects = (List) x0_2.g();
        List originTypes = (List) originObjects.stream().filter(DisplayAccountFilter.INSTANCE).collect(Collectors.toList());

        List tenantInfoList = null;
        // When useLocalTenantInfo is true, the list comes from a new TenantInfo. Otherwise it is
        // decoded from the JSON stored under "PREFS_KEY_TENANT_INFO_LIST". A missing or empty
        // string leaves tenantInfoList null.
        if (useLocalTenantInfo) {
            tenantInfoList = new TenantInfo().getTenantInfoList();
        } else {
            String jsonTenantList = SharedPrefsHelper.instance.getString("PREFS_KEY_TENANT_INFO_LIST");
            if (!TextUtils.isEmpty(jsonTenantList)) {
                Gson gson = new Gson();
                TenantInfoListToken tenantInfoListToken = new TenantInfoListToken(this);
                // Generic types are erased at runtime. The TypeToken subclass supplies
                // ArrayList<TenantInfo> so Gson builds TenantInfo elements.
                tenantInfoList = gson.fromJson(jsonTenantList, tenantInfoListToken.getType());
            }
        }

        List<UserAccount> linkedUserList = new ArrayList<>();
        if (tenantInfoList != null && tenantInfoList.size() > 0) {
            for (int i = 0; i < originTypes.size(); i++) {
                for (int j = 0; j < tenantInfoList.size(); j++) {
                    // All three fields must match. For example, DNS "ABC" matches origin API
                    // "abc", but a differing tag rejects the tenant.
                    if (((TenantInfo) tenantInfoList.get(j)).getBidTenant().getDns()
                            .equalsIgnoreCase(((BIDLinkedAccount) originTypes.get(i)).getOrigin().getApi()) &&
                            ((TenantInfo) tenantInfoList.get(j)).getBidTenant().getCommunity()
                                    .equalsIgnoreCase(((BIDLinkedAccount) originTypes.get(i)).getOrigin().getCommunity()) &&
                            ((TenantInfo) tenantInfoList.get(j)).getBidTenant().getTenantTag()
                                    .equalsIgnoreCase(((BIDLinkedAccount) originTypes.get(i)).getOrigin().getTag())) {
                        TenantInfo info = (TenantInfo) tenantInfoList.get(j);
                        linkedUserList.add(new UserAccount((BIDLinkedAccount) originTypes.get(i), info.getMobileLogo(), info.getTenantName(), info.isDisplayTenantInfoForPersona()));
                        // The break keeps one entry per account, so list order follows the
                        // filtered accounts.
                        break;
                    }
                }
            }
        }

        ArrayList<UserAccount> userAccounts = new ArrayList<>();
        for (int i = 0; i < linkedUserList.size(); i++) {
            // Inserting at index i appends, because i always equals the list's current size, so
            // the copy keeps the same order.
            userAccounts.add(i, linkedUserList.get(i));
        }
        adapter = new AccountOtpAdapter(this, userAccounts);
        usersRecycler.setAdapter(adapter);
        adapter.listener = new OtpAccountCallback(this);
    }

    // #region NETWORK STATE LISTENER
    @Override
    public final void onNetworkChanged(boolean isConnected) {
        // Only stores the flag, which setupAccountList reads on its next call. An already-built
        // list is not rebuilt here.
        useLocalTenantInfo = isConnected;
    }
    // #endregion NETWORK STATE LISTENER

    /**
     * Listener of the OTP list; CopyOtpClickListener reaches the screen through it to show the
     * "copied" toast. Selecting an account has no effect.
     */
    public static final class OtpAccountCallback implements AccountOtpAdapter.AccountSelectionListener {
        public final AccountOTPActivity activity;

        public OtpAccountCallback(AccountOTPActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAccountSelected(UserAccount account, int position) {
        }
    }
}
