/*
 * Loads one user document and hands it to the shared DocumentDataHolder for presentation, posting
 * its results back through runOnUiThread. It fetches the document as a JSON array string and
 * parses the first element into an ordered map with Gson. It then records the map, the type and
 * the presentation flag, and posts an ActivityRunnable of kind 4 with the loading dialog. Any
 * exception in these steps instead posts a cleanup that closes the dialog and shows an error
 * toast.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.view.Gravity;

import com.google.gson.GsonBuilder;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.document.DocumentDataHolder;
import com.ixdevik.kernel.utils.LoadingDialog;
import com.ixdevik.kernel.utils.ToastManager;

import app.callbacks.ActivityRunnable;

import java.util.LinkedHashMap;
import java.util.Objects;

import org.json.JSONArray;

public final class DocumentLoadTask implements Runnable {
    public final MyIdentityActivity activity;
    public final String documentType;
    public final String documentId;
    public final LoadingDialog loadCallback;
    @Override
    public final void run() {
        MyIdentityActivity activity = this.activity;
        String documentType = this.documentType;
        String documentId = this.documentId;
        LoadingDialog loadCallback = this.loadCallback;
        Objects.requireNonNull(activity);
        try {
            // The first argument to getUserDocument is null, with the type and id after it. An
            // empty array makes getString(0) throw, and a bad JSON string throws as well; both end
            // in the catch block.
            JSONArray jsonArray = new JSONArray(BIDDocumentProvider.getInstance().getUserDocument(null, documentType, documentId));
            // the first entry holds the document as a JSON object
            LinkedHashMap<String, Object> documentMap = new GsonBuilder().disableHtmlEscaping().create().fromJson(jsonArray.getString(0), new MyIdentityActivity.DocumentMapType5(activity).getType());
            // All three holder fields are written before the UI-thread runnable is posted, so code
            // run by that post reads the new map, type and presentation flag.
            DocumentDataHolder.getInstance().setDocumentMap(documentMap);
            DocumentDataHolder.getInstance().setDocumentType(documentType);
            DocumentDataHolder.getInstance().setForPresentation(true);
            // Success does not reset action_in_progress here, unlike the failure path; the loading
            // dialog is handed on to the runnable instead.
            activity.runOnUiThread(new ActivityRunnable(activity, loadCallback, 4));
        } catch (Exception e) {
            // A document that can't be read closes the loading dialog with an error, and the list
            // takes taps again.
            activity.runOnUiThread(() -> {
                loadCallback.dismiss();
                activity.action_in_progress = false;
                ToastManager.getInstance().show(activity, activity.getString(R.string.label_something_went_wrong), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
            });
        }
    }

    public DocumentLoadTask(MyIdentityActivity activity, String documentType, String documentId, LoadingDialog loadCallback) {
        this.activity = activity;
        this.documentType = documentType;
        this.documentId = documentId;
        this.loadCallback = loadCallback;
    }
}
