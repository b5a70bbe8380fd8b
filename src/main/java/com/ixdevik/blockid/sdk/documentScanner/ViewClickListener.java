/*
 * Routes a click on any of several screens to that screen's action, using an int code fixed at
 * construction. The target is stored as a plain Object and cast in onClick to the type the code
 * expects, so a code paired with the wrong target throws ClassCastException when clicked. Codes 1,
 * 3 and 6 act as a back press, 0 goes through the document scanner's cancel path, 2, 4 and 5 open
 * another screen, and any other code dismisses an error dialog.
 */
package com.ixdevik.blockid.sdk.documentScanner;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.applicationhome.HomeActivity;
import com.ixdevik.kernel.ui.liveid.LiveIDInformationActivity;
import com.ixdevik.kernel.ui.restore.restoresuccess.RestoreSuccessActivity;
import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.RestoreWalletActivity;
import com.ixdevik.kernel.ui.restore.viaQR.RestoreInfoPartOneActivity;
import com.ixdevik.kernel.ui.restore.viaQR.RestoreInfoPartTwoActivity;
import com.ixdevik.kernel.ui.restore.viaQR.WalletContentsQRActivity;
import com.ixdevik.kernel.ui.userconsent.ConsentPinVerificationActivity;
import com.ixdevik.kernel.utils.ErrorTwoButtonDialog;

// Click listener shared by several screens; the type selects the action on the target.
public final class ViewClickListener implements View.OnClickListener {
   public final int type;
   public final Object target;

   @Override
   public void onClick(View view) {
      switch(this.type) {
      case 0:
         // Goes through the static bridge because the cancel handler is private to
         // DocumentScannerActivity.
         DocumentScannerActivity.forwardCancelClick((DocumentScannerActivity)this.target, view);
         break;
      case 1:
         UserNotRegisterActivity userNotRegisterActivity = (UserNotRegisterActivity)this.target;
         userNotRegisterActivity.onBackPressed();
         break;
      case 2:
         RestoreSuccessActivity restoreSuccessActivity = (RestoreSuccessActivity)this.target;
         Intent homeIntent = new Intent(restoreSuccessActivity, HomeActivity.class);
         restoreSuccessActivity.startActivity(homeIntent);
         // finishAffinity closes the restore screens beneath this one, so pressing back on home
         // does not return into the restore flow.
         restoreSuccessActivity.finishAffinity();
         restoreSuccessActivity.animateForward();
         break;
      case 3:
         RestoreWalletActivity restoreWalletActivity = (RestoreWalletActivity)this.target;
         restoreWalletActivity.onBackPressed();
         break;
      case 4:
         RestoreInfoPartOneActivity restoreInfoPartOneActivity = (RestoreInfoPartOneActivity)this.target;
         Intent partTwoIntent = new Intent(restoreInfoPartOneActivity, RestoreInfoPartTwoActivity.class);
         // Launched through the activity's result launcher so that part two's result comes back to
         // part one.
         restoreInfoPartOneActivity.resultLauncher.launch(partTwoIntent);
         restoreInfoPartOneActivity.animateForward();
         break;
      case 5:
         Context context = (WalletContentsQRActivity)this.target;
         int screenWidthPx = WalletContentsQRActivity.screenWidthPx;
         context.startActivity(new Intent(context, LiveIDInformationActivity.class));
         break;
      case 6:
         ConsentPinVerificationActivity consentPinVerificationActivity = (ConsentPinVerificationActivity)this.target;
         consentPinVerificationActivity.onBackPressed();
         break;
      default:
         // Any code not listed lands here, not only 7. The dismiss listener is called by hand
         // before dismiss(), and a null listener would throw.
         ErrorTwoButtonDialog dialog = (ErrorTwoButtonDialog)this.target;
         dialog.onDismissListener.onDismiss(dialog);
         dialog.dismiss();
      }

   }

   public ViewClickListener(Object target, int type) {
      this.type = type;
      this.target = target;
   }
}
