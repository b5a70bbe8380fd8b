/*
 * Dialog that lists the user's linked accounts near the top of the screen and keeps one stored
 * instance per context. The constructor sizes and positions the window, builds the rows through
 * setupAccountList and then shows itself, so creating it is enough to display it. setupAccountList
 * pairs each linked account with its tenant record and gives the adapter the first three. It also
 * hands the adapter a callback holding this popup, that shown list and the full list, used to load
 * the rest on scroll. Callers attach the action listener afterwards with
 * setOnAccountDeleteListener.
 */
package com.ixdevik.kernel.ui.manageaccount;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.x0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.kernel.apis.fetchTenantInfo.TenantInfo;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.utils.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import branding.BrandingConfig;
import app.callbacks.DocumentEnrollmentCallback;

public final class ManageAccountsPopup extends Dialog implements View.OnClickListener {
    public final Context context;

    public RecyclerView accountsRecyclerView;
    public AccountsAdapter adapter;
    public AppCompatTextView titleText;
    /**
     * Index of the SDK's selected account within the linked list. It stays 0 when there is only
     * one account or no match.
     */
    public int selectedIndex = 0;

    /**
     * The popup last created by getInstance. dismiss clears it, so the next call builds a fresh
     * dialog.
     */
    public static ManageAccountsPopup currentInstance;

    public ManageAccountsPopup(Context context, int offset, boolean displayTenantInfoForPersona) {
        super(context);
        this.context = context;

        setContentView(R.layout.layout_manage_accounts);
        setCancelable(true);
        getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.TOP;
        // Places the dialog offset plus 10 pixels below the top edge; an offset of 120 gives y =
        // 130.
        layoutParams.y = offset + 10;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Width is 95 percent of the screen width in pixels, truncated: a 1080 px display gives
        // 1026.
        params.width = (int) (displayMetrics.widthPixels * 0.95);
        getWindow().setAttributes(params);

        AppCompatImageView closeIcon = findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(this);

        titleText = findViewById(R.id.txt_manage_accounts);
        Typeface tf = Typeface.createFromAsset(context.getAssets(),  BrandingConfig.instance.fonts.getSemiBold());
        titleText.setTypeface(tf);
        titleText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary1()));

        // Runs before show so the list is filled when the dialog appears. With no linked accounts,
        // adapter stays null.
        setupAccountList(displayTenantInfoForPersona);
        if (!isShowing()) {
            show();
        }
    }

    /**
     * Keeps only accounts whose origin api, community and tag equal a tenant's dns, community and
     * tag, ignoring case. The first matching tenant supplies the logo, name and flag. Unmatched
     * accounts are dropped, so the result can be shorter than the input and its indexes can differ
     * from the SDK list. A null or empty tenant list yields an empty result.
     */
    public final List<UserAccount> buildUserAccounts(List<BIDLinkedAccount> accountList, boolean displayTenantInfoForPersona) {
        ArrayList<UserAccount> udaList = new ArrayList<>();
        List<TenantInfo> tenantInfoList;
            // The flag chooses where tenant records come from: the list of a new TenantInfo, or
            // the JSON stored under PREFS_KEY_TENANT_INFO_LIST.
            if (displayTenantInfoForPersona) {
                TenantInfo tenantInfo = new TenantInfo();
                tenantInfoList = tenantInfo.getTenantInfoList();
            } else {
                TypeToken<ArrayList<TenantInfo>> token = new TypeToken<ArrayList<TenantInfo>>() {
                };
                SharedPrefsHelper prefsHelper = SharedPrefsHelper.instance;
                String json = prefsHelper.getString("PREFS_KEY_TENANT_INFO_LIST");
                if (!TextUtils.isEmpty(json)) {
                    tenantInfoList = new Gson().fromJson(json, token.getType());
                } else {
                    tenantInfoList = null;
                }
            }
            if (tenantInfoList != null && tenantInfoList.size() > 0) {
                for (int i = 0; i < accountList.size(); i++) {
                    for (int j = 0; j < tenantInfoList.size(); j++) {
                        if (tenantInfoList.get(j).getBidTenant().getDns().equalsIgnoreCase(accountList.get(i).getOrigin().getApi())
                                && tenantInfoList.get(j).getBidTenant().getCommunity().equalsIgnoreCase(accountList.get(i).getOrigin().getCommunity())
                        && tenantInfoList.get(j).getBidTenant().getTenantTag().equalsIgnoreCase(accountList.get(i).getOrigin().getTag())) {
                            TenantInfo tenantInfoRTO = tenantInfoList.get(j);
                            UserAccount uda = new UserAccount(accountList.get(i), tenantInfoRTO.getMobileLogo()
                                    , tenantInfoRTO.getTenantName(), tenantInfoRTO.isDisplayTenantInfoForPersona());
                            udaList.add(uda);
                            break;
                        }
                    }
                }
            }
        return udaList;
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void setupAccountList(boolean displayTenantInfoForPersona) {
        List<BIDLinkedAccount> accountList = (List<BIDLinkedAccount>) x0_2.g();
        BlockIDSDK blockIDSDK = BlockIDSDK.getInstance();
        BIDLinkedAccount linkedAccount = (BIDLinkedAccount) blockIDSDK.getSelectedAccount().getDataObject();
        if (accountList != null && !accountList.isEmpty()) {

            // The loop does not break, so if several accounts match, the last match wins.
            if (accountList.size() > 1) {
                for (int i = 0; i < accountList.size(); i++) {
                    if (accountList.get(i).equals(linkedAccount)) {
                        selectedIndex = i;
                    }
                }
            }
            List<UserAccount> userAccounts = buildUserAccounts(accountList, displayTenantInfoForPersona);
            List<UserAccount> firstKeys = new ArrayList<>();
            // Only the first three built accounts start in the adapter. For example, with 7
            // accounts rows 0 to 2 show and the other four come through the scroll-load callback.
            if (userAccounts.size() >= 3) {
                for (int i = 0; i < 3; i++) {
                    firstKeys.add(i, userAccounts.get(i));
                }
            } else {
                for (int i = 0; i < userAccounts.size(); i++) {
                    firstKeys.add(i, userAccounts.get(i));
                }
            }
            accountsRecyclerView = findViewById(R.id.recycler_view_accounts);
            final LinearLayoutManager manager = new LinearLayoutManager(context);
            accountsRecyclerView.setLayoutManager(manager);
            adapter = new AccountsAdapter(context, accountsRecyclerView, firstKeys, linkedAccount);
            accountsRecyclerView.setAdapter(adapter);
            ViewGroup.LayoutParams layoutParams = accountsRecyclerView.getLayoutParams();
            accountsRecyclerView.setLayoutParams(layoutParams);

            // Set after the adapter is built, so the adapter's scroll listener finds it. firstKeys
            // is the same list object the adapter displays, which is why appended entries show up.
            adapter.loadMoreListener = new DocumentEnrollmentCallback(this, firstKeys, userAccounts, 3);

        }
    }

    /**
     * The popup that is open, or a new one; one popup at a time.
     */
    public static ManageAccountsPopup getInstance(Context context, int offset, boolean displayTenantInfoForPersona) {
        // A different context replaces the stored popup without dismissing the old one. The same
        // context returns the stored popup unchanged, ignoring the new offset and flag.
        if (currentInstance == null || currentInstance.context != context) {
            currentInstance = new ManageAccountsPopup(context, offset, displayTenantInfoForPersona);
        }
        return currentInstance;
    }

    /**
     * The remove-account action of the rows goes to this listener. Without linked accounts there is
     * no list and nothing to set.
     */
    public final void setOnAccountDeleteListener(AccountsAdapter.AccountsAdapterListener listener) {
        if (adapter != null) {
            adapter.listener = listener;
        }
    }

    @Override
    public void dismiss() {
        // Only a showing dialog clears currentInstance. Dismissing one that is not showing leaves
        // it stored for getInstance.
        if (isShowing()) {
            super.dismiss();
            currentInstance = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_close) {
            dismiss();
        }
    }


}
