/*
 * Shows either an EULA or an About page in a WebView, chosen by the content type passed under
 * K_WEBVIEW_FLOW. For an EULA whose asset configuration has type "url", that address is loaded
 * directly. Otherwise a bundled HTML template is loaded, and when it finishes Bridge fills it by
 * evaluating JavaScript: branding About text with version labels, or EULA content fetched over
 * HTTP. loadContent runs from onCreate, again on each onResume, and for EULA whenever connectivity
 * returns. The connectivity receiver is registered in onResume and unregistered in onPause.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.apis.BIDEulaModel;
import com.ixdevik.kernel.apis.EulaApi;
import com.ixdevik.kernel.apis.EulaFetchHandler;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.branding.eulaConfig.EulaConfigurationModel;
import com.ixdevik.kernel.ui.menu.MenuActivity;
import com.ixdevik.kernel.utils.AssetReader;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.NetworkStateReceiver;
import com.ixdevik.kernel.utils.ToastManager;

import app.push.BaseActivity;
import app.surface.IndexedCallback;
import branding.BrandingConfig;
import network.HttpRequest;
import theme.ThemeApplier;

public class WebViewActivity extends BaseActivity implements NetworkStateReceiver.NetworkStateListener {
    public WebView webView;
    public ProgressBar progressBar;
    public AppCompatTextView headerText;
    /**
     * Must be present in the launching intent's extras. onCreate switches on it, so a missing
     * value throws.
     */
    public MenuActivity.WebViewContentType contentType;
    /**
     * Last connectivity state reported through onNetworkChanged.
     */
    public boolean hasInternet;
    public NetworkStateReceiver connectivityReceiver = null;
    /**
     * type chooses between loading a URL directly and the template path; value holds the EULA
     * address in both cases.
     */
    public EulaConfigurationModel eulaConfig;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        connectivityReceiver = new NetworkStateReceiver(this);
        contentType = (MenuActivity.WebViewContentType) getIntent().getExtras().get("K_WEBVIEW_FLOW");

        ConstraintLayout parentLayout = findViewById(R.id.constraint_webview);
        parentLayout.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));
        AppCompatImageView headerBackButton = findViewById(R.id.img_back);
        // Action 1 of ActionClickListener calls onBackPressed on this activity.
        headerBackButton.setOnClickListener(new ActionClickListener(this, 1));

        headerText = findViewById(R.id.txt_header);
        ThemeApplier.applyHeaderStyle(BrandingConfig.instance.colors, headerText);
        s0_2.g(BrandingConfig.instance.fonts, getAssets(), headerText);

        // Only EULA and ABOUT set a title. Any other type keeps the layout's header text.
        switch (contentType) {
            case EULA:
                headerText.setText(getString(R.string.label_eula_short));
                break;
            case ABOUT:
                headerText.setText(getString(R.string.label_about));
                break;
            default:
                break;
        }
        progressBar = findViewById(R.id.progress_bar_privacy);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.instance.colors.getPrimary1())));

        // Must be parsed before loadContent, which reads eulaConfig.type and eulaConfig.value.
        eulaConfig = new Gson().fromJson(AssetReader.instance.readAssetFile("eula_configuration.json"), EulaConfigurationModel.class);

        loadContent();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void loadContent() {

        webView = findViewById(R.id.web_view_about);

        final Bridge bridge = new Bridge();
        // loadContent runs many times, and each call installs a new Bridge under the same name,
        // which replaces the earlier object, along with a new WebViewClient.
        webView.addJavascriptInterface(bridge, "1Kosmos");

        WebSettings webSettings = webView.getSettings();
        // Caching is disabled, so every load fetches the content again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);

        // The direct-URL branch only drives the progress bar. The Bridge is registered but never
        // called from Java on this path.
        if (contentType.equals(MenuActivity.WebViewContentType.EULA) && eulaConfig.type.equals("url")) {
            webView.loadUrl(eulaConfig.value);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

        } else {

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    switch (contentType) {
                        case ABOUT:
                            // ABOUT fills the content and both labels, then hides the progress
                            // bar. The EULA branch below does not hide it here.
                            bridge.updateContent(BrandingConfig.instance.appConstants.getAboutUs());
                            bridge.updateVersionNumber();
                            bridge.updateBuildNumber();
                            progressBar.setVisibility(View.INVISIBLE);
                            break;
                        case EULA: {
                            // The version section is hidden first because the EULA page shows no
                            // version labels.
                            bridge.hideLabelAndBuildLabels();
                            // The EulaApi singleton is created only if none exists yet.
                            if (EulaApi.instance == null) {
                                EulaApi.instance = new EulaApi();
                            }
                            // Fetch the EULA from the configured address and hand the result to the page
                            String eulaUrl = eulaConfig.value;
                            // The callback receives this client, the bridge and code 4.
                            // EulaFetchHandler wraps it for the BIDEulaModel response.
                            IndexedCallback eulaCallback = new IndexedCallback(this, bridge, 4);
                            HttpRequest.GetBuilder requestBuilder = new HttpRequest.GetBuilder<>(eulaUrl);
                            new HttpRequest<>(requestBuilder).fetchAsObject(BIDEulaModel.class, new EulaFetchHandler(eulaCallback));
                            break;
                        }
                        default:
                            break;
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation is consumed by returning true, so the WebView never leaves
                    // the template. http and https links, matched by prefix, open in an external
                    // ACTION_VIEW activity, and any other scheme is dropped.
                    if (url.startsWith("https") || url.startsWith("http")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // An error for any resource, not only the main page, hides the progress bar
                    // and shows the generic "something went wrong" dialog.
                    super.onReceivedError(view, request, error);
                    progressBar.setVisibility(View.INVISIBLE);
                    ErrorDialog errorDialog = new ErrorDialog(WebViewActivity.this);
                    errorDialog.showError(null, getString(R.string.label_error), ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getMessage(), new DialogDismissListener(errorDialog));
                }
            });

            String data = AssetReader.instance.readAssetFile("WebViewTemplate.html");
            // With a null base URL the template must provide elements with ids content,
            // lblBuildValue, lblVersionValue and versionSection for Bridge to write into.
            webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }
    }

    /**
     * Its methods can be called by page JavaScript and are also called from the client above. Each
     * writes into the page with evaluateJavascript, and every value is quoted through toJsString.
     */
    public final class Bridge {
        @JavascriptInterface
        public void updateContent(final String htmlAsString) {
            webView.evaluateJavascript("document.getElementById(\"content\").innerHTML=" + toJsString(htmlAsString) + ";", null);
        }

        @JavascriptInterface
        public void updateVersionNumber() {
            // Writes app_build, a space, the device code prefix and a literal ")" into
            // lblBuildValue.
            webView.evaluateJavascript("document.getElementById(\"lblBuildValue\").innerHTML=" + toJsString(getString(R.string.app_build) + " " + MainApplication.getDeviceCodePrefix() + ")") + ";", null);
        }

        @JavascriptInterface
        public void updateBuildNumber() {
            // Writes app_version, a space and the device code suffix into lblVersionValue.
            webView.evaluateJavascript("document.getElementById(\"lblVersionValue\").innerHTML=" + toJsString(getString(R.string.app_version) + " " + MainApplication.getDeviceCodeSuffix()) + ";", null);
        }

        private String toJsString(String value) {
            // Gson turns the text into a quoted, escaped JSON string literal, which JavaScript
            // also accepts. Example: a"b becomes "a\"b". String.valueOf turns null into the text
            // null.
            return new Gson().toJson(String.valueOf(value));
        }

        @JavascriptInterface
        public void hideLabelAndBuildLabels() {
            webView.evaluateJavascript("document.getElementById(\"versionSection\").style.display = \"none\";", null);
        }
    }

    @Override
    public final void onNetworkChanged(boolean isNetworkEnabled) {
        hasInternet = isNetworkEnabled;
        // Only EULA reacts to connectivity. Getting the network back reloads the content, and
        // losing it shows a toast and hides the progress bar. ABOUT only records the flag.
        if (contentType.equals(MenuActivity.WebViewContentType.EULA)) {
            if (hasInternet) {
                loadContent();
            } else {
                ToastManager.getInstance().show(this, getResources().getString(R.string.label_no_internet_connection), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        // Removes the interface before destruction so the page can no longer reach Bridge.
        webView.removeJavascriptInterface("1Kosmos");
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Loading stops on pause, and onResume starts it again from scratch, as it registers the
        // network receiver again.
        webView.stopLoading();
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads after super.onResume, then listens for the CONNECTIVITY_CHANGE broadcast until
        // onPause.
        loadContent();
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }
}
