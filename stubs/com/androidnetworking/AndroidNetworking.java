// Stand-in for Fast Android Networking's com.androidnetworking.AndroidNetworking
// (com.amitshekhar.android:android-networking, not served by Maven Central). The requests
// themselves go through network.HttpRequest over OkHttp; this keeps only the start-up call.
package com.androidnetworking;

import android.content.Context;

import auth.AuthTokenHolder;

public class AndroidNetworking {
    private AndroidNetworking() {
    }

    /** Sets up the shared client once, at application start. */
    public static void initialize(Context appContext) {
        AuthTokenHolder.getInstance().getHttpClient();
    }
}
