/*
 * Runs the web page inside ACRActivity and watches where it navigates. When a page finishes
 * loading, the page is shown and the progress bar and waiting text are hidden. Navigation to one
 * looked-up URL prefix is caught and never loaded. A query parameter on that URL marks it as
 * either an error or a result. An error shows an error dialog. A result is Base64-decoded,
 * decrypted twice and parsed into an ACRResponseDataModel, which is passed to
 * BlockIDSDK.addPreLinkedUser together with a PreLinkedUserCallback.
 */
package com.ixdevik.kernel.ui.acr;

import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.model.ACRResponseDataModel;
import com.ixdevik.kernel.ui.acr.model.ACRResponseModel;

import prelink.PreLinkedUserCallback;

import strings.StringLookup;

public final class ACRWebViewClient extends WebViewClient {
    public final ACRActivity activity;

    public ACRWebViewClient(ACRActivity aCRActivity) {
        this.activity = aCRActivity;
    }

    /**
     * This runs for every page that finishes, so the view switch also happens after ordinary page
     * loads.
     */
    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        this.activity.webView.setVisibility(View.VISIBLE);
        this.activity.progressBar.setVisibility(View.GONE);
        this.activity.pleaseWaitText.setVisibility(View.GONE);
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // Returning false lets the WebView load any URL that lacks the looked-up prefix in the
        // normal way.
        if (!webResourceRequest.getUrl().toString().startsWith(StringLookup.get(-143386562119275L))) {
            return false;
        }
        // The looked-up query parameter is compared with a looked-up value that selects the error
        // branch. Any other value falls through to the result branch.
        if (webResourceRequest.getUrl().getQueryParameter(StringLookup.get(-143073029506667L)).equals(StringLookup.get(-143038669768299L))) {
            this.activity.webView.setVisibility(View.GONE);
            // errorOccurred records on the activity that this flow failed.
            this.activity.errorOccurred = true;
            this.activity.showErrorDialog(null, this.activity.getString(R.string.label_error), this.activity.getString(R.string.label_something_went_wrong));
        } else {
            String queryParameter = webResourceRequest.getUrl().getQueryParameter(StringLookup.get(-142974245258859L));
            ACRActivity aCRActivity = this.activity;
            // The page is hidden and the progress views are shown again because adding the user
            // finishes later, through PreLinkedUserCallback.
            aCRActivity.webView.setVisibility(View.GONE);
            aCRActivity.progressBar.setVisibility(View.VISIBLE);
            aCRActivity.pleaseWaitText.setVisibility(View.VISIBLE);
            String decodedResponse = new String(Base64.decode(queryParameter, Base64.NO_WRAP));
            // This is the first decryption layer, which uses the activity's publicKey. The second
            // layer below decrypts the data field with the publickey carried inside that same
            // response.
            String decryptedResponse = BlockIDSDK.getInstance().decryptString(decodedResponse, aCRActivity.publicKey);
            ACRResponseModel aCRResponseModel = BIDUtil.JSONStringToObject(decryptedResponse, ACRResponseModel.class);
            ACRResponseDataModel aCRResponseDataModel= BIDUtil.JSONStringToObject(BlockIDSDK.getInstance().decryptString(aCRResponseModel.getData(), aCRResponseModel.getPublickey()),
                    ACRResponseDataModel.class);
            BlockIDSDK.getInstance().addPreLinkedUser(aCRResponseDataModel.getUserId(), aCRResponseDataModel.getScep_hash(), aCRResponseDataModel.getScep_privatekey(), aCRResponseDataModel.getScep_expiry(), aCRResponseDataModel.getOrigin(), aCRResponseDataModel.getAccount(), new PreLinkedUserCallback(aCRActivity, aCRResponseDataModel));
        }
        // Returning true in both branches stops the WebView from loading the intercepted URL.
        return true;
    }
}
