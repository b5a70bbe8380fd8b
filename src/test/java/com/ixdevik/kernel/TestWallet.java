package com.ixdevik.kernel;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;

import auth.AuthTokenHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;

import org.robolectric.RuntimeEnvironment;

/**
 * A registered wallet (GrantedSdk) on one server stand-in that stays up for the whole run: every
 * licence re-check that setting the key starts is answered by the server (refused: an SDK reset is
 * broadcast), also when the answer comes after its test has ended.
 */
final class TestWallet {
    static final List<Intent> resets = new ArrayList<>();
    private static IdentityPlatformServer server;

    private TestWallet() {
    }

    static synchronized IdentityPlatformServer server() throws IOException {
        if (server == null) {
            server = IdentityPlatformServer.start();
        }
        return server;
    }

    /**
     * Lets answers to requests an earlier test left in flight arrive (and be handled) while its SDK
     * state is still there, before a test resets the SDK: waits until the shared HTTP client has had
     * nothing in flight for 100 ms.
     */
    static void settle() throws InterruptedException {
        Dispatcher calls = AuthTokenHolder.getInstance().getHttpClient().okHttpClient.dispatcher();
        for (int quiet = 0, round = 0; quiet < 20 && round < 600; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = calls.runningCallsCount() + calls.queuedCallsCount() == 0 ? quiet + 1 : 0;
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers; returns once the start's licence re-check has been refused. */
    static IdentityPlatformServer register(String... modules) throws IOException, InterruptedException {
        resets.clear();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resets.add(intent);
            }
        }, new IntentFilter("BlockIDSDKResetNotification"));
        GrantedSdk.register(server(), modules);
        GrantedSdk.await(() -> !resets.isEmpty());
        return server;
    }
}
