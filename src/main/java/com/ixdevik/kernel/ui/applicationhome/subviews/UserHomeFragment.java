/*
 * Runs the signed-in home screen: a branded header with the selected account's logo or initials, a
 * paged set of authentication tabs, and actions for notifications, the menu, help, account
 * management and password reset. Network changes decide whether tenant info is fetched live or
 * loaded from the JSON cached in shared preferences, and either path ends in applyTenantInfo,
 * which redraws the header and labels. The pager's fragment list, the saved page index and the tab
 * mediator are rebuilt together in refreshPagerTabs, which several header updates call again. A
 * static flag shared by all instances keeps a second tenant fetch from starting while one is still
 * running. Password reset goes through a policy check and the device enrollment checks before
 * ResetPasswordActivity opens.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;
import androidx.viewpager2.widget.ViewPager2;

import app.dialogs.DismissRouter;
import app.dialogs.ResultDismissListener;
import branding.BrandingConfig;
import app.ui.listeners.DataTransferErrorDialog;
import hints.TabTooltipCallback;
import app.image.Base64BitmapDecoder;
import pager.TabConfigurations;
import avatar.AvatarUtils;
import resources.ResourceHelper;
import scep.ScepCheckCallback;
import app.push.BaseActivity;
import tasks.FragmentTask;
import theme.ThemeApplier;
import tooltips.TooltipAction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.accessCode.Version;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDGenericResponse;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.apis.fetchTenantInfo.TenantInfo;
import com.ixdevik.kernel.apis.fetchTenantInfo.helper.FetchTenantInfoHelper;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.DialogDismissListener;
import com.ixdevik.kernel.ui.manageaccount.ManageAccountsPopup;
import com.ixdevik.kernel.ui.menu.MenuActivity;
import com.ixdevik.kernel.ui.needHelp.NeedHelpActivity;
import com.ixdevik.kernel.ui.resetpassword.ResetPasswordActivity;
import com.ixdevik.kernel.ui.restore.viaQR.TransferPayloadData;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.NetworkStateReceiver;
import com.ixdevik.kernel.utils.SharedPrefsHelper;
import com.ixdevik.kernel.utils.ToastManager;
import com.ixdevik.kernel.utils.ViewSizeHelper;
import com.ixdevik.kernel.utils.tooltipmanager.TooltipManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserHomeFragment extends androidx.fragment.app.Fragment implements View.OnClickListener, FetchTenantInfoHelper.Callback, NetworkStateReceiver.NetworkStateListener {
    /**
     * Backs pagerAdapter directly. refreshPagerTabs grows or shrinks it in place, so the adapter
     * must be notified after each change.
     */
    public final ArrayList<androidx.fragment.app.Fragment> fragments = new ArrayList<>();
    /**
     * Read from the "complete" argument. While false, the reset-password option or the tab tooltip
     * is offered.
     */
    public boolean setupComplete;
    /**
     * Static, so it is shared by every instance. It is set when a fetch starts and cleared in
     * onResult, which stops overlapping fetches.
     */
    public static boolean fetchingTenantInfo;
    public ConstraintLayout homeParentLayout, resetPasswordLayout, accountUpdateLayout;
    public ProgressBar progressBar;
    public NetworkStateReceiver connectivityReceiver = null;
    /**
     * Holds the last connectivity state passed to onNetworkChanged. Tenant fetches, caching and
     * reset eligibility all test it.
     */
    public boolean biometricEnabled;
    public AppCompatTextView userInitials, selectedAccountName, selectedAccountTag, resetPasswordText, progressMessageText;
    public CardView logoCard;
    public AppCompatImageView logoBackground, notificationIcon, hamburgerIcon, brandLogo, resetPasswordIcon, oneKIcon;
    public List<BIDLinkedAccount> linkedAccounts;
    public ViewPager2 homePager;
    public FragmentListPagerAdapter pagerAdapter;
    public TabLayout homeTabs;
    /**
     * Kept so refreshPagerTabs can unregister the old callback before it registers a new one,
     * which stops callbacks piling up.
     */
    private PageChangeListener pageChangeListener;
    /**
     * Kept so the previous mediator can be detached before the tabs are re-bound to the pager.
     */
    private TabLayoutMediator tabMediator;
    /**
     * Index of the next account whose SCEP certificate is checked. Tenant fetches start that check
     * only while it is 0.
     */
    public int scepIndex = 0;
    public View rootView;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Created here but registered only in onResume and unregistered in onPause, so it listens
        // only while the fragment is in the foreground.
        connectivityReceiver = new NetworkStateReceiver(this);

        if (getArguments() != null) {
            setupComplete = getArguments().getBoolean("complete", false);
        }

        // The notice dialog is shown only for one specific app_name value. The other builds skip
        // it.
        if (getResources().getString(R.string.app_name).equals("Contoso Pass")) {
            DataTransferErrorDialog dialog = new DataTransferErrorDialog(requireActivity());
            dialog.showErrorDialog(ResourceHelper.getDrawable(requireActivity(), 2131230965),
                    ResourceHelper.getDrawable(requireActivity(), 2131230935), ResourceHelper.getDrawable(requireActivity(), 2131230928),
                    getString(R.string.label_verizon_app_sunset_notice),
                    getString(R.string.label_verizon_app_sunset_notice_msg),
                    null, getString(R.string.label_ok), getString(R.string.label_cancel), Gravity.START,
                    new DialogDismissClickListener(dialog),
                    new ActionDismissListener(this, dialog, 1)
            );
        }

        List<BIDLinkedAccount> linkedAccounts = (List<BIDLinkedAccount>) x0_2.g();

        oneKIcon = rootView.findViewById(R.id.img_1k_white);
        // The 1K icon starts visible only when branding enables it and there are no linked
        // accounts. updateHeader later re-applies the same rule.
        if (BrandingConfig.current.appConstants.shouldShow1KIcon()
                && (linkedAccounts == null || linkedAccounts.isEmpty())) {
            oneKIcon.setVisibility(View.VISIBLE);
        }

        homeParentLayout = rootView.findViewById(R.id.constraint_home_parent);
        accountUpdateLayout = rootView.findViewById(R.id.constraint_layout_account_update);
        logoCard = rootView.findViewById(R.id.home_layout_logo);
        resetPasswordLayout = rootView.findViewById(R.id.constraintLayout_reset_pwd);
        progressBar = rootView.findViewById(R.id.progress_bar);
        logoBackground = rootView.findViewById(R.id.iv_logo_background);
        hamburgerIcon = rootView.findViewById(R.id.img_hamburger_menu);
        homePager = rootView.findViewById(R.id.viewpager_home);
        homeTabs = rootView.findViewById(R.id.tablayout_home);

        selectedAccountName = rootView.findViewById(R.id.txt_selected_account_name);
        selectedAccountName.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), BrandingConfig.current.fonts.getSemiBold()));
        selectedAccountName.setTextColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));

        selectedAccountTag = rootView.findViewById(R.id.txt_selected_account_tag_community);
        s0_2.g(BrandingConfig.current.fonts, requireActivity().getAssets(), selectedAccountTag);
        selectedAccountTag.setTextColor(Color.parseColor(BrandingConfig.current.colors.getVerticalGreyLine()));

        userInitials = rootView.findViewById(R.id.txt_user_initials);
        s0_2.g(BrandingConfig.current.fonts, requireActivity().getAssets(), userInitials);
        userInitials.setTextColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));

        ConstraintLayout constraintLayout = rootView.findViewById(R.id.hamburger_toolbar);
        constraintLayout.setBackgroundColor(Color.parseColor(BrandingConfig.current.colors.getBlack()));

        notificationIcon = rootView.findViewById(R.id.img_notification);
        resetPasswordIcon = rootView.findViewById(R.id.img_reset_password);
        resetPasswordText = rootView.findViewById(R.id.txt_reset_password);
        progressMessageText = rootView.findViewById(R.id.txt_progress_message_account_update);

        homeParentLayout.setBackgroundColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));
        accountUpdateLayout.setBackgroundColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));

        ThemeApplier.applyTextColor(BrandingConfig.current.colors, resetPasswordText);
        resetPasswordText.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), BrandingConfig.current.fonts.getSemiBold()));
        progressMessageText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getBlack()));
        x0_2.h(BrandingConfig.current.fonts, requireActivity().getAssets(), progressMessageText);

        hamburgerIcon.setOnClickListener(this);
        notificationIcon.setOnClickListener(this);
        logoCard.setOnClickListener(this);
        resetPasswordText.setOnClickListener(this);
        resetPasswordIcon.setOnClickListener(this);

        brandLogo = rootView.findViewById(R.id.img_home_brand_logo);
        if (BrandingConfig.current.appConstants.showLogoOnHomeScreen()) {
            brandLogo.setVisibility(View.VISIBLE);
        }

        FloatingActionButton fabNeedHelp = rootView.findViewById(R.id.fab_need_help);
        fabNeedHelp.setOnClickListener(this);

        // The adapter must exist before refreshPagerTabs runs, because that method calls
        // notifyDataSetChanged on it.
        pagerAdapter = new FragmentListPagerAdapter(this, fragments);
        homePager.setAdapter(pagerAdapter);

        refreshPagerTabs();

        // When no page index has ever been saved, the OTP default moves the pager to page 1, which
        // is OtpFragment in the order refreshPagerTabs builds.
        if (BrandingConfig.current.appConstants.isShowOTPAsDefaultWidget()) {
            SharedPreferences prefs = SharedPrefsHelper.prefs;
            if (prefs == null || !prefs.contains("home_pager_index")) {
                if (homePager != null) {
                    homePager.setCurrentItem(1);
                }
            }
        }

        // First-run hints: with reset enabled, the reset row is revealed and its tooltip is
        // anchored to the reset text. Otherwise the tooltip points at the tab strip.
        if (!setupComplete) {
            if (BrandingConfig.current.appConstants.isEnableResetPasswordOption()) {
                resetPasswordLayout.setVisibility(View.VISIBLE);

                TooltipManager.getInstance().showTooltipIfNotShown(getActivity(), rootView.findViewById(R.id.txt_reset_password), Gravity.BOTTOM, TooltipManager.TooltipEnum.reset_password, new TooltipAction(this, rootView, 3));
            } else {
                TooltipManager.getInstance().showTooltipIfNotShown(getActivity(), rootView.findViewById(R.id.tablayout_home), Gravity.TOP, TooltipManager.TooltipEnum.user_home_tab_layout, TabTooltipCallback.INSTANCE);
            }
        }
        if (biometricEnabled) {
            fetchTenantInfo();
        }

        // A one-off single-thread executor runs FragmentTask off the main thread. Calling shutdown
        // right after execute still lets the queued task finish and then frees the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new FragmentTask(this, 4));
        executor.shutdown();
        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Both must stay in these two callbacks so that
        // each pause has one matching registration.
        requireActivity().unregisterReceiver(connectivityReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Resets the header to its empty state first. A later tenant apply fills it in again if
        // accounts exist.
        updateHeader(null, null, null);

        BIDLinkedAccount selectedAccount = (BIDLinkedAccount) BlockIDSDK.getInstance().getSelectedAccount().getDataObject();
        if (null == selectedAccount) {
            selectedAccountName.setVisibility(View.GONE);
            selectedAccountTag.setVisibility(View.GONE);
        }

        // Registering for CONNECTIVITY_ACTION is what drives onNetworkChanged, and through it
        // biometricEnabled.
        requireActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (biometricEnabled) {
            fetchTenantInfo();
        }
    }

    /**
     * Decides whether a reset may proceed and which enrollment it needs. The position is passed on
     * to ResetPasswordActivity unchanged.
     */
    public final void authenticateAndReset(BIDLinkedAccount selectedAccount, int position) {
        String accountSource = null;
        BIDAccount account = selectedAccount.getAccount();
        if (null != account) {
            accountSource = account.getSource();
        }
        // The reset-disabled dialog appears whenever biometricEnabled is false. It also appears
        // when the account source matches ATHENA's version name and its password policy is missing
        // or not allowed.
        if (!TextUtils.isEmpty(accountSource) && accountSource.equalsIgnoreCase(Version.ATHENA.getVersionName()) && ((selectedAccount.getPasswordPolicy() == null || !selectedAccount.getPasswordPolicy().allowed)) || !biometricEnabled) {
            showResetDisabledDialog();
        } else if (selectedAccount.getPasswordPolicy() == null || TextUtils.isEmpty(selectedAccount.getPasswordPolicy().authtype) || selectedAccount.getPasswordPolicy().authtype.equalsIgnoreCase("Fingerprint")) {
            if (!BlockIDSDK.getInstance().isDeviceAuthEnrolled()) {
                ErrorDialog errorDialog = new ErrorDialog(requireActivity());
                errorDialog.showErrorWithButton(null, null,
                        getResources().getString(R.string.label_touch_id_is_not_enrolled),
                        getString(R.string.label_enroll_touch_id), new DialogDismissListener(this, errorDialog, 1));
            } else {
                openResetPassword(selectedAccount, position);
            }
        } else if (selectedAccount.getPasswordPolicy().authtype.equalsIgnoreCase("Face")) {
            if (!BlockIDSDK.getInstance().isLiveIDRegistered()) {
                ErrorDialog errorDialog = new ErrorDialog(requireActivity());
                errorDialog.showErrorWithButton(null, null,
                        getResources().getString(R.string.label_live_id_is_not_enrolled),
                        getString(R.string.label_enroll_liveid),
                        new DismissActionListener(this, errorDialog, 2));
            } else {
                openResetPassword(selectedAccount, position);
            }
        }
    }

    @Override
    public final void onNetworkChanged(boolean isConnected) {
        // Stores the new state before branching, so applyTenantInfo below sees false and does not
        // rewrite the cache it has just read.
        this.biometricEnabled = isConnected;
        if (biometricEnabled) {
            fetchTenantInfo();
        } else {
            // Offline path: the Gson TypeToken restores the generic ArrayList<TenantInfo> type
            // from the cached JSON. An empty or absent cache leaves the header unchanged.
            TypeToken<ArrayList<TenantInfo>> token = new TypeToken<ArrayList<TenantInfo>>() {
            };
            String json = SharedPrefsHelper.instance.getString("PREFS_KEY_TENANT_INFO_LIST");
            List<TenantInfo> tenantInfoList = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, token.getType());

            if (tenantInfoList != null && tenantInfoList.size() > 0) {
                applyTenantInfo(tenantInfoList);
            }
        }
    }

    /**
     * Also refreshes the linkedAccounts field, which filterAccountsByTenants iterates later.
     */
    public final void fetchTenantInfo() {
        linkedAccounts = (List<BIDLinkedAccount>) x0_2.g();
        // Skipped when there are no accounts or a fetch is already running. Otherwise the logo is
        // swapped for a spinner and the card is disabled until onResult runs.
        if (linkedAccounts != null && linkedAccounts.size() > 0 && !fetchingTenantInfo) {
            fetchingTenantInfo = true;
            logoBackground.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            logoCard.setVisibility(View.VISIBLE);
            logoCard.setEnabled(false);
            // The helper is given this fragment as its callback, so the result arrives through
            // onResult.
            new FetchTenantInfoHelper(this);
            // The accounts' SCEP certificates are checked once, from the first account.
            if (scepIndex == 0) {
                checkScepCertificates(linkedAccounts);
            }
        }
    }

    /**
     * Turns each tenant object's dns, tenantTag and communityName into a BIDOrigin, then keeps the
     * linked accounts that OriginFilter matches against any origin, and passes them to
     * launchTransfer.
     */
    public final void filterAccountsByTenants(JSONArray tenantArray) {
        List<BIDLinkedAccount> matchingAccounts = new ArrayList<>();
        List<BIDOrigin> origins = new ArrayList<>();
        for (int i = 0; i < tenantArray.length(); i++) {
            // A malformed entry only hides the update overlay and resets its message. The loop
            // goes on with the remaining entries.
            try {
                JSONObject jsonObject = tenantArray.getJSONObject(i);
                BIDOrigin bidOrigin = new BIDOrigin();
                bidOrigin.api = jsonObject.getString("dns");
                bidOrigin.tag = jsonObject.getString("tenantTag");
                bidOrigin.community = jsonObject.getString("communityName");
                origins.add(bidOrigin);
            } catch (Exception e) {
                accountUpdateLayout.setVisibility(View.GONE);
                progressMessageText.setText(getString(R.string.label_loading_please_wait));
            }
        }
        // Uses the linkedAccounts field as it stands, so fetchTenantInfo or the reset click must
        // have filled it first.
        for (BIDLinkedAccount bidLinkedAccount : linkedAccounts) {
            if (origins.stream().anyMatch(new OriginFilter(bidLinkedAccount, 0))) {
                matchingAccounts.add(bidLinkedAccount);
            }
        }
        launchTransfer(matchingAccounts);
    }

    /**
     * Finds the selected account in the linked list by userId. Its index i becomes the avatar
     * colour position, so the colour matches the account's place in the list.
     */
    public final void updateSelectedLogo(final Bitmap selectedLogo) {

        final List<BIDLinkedAccount> linkedAccounts = (List<BIDLinkedAccount>) x0_2.g();
        final BIDLinkedAccount selectedAccount = (BIDLinkedAccount) BlockIDSDK.getInstance().getSelectedAccount().getDataObject();
        if (null != linkedAccounts && linkedAccounts.size() != 0) {
            if (null != selectedAccount) {
                for (int i = 0; i < linkedAccounts.size(); i++) {
                    BIDLinkedAccount linkedAccount = linkedAccounts.get(i);
                    if (linkedAccount.getUserId().equals(selectedAccount.getUserId())) {
                        updateLogoForAccount(selectedLogo, linkedAccount, i);
                        refreshPagerTabs();
                        break;
                    }
                }
            }
        } else {
            updateHeader(null, null, null);
        }
    }

    /**
     * Caches the list only while online, so the offline path in onNetworkChanged always reloads
     * data from the last live fetch.
     */
    public final void applyTenantInfo(List<TenantInfo> tenantInfoList) {
        if (biometricEnabled) {
            SharedPrefsHelper.instance.putString("PREFS_KEY_TENANT_INFO_LIST", new Gson().toJson(tenantInfoList));
        }
        final List<BIDLinkedAccount> linkedAccounts = (List<BIDLinkedAccount>) x0_2.g();
        if (null != linkedAccounts && linkedAccounts.size() > 0) {
            final BIDLinkedAccount selectedAccount = (BIDLinkedAccount) BlockIDSDK.getInstance().getSelectedAccount().getDataObject();
            if (null != selectedAccount) {
                selectedAccountName.setText(selectedAccount.getUserId());
                // indexOf picks the avatar colour. For example, the third account gives position
                // 2.
                int accountPosition = linkedAccounts.indexOf(selectedAccount);
                String profileColor = AvatarUtils.getColor(accountPosition);
                TenantInfo selectedTenant = new TenantInfo();
                if (null != tenantInfoList && tenantInfoList.size() > 0) {
                    for (int i = 0; i < tenantInfoList.size(); i++) {
                        // A tenant matches only when its dns, community and tag all equal the
                        // selected account's origin, compared ignoring case.
                        if (tenantInfoList.get(i).getBidTenant().getDns().equalsIgnoreCase(selectedAccount.getOrigin().getApi())
                                && tenantInfoList.get(i).getBidTenant().getCommunity().equalsIgnoreCase(selectedAccount.getOrigin().getCommunity())
                                && tenantInfoList.get(i).getBidTenant().getTenantTag().equalsIgnoreCase(selectedAccount.getOrigin().getTag())) {
                            selectedTenant = tenantInfoList.get(i);
                            updateAccountLabels(selectedAccount.getUserId(), selectedTenant.getTenantName(),
                                    selectedAccount.getOrigin().getCommunity(),
                                    selectedTenant.isDisplayTenantInfoForPersona());
                            if (!TextUtils.isEmpty(selectedTenant.getMobileLogo())) {
                                // The tenant's mobile logo is a Base64 image string, decoded to a
                                // Bitmap before the header shows it.
                                updateSelectedLogo(Base64BitmapDecoder.decode(selectedTenant.getMobileLogo()));
                            } else {
                                updateSelectedLogo(null);
                            }
                            break;
                        }
                    }
                }
                // Runs whether or not a tenant matched. With no match, selectedTenant is still the
                // fresh TenantInfo created above, and its logo decides between logo and initials.
                if (!TextUtils.isEmpty(selectedTenant.getMobileLogo())) {
                    updateHeader(Base64BitmapDecoder.decode(selectedTenant.getMobileLogo()), profileColor, selectedAccount.getUserId());
                } else {
                    updateHeader(null, profileColor, selectedAccount.getUserId());
                }
            }
        }
    }

    /**
     * Three header states: a logo bitmap, initials for a userId, or an empty header. The logo card
     * is shown only while the account-update overlay is not visible, so the two never show
     * together.
     */
    public final void updateHeader(@Nullable Bitmap logo, @Nullable String profileColor, @Nullable String userId) {
        if (logo != null) {
            if (accountUpdateLayout.getVisibility() != View.VISIBLE) {
                logoCard.setVisibility(View.VISIBLE);
            }
            logoBackground.setVisibility(View.VISIBLE);
            // The logo is drawn at 64x64 dp, while initials use 48x48 dp below.
            ViewSizeHelper.setSizeDp(logoBackground, 64, 64);
            logoBackground.setImageBitmap(logo);
            userInitials.setVisibility(View.GONE);
        } else if(!TextUtils.isEmpty(userId)) {
            ViewSizeHelper.setSizeDp(userInitials, 48, 48);
            logoBackground.setVisibility(View.GONE);
            if (accountUpdateLayout.getVisibility() != View.VISIBLE) {
                logoCard.setVisibility(View.VISIBLE);
            }
            userInitials.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(profileColor)));
            userInitials.setVisibility(View.VISIBLE);
            userInitials.setText(AvatarUtils.getInitials(userId));
        } else {
            // INVISIBLE keeps the card's space in the layout, so the toolbar does not shift when a
            // logo or initials appear.
            logoCard.setVisibility(View.INVISIBLE);
            userInitials.setVisibility(View.GONE);
            logoBackground.setVisibility(View.GONE);
            List<?> linkedAccounts = (List<?>) BlockIDSDK.getInstance().getLinkedUserList().getDataObject();
            if (BrandingConfig.current.appConstants.shouldShow1KIcon()
                    && (linkedAccounts == null || linkedAccounts.isEmpty())) {
                oneKIcon.setVisibility(View.VISIBLE);
            } else {
                oneKIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Brings the tab set in line with WorkstationOtpFragment.isOfflineAuthAvailable(), then
     * restores the saved page and re-binds the callback and tabs.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void refreshPagerTabs() {

        // An empty list gets QR and OTP, plus the workstation tab when offline auth is available.
        // A two-tab list gains the third tab, and a longer list loses index 2 once offline auth
        // goes away. For example, [QR, OTP, Workstation] becomes [QR, OTP].
        if (fragments.size() == 0 && WorkstationOtpFragment.isOfflineAuthAvailable()) {
            fragments.add(new QrScanFragment());
            fragments.add(new OtpFragment());
            fragments.add(new WorkstationOtpFragment());
        } else if (fragments.size() == 0 && !WorkstationOtpFragment.isOfflineAuthAvailable()) {
            fragments.add(0, new QrScanFragment());
            fragments.add(1, new OtpFragment());
        } else if (fragments.size() == 2 && WorkstationOtpFragment.isOfflineAuthAvailable()) {
            fragments.add(new WorkstationOtpFragment());
        } else if (fragments.size() > 2 && !WorkstationOtpFragment.isOfflineAuthAvailable()) {
            fragments.remove(2);
        }
        // The whole-set notify is needed because tabs may have been added or removed at any
        // position.
        pagerAdapter.notifyDataSetChanged();

        int pagerIndex = SharedPrefsHelper.instance.getInt("home_pager_index");
        // Without animation, so a refresh jumps straight to the page the user last selected.
        homePager.setCurrentItem(pagerIndex, false);
        if (pageChangeListener != null) {
            homePager.unregisterOnPageChangeCallback(pageChangeListener);
        }
        pageChangeListener = new PageChangeListener();
        homePager.registerOnPageChangeCallback(pageChangeListener);

        if (tabMediator != null) {
            tabMediator.detach();
        }
        tabMediator = new TabLayoutMediator(homeTabs, homePager, TabConfigurations.HOME);
        tabMediator.attach();
    }

    @Override
    public final void onClick(View view) {
        // Only the notification and hamburger branches reach the shared startActivity at the end.
        // The other branches return early.
        Intent intent;
        if (view.getId() == R.id.img_notification) {
            intent = new Intent(getActivity(), NotificationActivity.class);
            // The notification screen opens with no transition animation.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        } else if (view.getId() == R.id.home_layout_logo) {
            // The card is disabled before the popup opens, so repeated taps cannot stack popups.
            logoCard.setEnabled(false);
            final List<?> linkedAccounts = (List<?>) BlockIDSDK.getInstance().getLinkedUserList().getDataObject();
            if (null != linkedAccounts && linkedAccounts.size() > 0) {
                BIDGenericResponse linkedUserList = BlockIDSDK.getInstance().getLinkedUserList();
                // An unauthorized-access error from the SDK shows its message as a toast and sends
                // the user to login instead of opening the popup.
                if (linkedUserList.getErrorResponse() != null && linkedUserList.getErrorResponse().getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode()) {
                    ToastManager.getInstance().show(requireActivity(), linkedUserList.getErrorResponse().getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);

                    BaseActivity.redirectToLogin(getActivity());
                    return;
                }
                // The popup is placed below the logo card's bottom edge and is told whether the
                // device is online.
                ManageAccountsPopup accountsPopup = ManageAccountsPopup.getInstance(requireActivity(), logoCard.getBottom(), biometricEnabled);
                accountsPopup.setOnAccountDeleteListener(new AccountRemovalListener(UserHomeFragment.this, accountsPopup));
                accountsPopup.setOnDismissListener(new DismissCallbackListener(this, 0));
            }
            return;
        } else if (view.getId() == R.id.constraintLayout_reset_pwd
                || view.getId() == R.id.txt_reset_password || view.getId() == R.id.img_reset_password) {
            BIDLinkedAccount selectedAccount = (BIDLinkedAccount) BlockIDSDK.getInstance().getSelectedAccount().getDataObject();
            linkedAccounts = (List<BIDLinkedAccount>) x0_2.g();

            if (null != linkedAccounts && linkedAccounts.size() > 0 && null != selectedAccount) {

                BIDAccount account = selectedAccount.getAccount();
                String accountSource = null;
                if (null != account) {
                    accountSource = account.getSource();
                }

                int accountToResetPosition;

                // With one account the position is fixed at 0. Otherwise it is the selected
                // account's index, or -1 if indexOf finds no equal account.
                if (linkedAccounts.size() == 1) {
                    accountToResetPosition = 0;
                } else {
                    accountToResetPosition = linkedAccounts.indexOf(selectedAccount);
                }

                // ATHENA accounts first fetch their password policy while a "please wait" overlay
                // replaces the logo. PasswordPolicyResponseListener receives the result.
                if (!TextUtils.isEmpty(accountSource) && accountSource.equalsIgnoreCase(Version.ATHENA.getVersionName())) {
                    accountUpdateLayout.setVisibility(View.VISIBLE);
                    progressMessageText.setText(getString(R.string.label_please_wait));
                    logoCard.setVisibility(View.GONE);
                    BlockIDSDK.getInstance().getPasswordPolicy(selectedAccount, new PasswordPolicyResponseListener(UserHomeFragment.this, selectedAccount, accountToResetPosition));
                } else {
                    authenticateAndReset(selectedAccount, accountToResetPosition);
                }
            }
            return;
        } else if (view.getId() == R.id.img_hamburger_menu) {
            intent = new Intent(getActivity(), MenuActivity.class);
        } else if (view.getId() == R.id.fab_need_help) {
            intent = new Intent(getActivity(), NeedHelpActivity.class);
            startActivity(intent);
            // Help slides in from the right, so it starts here and returns rather than using the
            // shared start below.
            getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            return;
        } else {
            return;
        }
        startActivity(intent);
    }

    @Override
    public final void onResult(boolean isTenantInfoServiceCalled) {
        logoCard.setEnabled(true);
        progressBar.setVisibility(View.GONE);

        fetchingTenantInfo = false;
        if (!isTenantInfoServiceCalled) {
            return;
        }
        // Applies the list read from a fresh TenantInfo, which redraws the header and also caches
        // the list when online.
        applyTenantInfo(new TenantInfo().getTenantInfoList());
    }

    /**
     * Used to launch data transfer activity
     */
    public final void launchTransfer(List<BIDLinkedAccount> accounts) {
        // Packs the SDK mnemonic, the tenant and any matched accounts into one payload. The
        // accounts field is left unset when the list is null or empty.
        List<String> mnemonic = BlockIDSDK.getInstance().getMnemonic();
        BIDTenant tenant = BlockIDSDK.getInstance().getTenant();

        TransferPayloadData transferPayloadData = new TransferPayloadData();

        transferPayloadData.mnemonic = mnemonic;
        transferPayloadData.tenant = tenant;

        if (null != accounts && accounts.size() > 0) {
            transferPayloadData.accounts = accounts;
        }

        String payload = BIDUtil.objectToJSONString(transferPayloadData, true);
        // NO_WRAP keeps the Base64 text on a single line, so it travels as one intent extra.
        String encode = Base64.encodeToString(payload.getBytes(), Base64.NO_WRAP);
        accountUpdateLayout.setVisibility(View.GONE);
        progressMessageText.setText(getString(R.string.label_loading_please_wait));
        try {
            Uri uri = Uri.parse("blockid-transfer://initiate");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Limiting the intent to one package means only that app can receive the payload. When
            // no activity resolves, startActivity throws and the catch opens the store page
            // instead.
            intent.setPackage("com.ixdevik.kernel.blockid");
            intent.putExtra("transfer_payload", TextUtils.isEmpty(encode) ? null : encode);
            startActivity(intent);
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixdevik.kernel.blockid")));
        }

    }

    /**
     * colorPosition feeds the avatar colour, so one account keeps the same colour wherever its
     * header is drawn.
     */
    public final void updateLogoForAccount(Bitmap logo, BIDLinkedAccount linkedAccount, int colorPosition) {

        String profileColor = AvatarUtils.getColor(colorPosition);

        updateHeader(logo, profileColor, linkedAccount.getUserId());
    }

    /**
     * Checks the account at scepIndex with ScepCheckCallback, which is given the same list. Once
     * scepIndex equals the list size, the update overlay is hidden and the logo card shown.
     */
    public final void checkScepCertificates(List<BIDLinkedAccount> linkedAccounts) {

        if (scepIndex < linkedAccounts.size()) {
            BlockIDSDK.getInstance().checkSCEPCertificate(linkedAccounts.get(scepIndex), new ScepCheckCallback(this, linkedAccounts, 3));
        }

        if (scepIndex == linkedAccounts.size()) {
            accountUpdateLayout.setVisibility(View.GONE);
            logoCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the userId, and shows a "tenant | community" tag only when asked to and when at least
     * one part is non-empty. For example, "Sales" and "east" give "Sales | east".
     */
    public final void updateAccountLabels(String userId, String tenantName, String community, boolean shouldShowTenant) {

        if (TextUtils.isEmpty(userId)) {
            selectedAccountName.setVisibility(View.GONE);
        } else {
            selectedAccountName.setVisibility(View.VISIBLE);
            selectedAccountName.setText(userId);
        }

        if (!shouldShowTenant || (TextUtils.isEmpty(community) && TextUtils.isEmpty(tenantName))) {
            selectedAccountTag.setVisibility(View.GONE);
        } else {
            selectedAccountTag.setVisibility(View.VISIBLE);
            selectedAccountTag.setText(String.format("%s | %s", tenantName, community));
        }

        // Labels change with tenant info, so the tabs are re-synced with the current offline-auth
        // state at the same time.
        refreshPagerTabs();
    }

    /**
     * Shows the offline error with its icon, title and message. DismissRouter closes the dialog.
     */
    public final void showOfflineDialog() {
        ErrorDialog errorDialog = new ErrorDialog(requireActivity());
        errorDialog.showError(ResourceHelper.getDrawable(requireActivity(), 2131230977),
                getString(R.string.label_your_are_offline),
                getString(R.string.label_please_check_your_internet_connection),
                new DismissRouter(errorDialog, 1));
    }

    /**
     * Shown when a reset is not allowed: whenever offline, or when an ATHENA account's policy is
     * missing or disallows reset.
     */
    public final void showResetDisabledDialog() {
        ErrorDialog errorDialog = new ErrorDialog(requireActivity());
        errorDialog.showErrorWithButton(null,
                getString(R.string.label_password_reset_disabled_title),
                getString(R.string.label_password_reset_disabled_message), getString(R.string.label_ok),
                new ResultDismissListener(errorDialog, 1));
    }

    /**
     * Sends the account as Gson JSON under "linkedAccount" and its list position under
     * "listPosition", for ResetPasswordActivity to read.
     */
    public final void openResetPassword(BIDLinkedAccount account, int position) {
        Intent intent = new Intent(getActivity(), ResetPasswordActivity.class);
        intent.putExtra("linkedAccount", new Gson().toJson(account));
        intent.putExtra("listPosition", position);
        startActivity(intent);
    }
}
