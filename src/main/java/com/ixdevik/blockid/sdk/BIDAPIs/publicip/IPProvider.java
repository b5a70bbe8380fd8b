/*
 * Keeps the device's public IP address in BIDCacheManager under the key "myip" and refreshes it on
 * a background HandlerThread. initialize must run first: it creates the singleton and starts a
 * loop. Each pass of the loop clears the cached value, requests the address as plain text from the
 * service in K_GET_IP, stores the reply (or null on error) and posts itself again after ten
 * minutes. getInstance returns null before initialize, and getIPAddress only reads whatever the
 * loop last stored.
 */
package com.ixdevik.blockid.sdk.BIDAPIs.publicip;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.cacheManager.BIDCacheManager;

import httpclient.HttpClient;

import java.util.concurrent.TimeUnit;

import network.HttpRequest;

import errors.ApiError;

import listeners.StringResponseListener;

@Keep
public class IPProvider {

    private static IPProvider mInstance = null;

    /**
     * Ten minutes, i.e. 600,000 ms. It is both the cache lifetime of each stored value and the
     * delay between refreshes.
     */
    private static final long K_TTL_GET_IP = TimeUnit.MINUTES.toMillis(10);

    public static long getIpCacheTtl() {
        return K_TTL_GET_IP;
    }

    private static final String K_MY_IP = "myip";
    private static final String K_GET_IP = "https://api.ipify.org";
    /**
     * The same value is given to the connect, read and write timeouts of the client built for this
     * request.
     */
    private static final int K_CONNECTION_TIMEOUT = 30;

    public static IPProvider getInstance() {
        return mInstance;
    }

    /**
     * Calls after the instance exists do nothing, so at most one refresh loop is started from
     * here.
     */
    public static void initialize() {
        if (null == mInstance) {
            mInstance = new IPProvider();
            callIPAddressAPI();
        }
    }

    /**
     * Returns null before initialize has run. Otherwise it returns what the cache holds for
     * "myip": the last response text, or the null written at the start of each pass or after a
     * failed request.
     */
    public String getIPAddress() {
        if (null == mInstance) {
            return null;
        }
        BIDCacheManager cache = BIDCacheManager.getInstance();
        return cache.get(K_MY_IP);
    }

    private static void callIPAddressAPI() {

        // A dedicated thread hosts the loop, so the request and its rescheduling do not run on the
        // caller's thread. Its looper also serves the later postDelayed calls.
        HandlerThread thread = new HandlerThread("SchedulerThread");
        thread.start();
        final Handler handler = new Handler(thread.getLooper());
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        final BIDCacheManager cache = BIDCacheManager.getInstance();
                        // Clearing the value first means a stale address is not served while the
                        // new request is pending.
                        cache.put(K_MY_IP, null, getIpCacheTtl());
                        String api = K_GET_IP;
                        // This request uses a separate client with its own timeouts instead of the
                        // shared AuthTokenHolder client used by the other APIs.
                        HttpClient.HttpClientBuilder builder = new HttpClient().newBuilder();
                        builder.connectTimeout(K_CONNECTION_TIMEOUT);
                        builder.readTimeout(K_CONNECTION_TIMEOUT);
                        builder.writeTimeout(K_CONNECTION_TIMEOUT);
                        HttpClient HttpClient = new HttpClient(builder);
                        HttpRequest.RequestBuilder<IPProvider> ipRequestBuilder =
                                new HttpRequest.RequestBuilder<>(api);
                        ipRequestBuilder.httpClient = HttpClient;
                        HttpRequest<IPProvider> ipRequest = new HttpRequest<>(ipRequestBuilder);
                        ipRequest.getAsString(
                                new StringResponseListener() {
                                    @Override
                                    public void onResponse(String response) {
                                        cache.put(K_MY_IP, response, getIpCacheTtl());
                                    }

                                    @Override
                                    public void onError(ApiError error) {
                                        cache.put(K_MY_IP, null, getIpCacheTtl());
                                    }
                                });
                        // refresh the cached address once its TTL has passed
                        handler.postDelayed(this, getIpCacheTtl());
                    }
                });
    }
}
