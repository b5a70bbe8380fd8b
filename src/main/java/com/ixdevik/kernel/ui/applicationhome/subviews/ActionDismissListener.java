/*
 * Reacts to a dialog being dismissed by dismissing the stored dialog and then carrying out a
 * follow-up on the stored screen, chosen by kind. Most kinds close their activity, some calling
 * animateBack afterwards. Kind 1 instead chooses between launching a transfer and reloading the
 * tenant configuration, and kind 0 only clears an in-progress flag.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import app.callbacks.MultiCallback;
import app.ui.listeners.DataTransferErrorDialog;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.document.documentScan.DocumentScanActivity;
import com.ixdevik.kernel.ui.restore.viaLiveID.RestoreWalletWithLiveIDInfo;
import com.ixdevik.kernel.ui.userconsent.ScanQRCodeActivity;
import com.ixdevik.kernel.ui.verifiedcredentials.VCDetailActivity;
import com.ixdevik.kernel.utils.EnrollmentDialog;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.ErrorTwoButtonDialog;

import java.util.List;
import java.util.Objects;

/**
 * One dismiss handler shared by several screens. kind fixes the expected types of target and
 * dialog, and a mismatch throws ClassCastException. Kind 0 is MyIdentityActivity, 1-2
 * UserHomeFragment, 3 DocumentScanActivity, 4 RestoreWalletWithLiveIDInfo, 5 ScanQRCodeActivity, and
 * any other value VCDetailActivity.
 */
public final class ActionDismissListener implements DialogInterface.OnDismissListener {
   public final int kind;
   public final Object target;
   public final Dialog dialog;

   @Override
   public final void onDismiss(DialogInterface dialogInterface) {
      switch (this.kind) {
         case 1: {
            UserHomeFragment homeFragment = (UserHomeFragment)this.target;
            Dialog transferDialog = (DataTransferErrorDialog) this.dialog;
            boolean fetchingTenantInfo = UserHomeFragment.fetchingTenantInfo;
            // requireNonNull makes a null target fail with NullPointerException before the dialog
            // is dismissed or any view is touched.
            Objects.requireNonNull(homeFragment);
            transferDialog.dismiss();
            List linkedUsers = (List) BlockIDSDK.getInstance().getLinkedUserList().getDataObject();
            // With no linked users, meaning a null or empty list, the transfer is launched with
            // null and no configuration is fetched.
            if (linkedUsers == null || linkedUsers.size() == 0) {
               homeFragment.launchTransfer(null);
               return;
            }

            // Otherwise the loading layout and its please-wait text replace the logo while the
            // configuration is fetched for the DNS of the SDK's current tenant, with a callback
            // that is handed the fragment.
            homeFragment.accountUpdateLayout.setVisibility(View.VISIBLE);
            homeFragment.progressMessageText.setText(homeFragment.getString(R.string.label_loading_please_wait));
            homeFragment.logoCard.setVisibility(View.GONE);
            BIDTenant tenant = BlockIDSDK.getInstance().getTenant();
            BlockIDSDK.getInstance().fetchConfig(tenant.getDns(), new MultiCallback(homeFragment, 6));
            return;
         }
         case 2: {
            UserHomeFragment homeFragment = (UserHomeFragment)this.target;
            Dialog enrollmentDialog = (EnrollmentDialog) this.dialog;
            boolean fetchingTenantInfo = UserHomeFragment.fetchingTenantInfo;
            Objects.requireNonNull(homeFragment);
            enrollmentDialog.dismiss();
            // Finishes the whole activity hosting the fragment; requireActivity throws
            // IllegalStateException if the fragment is no longer attached.
            homeFragment.requireActivity().finish();
            return;
         }
         case 3: {
            DocumentScanActivity scanActivity = (DocumentScanActivity)this.target;
            Dialog errorDialog = (ErrorDialog) this.dialog;
            String[] permissions = DocumentScanActivity.CAMERA_PERMISSIONS;
            Objects.requireNonNull(scanActivity);
            errorDialog.dismiss();
            // finish() runs before animateBack(); cases 4 and default keep the same order.
            scanActivity.finish();
            scanActivity.animateBack();
            return;
         }
         case 4: {
            RestoreWalletWithLiveIDInfo restoreActivity = (RestoreWalletWithLiveIDInfo)this.target;
            Dialog errorDialog = (ErrorDialog) this.dialog;
            String[] permissions = RestoreWalletWithLiveIDInfo.cameraPermissions;
            Objects.requireNonNull(restoreActivity);
            errorDialog.dismiss();
            restoreActivity.finish();
            restoreActivity.animateBack();
            return;
         }
         case 5: {
            ScanQRCodeActivity scanActivity = (ScanQRCodeActivity)this.target;
            Dialog errorDialog = (ErrorDialog) this.dialog;
            Objects.requireNonNull(scanActivity);
            errorDialog.dismiss();
            // Unlike kinds 3 and 4 and the default, this path finishes without calling
            // animateBack.
            scanActivity.finish();
            return;
         }
         case 0: {
            MyIdentityActivity identityActivity = (MyIdentityActivity) this.target;
            Dialog twoButtonDialog = (ErrorTwoButtonDialog) this.dialog;
            // This kind only resets the activity's action_in_progress flag and leaves the activity
            // open.
            identityActivity.action_in_progress = false;
            twoButtonDialog.dismiss();
            return;
         }
         // Reached by every kind outside 0 to 5, so an unexpected kind is treated as a
         // VCDetailActivity target.
         default: {
            VCDetailActivity detailActivity = (VCDetailActivity) this.target;
            Dialog errorDialog = (ErrorDialog) this.dialog;
            Objects.requireNonNull(detailActivity);
            errorDialog.dismiss();
            detailActivity.finish();
            detailActivity.animateBack();
         }
      }
   }

   /**
    * Nothing is checked at construction; a target or dialog of the wrong type for kind fails only
    * when onDismiss casts it.
    */
   public ActionDismissListener(Object target, Dialog dialog, int kind) {
      this.kind = kind;
      this.target = target;
      this.dialog = dialog;
   }
}
