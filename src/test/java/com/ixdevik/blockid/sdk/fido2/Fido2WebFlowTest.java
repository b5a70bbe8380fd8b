/*
 * Checks the web FIDO2 flow up to the browser step. The SDK resolves the tenant and opens a
 * session, then starts FIDO2Activity with a JSON payload describing the webauthn page. The test
 * reads that payload from the intent, starts the activity itself, and then either posts the page's
 * answer to the session URL or feeds results into handleResult directly. Callbacks fill outcomes
 * and results in step, so the same index in both belongs to one callback.
 */
package com.ixdevik.blockid.sdk.fido2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.AppTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Web FIDO2: BlockIDSDK.registerFIDO2Key / authenticateFIDO2Key(Activity, ...) look up the
 * tenant, its services and a new session at the server stand-in, then open FIDO2Activity on the
 * webauthn page. The browser step (Custom Tab, the user's key) cannot run here: no browser answers
 * the Custom Tabs bind; the page's answer is posted to the session, as the page does.
 */
@RunWith(AppTestRunner.class)
public class Fido2WebFlowTest {

    /**
     * Started per test. setUp also registers a wallet with no extra licence modules.
     */
    private IdentityPlatformServer server;
    /**
     * Error responses, appended in step with outcomes.
     */
    private final List<ErrorManager.ErrorResponse> results = new ArrayList<>();
    private final List<Boolean> outcomes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = IdentityPlatformServer.start();
        GrantedSdk.register(server);
        // Declaring the Custom Tabs service action unbindable makes the bind fail, so the activity
        // cannot hand off to a browser.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void record(boolean success, ErrorManager.ErrorResponse error) {
        outcomes.add(success);
        results.add(error);
    }

    @Test
    public void registerOpensTheWebauthnPageAndReportsTheSessionAnswer() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The overload without a key type is the web variant; user, server URL and community come
        // in that order.
        BlockIDSDK.getInstance().registerFIDO2Key(caller, "ann", server.baseUrl(), "default", this::record);
        // Waits until the SDK has started an activity, which happens only after its server lookups
        // finish.
        GrantedSdk.await(() -> shadowOf(caller).peekNextStartedActivity() != null);

        Intent page = shadowOf(caller).getNextStartedActivity();
        assertEquals(FIDO2Activity.class.getName(), page.getComponent().getClassName());
        // The payload travels as JSON under K_FIDO2_PAYLOAD and is parsed back into the same
        // Fido2Params type.
        FIDO2Helper.Fido2Params params = BIDUtil.JSONStringToObject(page.getStringExtra("K_FIDO2_PAYLOAD"), FIDO2Helper.Fido2Params.class);
        assertEquals(server.baseUrl() + "/fido3.html", params.webauthnUrl);
        assertEquals("register", params.method);
        assertEquals("ann", params.username);
        assertFalse(params.sessionId.isEmpty());
        assertTrue("nothing reported before the session is answered", outcomes.isEmpty());

        // setup creates, starts and resumes the activity, so it is waiting on the session when the
        // answer is posted.
        FIDO2Activity activity = Robolectric.buildActivity(FIDO2Activity.class, page).setup().get();
        // Posts to sessionUrl + "/session/" + sessionId + "/response". pagePosts asserts HTTP 200
        // and then runs the looper until a callback arrives.
        GrantedSdk.pagePosts(params.sessionUrl + "/session/" + params.sessionId + "/response", "{\"status\":\"registered\"}",
                () -> !outcomes.isEmpty());
        assertEquals(List.of(true), outcomes);
        // After reporting success the activity finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void authenticateOpensThePageOfItsUserTenantAndCommunityAndReportsAnExpiredSession() throws Exception {
        // Fetches tenant info directly to learn the tenant and community ids, which the page
        // payload must carry.
        List<TenantInfoApi.FetchTenantInfoResponse> tenant = new ArrayList<>();
        TenantInfoApi.getInstance().fetchTenantInfo(new BIDTenant(null, "default", server.baseUrl()), (ok, message, error, info) -> tenant.add(info));
        GrantedSdk.await(() -> !tenant.isEmpty());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Here the argument order is server URL, community, then user, unlike registerFIDO2Key.
        BlockIDSDK.getInstance().authenticateFIDO2Key(caller, server.baseUrl(), "default", "ann", this::record);
        GrantedSdk.await(() -> shadowOf(caller).peekNextStartedActivity() != null);
        Intent page = shadowOf(caller).getNextStartedActivity();
        FIDO2Helper.Fido2Params params = BIDUtil.JSONStringToObject(page.getStringExtra("K_FIDO2_PAYLOAD"), FIDO2Helper.Fido2Params.class);
        assertEquals("authenticate", params.method);
        assertEquals("ann", params.username);
        assertEquals(server.baseUrl() + "/fido3.html", params.webauthnUrl);
        assertEquals(tenant.get(0).getTenant().id, params.tenantId);
        assertEquals(tenant.get(0).getCommunity().id, params.communityId);

        FIDO2Activity activity = Robolectric.buildActivity(FIDO2Activity.class, page).setup().get();
        // still waiting: the session is not answered yet
        activity.handleResult(false, null, new ErrorManager.ErrorResponse(404, "Session not exist"), null);
        assertTrue(outcomes.isEmpty());
        // A 400 "Session has expired" ends the flow and is reported as K_SESSION_EXPIRED.
        activity.handleResult(false, null, new ErrorManager.ErrorResponse(400, "Session has expired"), null);
        assertEquals(List.of(false), outcomes);
        assertEquals(ErrorManager.CustomErrors.K_SESSION_EXPIRED.getCode(), results.get(0).getCode());
    }

    @Test
    public void missingCommunityIsRefusedBeforeAnyRequest() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty community fails at once: no await is needed, because the callback runs before
        // the call returns.
        BlockIDSDK.getInstance().registerFIDO2Key(caller, "ann", server.baseUrl(), "", this::record);
        assertEquals(List.of(false), outcomes);
        assertEquals(ErrorManager.CustomErrors.K_COMMUNITY_NAME_IS_MANDATORY.getCode(), results.get(0).getCode());
    }
}
