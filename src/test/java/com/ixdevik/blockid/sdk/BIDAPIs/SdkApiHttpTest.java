/*
 * Runs the SDK's tenant-info and well-known clients against a JDK HttpServer on a free local port.
 * Each handler records the method and one header in requests, and the tests count those entries to
 * tell a network call from a cache hit. Callback results are gathered by idling Robolectric's main
 * looper until the expected count arrives. The well-known status can be switched between calls to
 * make the server fail.
 */
package com.ixdevik.blockid.sdk.BIDAPIs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.BIDAPIs.wellKnown.WellKnownAPI;
import com.ixdevik.blockid.sdk.cacheManager.BIDCacheManager;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import auth.AuthTokenHolder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The SDK's HTTP layer (OkHttp, answers handed back on the main thread, server errors as ApiError
 * codes) as its API classes use it: tenant info (register / tenant set-up: JSON POST, Gson
 * answer, one-day cache) and the well-known document (LiveID session: GET with the bearer
 * token, cached copy first). The tenant DNS points at a local server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkApiHttpTest {

    /**
     * Bound to port 0 so the OS picks a free port; base() reads it back.
     */
    private HttpServer server;
    /**
     * Synchronized because handlers add on the server's threads while the test thread reads.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile so a change made on the test thread is seen by the handler thread.
     */
    private volatile int wellKnownStatus = 200;

    @Before
    public void setUp() throws Exception {
        // Initialised before any API call because the tests assert on what the SDK's cache serves.
        BIDCacheManager.initialize(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/r1/system/community_info/fetch", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
            // Only a body naming the community default gets 200 with tenant and community; any
            // other body gets 404 with an error JSON, which the error test relies on.
            boolean known = body.contains("\"communityName\":\"default\"");
            byte[] answer = (known ? "{\"message\":\"ok\",\"tenant\":{\"id\":\"t1\",\"tenanttag\":\"acme\"},"
                    + "\"community\":{\"id\":\"c1\",\"name\":\"default\",\"publicKey\":\"pk\"}}"
                    : "{\"error\":\"unknown community\"}").getBytes(StandardCharsets.UTF_8);
            reply(exchange, known ? 200 : 404, answer);
        });
        server.createContext("/.well-known", exchange -> {
            // The Authorization header is recorded so the test can check that the bearer token was
            // sent.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            // The public key embeds the request count, so the first call returns pk1 and a later
            // fresh answer differs from a cached one.
            reply(exchange, wellKnownStatus, ("{\"public_key\":\"pk" + requests.size() + "\",\"auth_endpoint\":\"/auth\"}")
                    .getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    private static void reply(HttpExchange exchange, int status, byte[] answer) throws IOException {
        // The length is the exact byte count, and closing the body in try-with-resources completes
        // the exchange.
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    @After
    public void tearDown() {
        // The token holder is a shared singleton, so it is cleared to keep the token out of other
        // tests; stop(0) closes the server without waiting.
        AuthTokenHolder.getInstance().token = null;
        server.stop(0);
    }

    private static class Result<T> {
        boolean success;
        ErrorManager.ErrorResponse error;
        T response;
    }

    /**
     * Polls for up to ten seconds. Each pass runs queued main-thread tasks, where the SDK delivers
     * callbacks, then sleeps 5 ms, and the final count check fails the test on timeout.
     */
    private static void await(List<?> results, int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; results.size() < count && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("callbacks", count, results.size());
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Each call builds a new tenant with tag acme and the local base URL as its DNS, then blocks
     * until its single callback arrives.
     */
    private Result<TenantInfoApi.FetchTenantInfoResponse> fetch(String community) throws InterruptedException {
        List<Result<TenantInfoApi.FetchTenantInfoResponse>> results = new ArrayList<>();
        TenantInfoApi.getInstance().fetchTenantInfo(new BIDTenant("acme", community, base()),
                (isSuccess, requestId, errorResponse, response) -> results.add(result(isSuccess, errorResponse, response)));
        await(results, 1);
        return results.get(0);
    }

    /**
     * Packs the callback's three values so they can be asserted after await returns.
     */
    private static <T> Result<T> result(boolean success, ErrorManager.ErrorResponse error, T response) {
        Result<T> result = new Result<>();
        result.success = success;
        result.error = error;
        result.response = response;
        return result;
    }

    @Test
    public void tenantInfoIsPostedOnceThenServedFromCache() throws Exception {
        Result<TenantInfoApi.FetchTenantInfoResponse> first = fetch("default");
        assertTrue(first.success);
        assertNull(first.error);
        assertEquals("c1", first.response.getCommunity().id);
        assertEquals("acme", first.response.getTenant().tenanttag);
        String port = String.valueOf(server.getAddress().getPort());
        // A single recorded request shows the first fetch reached the server.
        assertEquals(1, requests.size());
        String request = requests.get(0);
        assertTrue(request, request.startsWith("POST application/json"));
        assertTrue(request, request.contains("\"dns\":\"127.0.0.1:" + port + "\""));

        Result<TenantInfoApi.FetchTenantInfoResponse> second = fetch("default");
        assertTrue(second.success);
        assertEquals("pk", second.response.getCommunity().publicKey);
        // The second answer comes from the cache, so its publicKey is still the first reply's.
        assertEquals("served from cache", 1, requests.size());
    }

    @Test
    public void tenantInfoServerErrorReachesCallbackWithItsCode() throws Exception {
        Result<TenantInfoApi.FetchTenantInfoResponse> result = fetch("missing");
        assertFalse(result.success);
        assertNull(result.response);
        assertNotNull(result.error);
        assertEquals(404, result.error.getCode());
        Result<TenantInfoApi.FetchTenantInfoResponse> again = fetch("missing");
        // The second failing fetch reaches the server again, making two requests in all.
        assertEquals("errors are not cached", 2, requests.size());
        assertFalse(again.success);
    }

    @Test
    public void wellKnownIsFetchedWithTheTokenAndCachedCopyComesFirst() throws Exception {
        // Set before fetching so the GET carries it as a bearer token; tearDown clears it.
        AuthTokenHolder.getInstance().token = "tok";
        List<Result<WellKnownAPI.WellKnownResponse>> results = new ArrayList<>();
        WellKnownAPI.getInstance().fetch(base(),
                (isSuccess, requestId, errorResponse, response) -> results.add(result(isSuccess, errorResponse, response)));
        await(results, 1);
        assertTrue(results.get(0).success);
        assertEquals("pk1", results.get(0).response.public_key);
        assertEquals("GET Bearer tok", requests.get(0));

        // served at once from the cache, then fresh from the server
        wellKnownStatus = 503;
        WellKnownAPI.getInstance().fetch(base(),
                (isSuccess, requestId, errorResponse, response) -> results.add(result(isSuccess, errorResponse, response)));
        // Asserted before any idling, so this holds only if fetch calls back with the cached copy
        // synchronously.
        assertEquals("cached copy delivered at once", 2, results.size());
        assertEquals("pk1", results.get(1).response.public_key);
        // The third callback is the fresh request, which now gets 503 and arrives as a failure
        // carrying that code.
        await(results, 3);
        assertFalse(results.get(2).success);
        assertEquals(503, results.get(2).error.getCode());
    }
}
