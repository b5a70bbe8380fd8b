/*
 * Dialog button handler that unregisters one document for MyIdentityActivity. It reads the stored
 * document for the given user ID and key from the document provider and turns the first JSON entry
 * into a map. It then shows a LoadingDialog and passes the map to the SDK's unRegisterDocument
 * together with a ResultCallback that receives that dialog.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;

import com.google.gson.GsonBuilder;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.utils.LoadingDialog;
import com.ixdevik.kernel.utils.ToastManager;

import java.util.LinkedHashMap;

import org.json.JSONArray;

import app.callbacks.ResultCallback;

public final class UnregisterDocumentClickListener implements DialogInterface.OnClickListener {
   public final MyIdentityActivity activity;
   public final String documentKey;
   public final String userId;

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      MyIdentityActivity identityActivity = this.activity;
      String id = this.userId;
      String key = this.documentKey;
      // The in-progress flag is cleared first, so it stays cleared whether the request starts or
      // fails.
      identityActivity.action_in_progress = false;
      Dialog loadingDialog = null;

      try {
         // The provider's text is parsed as a JSON array; invalid JSON, or an empty array at
         // getString(0), throws and goes to the catch block.
         JSONArray documents = new JSONArray(BIDDocumentProvider.getInstance().getUserDocument(null, id, key));
         LinkedHashMap document = (LinkedHashMap)(new GsonBuilder()).disableHtmlEscaping().create().fromJson(documents.getString(0), (new MyIdentityActivity.DocumentMapType4(identityActivity)).getType());
         // The loading dialog is created only after parsing succeeds, so a parse failure reaches
         // the catch with it still null.
         loadingDialog = new LoadingDialog(identityActivity);
         loadingDialog.show();
         BlockIDSDK.getInstance().unRegisterDocument(identityActivity, document, new ResultCallback(identityActivity, loadingDialog, 3));
      } catch (Exception e) {
         if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
         }
         ToastManager.getInstance().show(identityActivity, identityActivity.getString(R.string.label_error_occured_while_processing_the_request), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
      }

   }

   public UnregisterDocumentClickListener(MyIdentityActivity activity, String userId, String documentKey) {
      this.activity = activity;
      this.userId = userId;
      this.documentKey = documentKey;
   }
}
