package com.ixdevik.kernel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import static org.robolectric.Shadows.shadowOf;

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
 * A registered wallet on the server stand-in (GrantedSdk), returned once the licence re-check that
 * setting the key starts has been answered (refused, so an SDK reset is broadcast): no answer is
 * left to arrive in a later test.
 */
final class TestWallet {
    static final List<Intent> resets = new ArrayList<>();

    private TestWallet() {
    }

    static IdentityPlatformServer register(String... modules) throws IOException, InterruptedException {
        resets.clear();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resets.add(intent);
            }
        }, new IntentFilter("BlockIDSDKResetNotification"));
        IdentityPlatformServer server = IdentityPlatformServer.start();
        GrantedSdk.register(server, modules);
        GrantedSdk.await(() -> !resets.isEmpty());
        return server;
    }

    /** Lets every request in flight be answered (and what the answers start) before the server stops. */
    static void stop(IdentityPlatformServer server) {
        Dispatcher calls = AuthTokenHolder.getInstance().getHttpClient().okHttpClient.dispatcher();
        for (int quiet = 0, round = 0; quiet < 3 && round < 3000; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = calls.runningCallsCount() + calls.queuedCallsCount() == 0 ? quiet + 1 : 0;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        server.stop();
    }
}
