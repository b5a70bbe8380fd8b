package com.ixdevik.kernel.ui.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebResourceRequest;

import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.cacheManager.BIDCacheManager;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.LoggedInWallet;
import com.ixdevik.kernel.utils.ErrorDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import strings.StringLookup;

/**
 * An account linked through the magic-link (ACR) page. The page itself is the identity
 * platform's web page: the test gives the activity the page's answer (the result URL the page
 * navigates to, sealed for this wallet) as the WebView would. Hidden strings are placeholders, so
 * intent keys, the result URL's prefix and its parameter names are their StringLookup values.
 */
@RunWith(AppTestRunner.class)
public class ACRLinkTest {

    private IdentityPlatformServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        server = LoggedInWallet.register();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String b64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The link page for a link from a configured host; location refused. Begins behind the scanner's
     * hand-off (the scanner passes K_MAGIC_LINK_DATA plainly): the page is started with its own keys.
     */
    private ACRActivity open() {
        String code = b64("{\"api\":\"" + server.baseUrl() + "\",\"tag\":\"" + LoggedInWallet.TAG + "\",\"community\":\""
                + LoggedInWallet.COMMUNITY + "\",\"code\":\"c-1\"}");
        String link = "https://host1/acr?" + StringLookup.get(-144284210284139L) + "=" + Uri.encode(code);
        // The link host's public keys as a fetch leaves them (cached for a day).
        BIDCacheManager.getInstance().put(link + StringLookup.get(-145126023874155L) + StringLookup.get(-145078779233899L),
                "{\"publicKey\":\"" + server.publicKey + "\"}", TimeUnit.DAYS.toMillis(1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACRActivity.class)
                .putExtra(StringLookup.get(-143785994077803L), link).putExtra(StringLookup.get(-144000742442603L), link);
        ACRActivity screen = Robolectric.buildActivity(ACRActivity.class, intent).setup().get();
        screen.onRequestPermissionsResult(1041, ACRActivity.requiredPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        String page = shadowOf(screen.webView).getLastLoadedUrl();
        assertNotNull("link page loaded", page);
        assertTrue(page, page.startsWith(link));
        return screen;
    }

    @Test
    public void linkPageAnswerLinksTheAccount() throws Exception {
        ACRActivity screen = open();

        // The page's answer: the linked user, sealed for this wallet by the platform's key.
        String account = "{\"userId\":\"carol\",\"origin\":{\"api\":\"" + server.baseUrl() + "\",\"tag\":\"" + LoggedInWallet.TAG
                + "\",\"community\":\"" + LoggedInWallet.COMMUNITY + "\"}}";
        String sealed = "{\"data\":\"" + BlockIDSDK.getInstance().encryptString(account, server.publicKey) + "\",\"publickey\":\"" + server.publicKey + "\"}";
        Uri result = Uri.parse(StringLookup.get(-143386562119275L) + "?" + StringLookup.get(-143073029506667L) + "=ok&"
                + StringLookup.get(-142974245258859L) + "=" + Uri.encode(b64(BlockIDSDK.getInstance().encryptString(sealed, server.publicKey))));
        assertTrue(new ACRWebViewClient(screen).shouldOverrideUrlLoading(screen.webView, request(result)));
        GrantedSdk.await(() -> {
            List<BIDLinkedAccount> accounts = BIDVault.getInstance().getLinkedAccounts();
            return accounts != null && !accounts.isEmpty();
        });
        BIDLinkedAccount linked = BIDVault.getInstance().getLinkedAccounts().get(0);
        assertEquals("carol", linked.getUserId());
        assertEquals(server.baseUrl(), linked.getOrigin().api);
    }

    @Test
    public void linkPageFailureShowsTheErrorAndLinksNothing() {
        ACRActivity screen = open();
        Uri result = Uri.parse(StringLookup.get(-143386562119275L) + "?" + StringLookup.get(-143073029506667L) + "="
                + StringLookup.get(-143038669768299L));
        assertTrue(new ACRWebViewClient(screen).shouldOverrideUrlLoading(screen.webView, request(result)));
        assertTrue(screen.errorOccurred);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(BIDVault.getInstance().getLinkedAccounts() == null || BIDVault.getInstance().getLinkedAccounts().isEmpty());
    }

    /** A link without its code says the link is invalid, rather than leaving the spinner on for good. */
    @Test
    public void linkWithoutCodeIsCalledInvalid() {
        String link = "https://host1/acr";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ACRActivity.class)
                .putExtra(StringLookup.get(-143785994077803L), link).putExtra(StringLookup.get(-144000742442603L), link);
        ACRActivity screen = Robolectric.buildActivity(ACRActivity.class, intent).setup().get();
        screen.onRequestPermissionsResult(1041, ACRActivity.requiredPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(screen.webView).getLastLoadedUrl());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.label_invalid_link), ((ErrorDialog) dialog).messageView.getText().toString());
    }

    private static WebResourceRequest request(Uri url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }
}
