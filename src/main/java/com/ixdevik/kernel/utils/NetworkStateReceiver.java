/*
 * Broadcast receiver that asks ConnectivityManager for the active network on each broadcast it
 * gets, then passes a connected flag to the listener given in its constructor.
 */
package com.ixdevik.kernel.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkStateReceiver extends BroadcastReceiver {
    public final NetworkStateListener listener;

    public NetworkStateReceiver(NetworkStateListener listener) {
        this.listener = listener;
    }

    public interface NetworkStateListener {
        void onNetworkChanged(boolean isNetworkAvailable);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only Wi-Fi or mobile counts as connected. No active network, or any other network type,
        // reports false.
        boolean isConnected = activeNetwork != null && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
        // Called on every broadcast, even when the state did not change.
        listener.onNetworkChanged(isConnected);
    }
}
