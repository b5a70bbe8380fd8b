package com.ixdevik.blockid.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.datamodel.BIDLicense;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.license.BIDLicenseValidator;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowChoreographer;

import strings.StringLookup;

/**
 * Test state for jobs behind the licence: the SDK as a registered, unlocked wallet on a tenant at
 * the local server stand-in, with the module flags a granted licence leaves in the vault (the
 * stand-in's own licence check still refuses). The key is the one MainApplication installs.
 */
public final class GrantedSdk {

    private GrantedSdk() {
    }

    /** Registers a wallet and tenant on server, grants the named modules and unlocks the SDK. */
    public static void register(IdentityPlatformServer server, String... modules) {
        // a fresh install: the vault outlives a test in this process
        BIDVault.getInstance().clearAll();
        BIDAuthProvider.getInstance().reset();
        BIDTenant tenant = new BIDTenant("acme", "default", server.baseUrl());
        BIDVault.getInstance().setBidTenant(tenant);
        BIDVault.getInstance().setAppTenant(tenant);
        BIDVault.getInstance().setServerPublicKey(server.publicKey);
        BlockIDSDK.getInstance().initiateWallet();
        BlockIDSDK.getInstance().commitApplicationWallet();
        StringBuilder flags = new StringBuilder();
        for (String module : modules) {
            flags.append(flags.length() == 0 ? "" : ",").append('"').append(module).append("\":true");
        }
        BIDLicenseValidator.getInstance().setLicense(BIDUtil.JSONStringToObject(
                "{\"isAuthorized\":true,\"expiry\":\"2099-01-01T00:00:00.000Z\",\"modules\":{" + flags + "}}", BIDLicense.class));
        BlockIDSDK.getInstance().setLicenseKey(StringLookup.getString(-140770927036011L));
        BIDAuthProvider.getInstance().unlockSDK();
        assertTrue("SDK ready", BlockIDSDK.getInstance().isReady());
    }

    /**
     * Posts body to url as a remote web page does, then runs the main looper, its clock included,
     * until done holds (the app polls the server for the page's answer).
     */
    public static void pagePosts(String url, String body, BooleanSupplier done) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setRequestMethod("POST");
        page.setDoOutput(true);
        page.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, page.getResponseCode());
        for (long end = System.currentTimeMillis() + 15_000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /**
     * Lets time pass as a device's display does, a frame at a time: with the choreographer paused
     * (as a test showing an endless countdown pauses it) a frame runs only when the clock moves on.
     */
    public static void frames(Duration time) {
        for (long ms = 0; ms < time.toMillis(); ms += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Runs the main looper until done holds (answers from the server arrive on other threads). With
     * the choreographer paused each turn is a frame, as on a device: a pending layout holds the
     * looper's other messages back until its frame.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        Duration turn = ShadowChoreographer.isPaused() ? Duration.ofMillis(16) : Duration.ZERO;
        for (long end = System.currentTimeMillis() + 15_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(turn);
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idleFor(turn);
        assertTrue("no answer in time", done.getAsBoolean());
    }
}
