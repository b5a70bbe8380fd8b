/*
 * Shows an identity-provider page, passed as the K_IDP_URL extra, in a WebView with JavaScript,
 * DOM storage and gesture-free media playback enabled. onCreate needs the camera permission before
 * it calls loadPage; if the permission is denied, the result callback shows an error dialog and
 * loads nothing. loadPage keeps the web view hidden behind a spinner while each page loads. Any
 * http(s) navigation to a URL other than the starting one goes back through loadPage, and the
 * cancel label switches to Close. Back from such a page reloads the starting URL, while back on
 * the starting page ends the process.
 */
package com.ixdevik.kernel.ui;

import theme.ThemeApplier;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import app.dialogs.ActivityDismissListener;
import app.dialogs.ClickActionListener;
import app.push.BaseActivity;

import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.PermissionUtils;

import branding.BrandingConfig;

public class IDPWebViewActivity extends BaseActivity {
    public WebView webView;
    public ConstraintLayout webViewLayout;
    public ProgressBar progressBar;
    public AppCompatTextView pleaseWaitText;
    public AppCompatTextView cancelText;
    /**
     * Only the camera is requested, using code 1014; the result callback doesn't check the request
     * code.
     */
    public final String[] requiredPermissions = new String[]{android.Manifest.permission.CAMERA};
    /**
     * Starting URL from the intent; redirects are compared against it, and back returns to it.
     */
    public String idpUrl;
    public final static int initialState = 0x00;
    /**
     * Called for the first load and again for each redirect, and every call installs a new
     * WebViewClient and chrome client before loading.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void loadPage(String url){
        // The layout stays hidden until onPageFinished shows it again.
        webViewLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        pleaseWaitText.setVisibility(View.VISIBLE);

        /* setup webview */
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Grants every web permission request, so whether the page can use the camera depends only
        // on the app's own camera permission.
        webView.setWebChromeClient(new PermissionWebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webViewLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                pleaseWaitText.setVisibility(View.GONE);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webViewLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                pleaseWaitText.setVisibility(View.VISIBLE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest uri) {
                // Every navigation is cancelled by returning true. http or https URLs other than
                // idpUrl are reloaded through loadPage, and any other scheme, or idpUrl itself, is
                // simply dropped.
                String callBackUrl = uri.getUrl().toString();
                if ((callBackUrl.startsWith("https")) || (callBackUrl.startsWith("http"))) {
                    if(!callBackUrl.equals(idpUrl)) {
                        // onBackPressed reads this label to learn that the user has left the
                        // starting page.
                        cancelText.setText(getString(R.string.label_close));
                        loadPage(callBackUrl);
                    }
                }
                return true;
            }
        });
        webView.loadUrl(url);
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idpweb_view);
        // A missing or empty URL ends setup before any view is found, so no page is loaded.
        if(TextUtils.isEmpty(getIntent().getStringExtra("K_IDP_URL"))){
            return;
        }
        idpUrl = getIntent().getStringExtra("K_IDP_URL");
        webViewLayout=findViewById(R.id.layout_web_view_idp);
        progressBar=findViewById(R.id.progress_bar_web_view_idp);
        pleaseWaitText=findViewById(R.id.txt_please_wait_idp);
        ThemeApplier.applyColors(BrandingConfig.instance.colors, pleaseWaitText);
        x0_2.h(BrandingConfig.instance.fonts, getAssets(), pleaseWaitText);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.instance.colors.getPrimary1())));
        webView=findViewById(R.id.web_view_idp);
        cancelText = findViewById(R.id.txt_cancel_idp);
        cancelText.setText(getString(R.string.label_exit));
        // cancelText's text doubles as navigation state: Exit on the starting page, Close after a
        // redirect.
        cancelText.setOnClickListener(new ClickActionListener(this, 0));
        String urlToRedirect = this.idpUrl;
        // Example: on a first run without the camera permission, the system prompt appears and
        // loading waits for onRequestPermissionsResult; if the permission is already granted, the
        // page loads at once.
        if (!(PermissionUtils.hasPermissions(requiredPermissions,this))) {
            requestPermissions(requiredPermissions, 1014);
        } else {
            loadPage(urlToRedirect);
        }
    }

    @Override
    public final void onBackPressed() {
    // If the label still reads Exit, back ends the process. Otherwise it resets the label and
    // reloads idpUrl instead of stepping back through WebView history.
    if(cancelText.getText().equals(getString(R.string.label_exit))){
        System.exit(0);
    }else {
        cancelText.setText(getString(R.string.label_exit));
        loadPage(idpUrl);
    }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The page loads only when every result is granted; otherwise an error dialog asks for the
        // camera permission and nothing is loaded.
        if (PermissionUtils.allGranted(grantResults)) {
            loadPage(idpUrl);
        } else {
            ErrorDialog errorDialog = new ErrorDialog(this);
            errorDialog.showError(null, null, getString(R.string.label_allow_camera_permission), new ActivityDismissListener(this, errorDialog, 0));
        }
    }
}
