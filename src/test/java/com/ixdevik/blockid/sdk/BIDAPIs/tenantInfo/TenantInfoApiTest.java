package com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.cacheManager.BIDCacheManager;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The SDK's HTTP layer as its tenant-info API uses it (JOBS A register/tenant set-up, SRV): POST of a
 * JSON body over OkHttp, Gson answer handed back on the main thread, one-day cache, server errors as
 * ApiError codes. The tenant DNS points at a local server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TenantInfoApiTest {

    private HttpServer server;
    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        BIDCacheManager.initialize(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/r1/system/community_info/fetch", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
            boolean known = body.contains("\"communityName\":\"default\"");
            byte[] answer = (known ? "{\"message\":\"ok\",\"tenant\":{\"id\":\"t1\",\"tenanttag\":\"acme\"},"
                    + "\"community\":{\"id\":\"c1\",\"name\":\"default\",\"publicKey\":\"pk\"}}"
                    : "{\"error\":\"unknown community\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(known ? 200 : 404, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static class Result {
        boolean done;
        boolean success;
        ErrorManager.ErrorResponse error;
        TenantInfoApi.FetchTenantInfoResponse response;
    }

    private Result fetch(String community) throws InterruptedException {
        Result result = new Result();
        BIDTenant tenant = new BIDTenant("acme", community, "http://127.0.0.1:" + server.getAddress().getPort());
        TenantInfoApi.getInstance().fetchTenantInfo(tenant, (isSuccess, requestId, errorResponse, response) -> {
            result.done = true;
            result.success = isSuccess;
            result.error = errorResponse;
            result.response = response;
        });
        for (long end = System.currentTimeMillis() + 10_000; !result.done && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("callback reached", result.done);
        return result;
    }

    @Test
    public void fetchesTenantInfoOnceThenFromCache() throws Exception {
        Result first = fetch("default");
        assertTrue(first.success);
        assertNull(first.error);
        assertEquals("c1", first.response.getCommunity().id);
        assertEquals("acme", first.response.getTenant().tenanttag);
        String port = String.valueOf(server.getAddress().getPort());
        assertEquals(1, requests.size());
        String request = requests.get(0);
        assertTrue(request, request.startsWith("POST application/json"));
        assertTrue(request, request.contains("\"dns\":\"127.0.0.1:" + port + "\""));

        Result second = fetch("default");
        assertTrue(second.success);
        assertEquals("pk", second.response.getCommunity().publicKey);
        assertEquals("served from cache", 1, requests.size());
    }

    @Test
    public void serverErrorReachesCallbackWithItsCode() throws Exception {
        Result result = fetch("missing");
        assertFalse(result.success);
        assertNull(result.response);
        assertNotNull(result.error);
        assertEquals(404, result.error.getCode());
        Result again = fetch("missing");
        assertEquals("errors are not cached", 2, requests.size());
        assertFalse(again.success);
    }
}
