/*
 * Responds to an account action from the accounts adapter by showing a yes/no confirmation dialog
 * that names the account's user ID. It builds an ErrorDialog on the host UserHomeFragment's
 * activity, fills in its texts and buttons, and passes every argument of the action to an
 * UnlinkAccountDismissListener, so whatever follows the confirmation runs when the dialog closes.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.view.View;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import branding.BrandingConfig;

import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.selfieRestoreWallet.ClickHandler;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.manageaccount.AccountsAdapter;
import com.ixdevik.kernel.ui.manageaccount.ManageAccountsPopup;
import com.ixdevik.kernel.utils.ErrorDialog;

import app.dialogs.ActionClickListener;

public final class AccountRemovalListener implements AccountsAdapter.AccountsAdapterListener {
   public final ManageAccountsPopup popup;
   public final UserHomeFragment fragment;

   /**
    * Keeps the fragment that supplies the activity and strings, and the popup that is forwarded
    * with each action.
    */
   public AccountRemovalListener(UserHomeFragment fragment, ManageAccountsPopup popup) {
      this.fragment = fragment;
      this.popup = popup;
   }

   @Override
   public final void onAccountAction(BIDLinkedAccount account, int index, Bitmap bitmap, String text, boolean flag) {
      UserHomeFragment homeFragment = this.fragment;
      ManageAccountsPopup accountsPopup = this.popup;
      boolean fetchingTenantInfo = UserHomeFragment.fetchingTenantInfo;
      ErrorDialog dialog = new ErrorDialog(homeFragment.requireActivity());
      String message = homeFragment.getString(R.string.label_remove_account_alert_msg);
      String userId = account.getUserId();
      String yesLabel = homeFragment.getString(R.string.label_yes);
      String noLabel = homeFragment.getString(R.string.label_no);
      DismissDialogClickListener clickListener = new DismissDialogClickListener(dialog);
      // The index, bitmap, text and flag arguments go to the dismiss listener unchanged; this
      // method does not read them itself.
      dialog.onDismissListener = new UnlinkAccountDismissListener(homeFragment, account, accountsPopup, index, bitmap, text, flag);
      dialog.onClickListener = clickListener;

      try {
         if (!TextUtils.isEmpty("")) {
            dialog.titleView.setVisibility(View.VISIBLE);
            dialog.titleView.setText("");
         }

         // The alert message and the user ID shown beneath it are both tinted with the branding
         // error3 colour, and a view is left untouched when its text is empty.
         if (!TextUtils.isEmpty(message)) {
            dialog.messageView.setVisibility(View.VISIBLE);
            dialog.messageView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getError3()));
            dialog.messageView.setText(message);
         }

         if (!TextUtils.isEmpty(userId)) {
            dialog.subMessageView.setVisibility(View.VISIBLE);
            dialog.subMessageView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getError3()));
            dialog.subMessageView.setText(userId);
         }

         if (!TextUtils.isEmpty(yesLabel)) {
            dialog.btn1.setVisibility(View.VISIBLE);
            dialog.btn1.setText(yesLabel);
         }

         if (!TextUtils.isEmpty(noLabel)) {
            dialog.btn2.setVisibility(View.VISIBLE);
            dialog.btn2.setText(noLabel);
            // The divider between the buttons is shown only together with the second button.
            dialog.verticalDivider.setVisibility(View.VISIBLE);
         }

         dialog.btn1.setOnClickListener(new ActionClickListener(dialog, 7));
         dialog.btn2.setOnClickListener(new ClickHandler(dialog, 6));
      } catch (Exception e) {
         e.printStackTrace();
      }

      dialog.show();
   }
}
