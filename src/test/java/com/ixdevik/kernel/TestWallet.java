package com.ixdevik.kernel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixdevik.blockid.sdk.GrantedSdk;
import com.ixdevik.blockid.sdk.server.IdentityPlatformServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
