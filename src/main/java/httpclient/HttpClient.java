/*
 * Wraps an OkHttpClient, either a default one or one built from an HttpClientBuilder. newBuilder
 * starts from this client's current settings. Changes made through the builder only reach a new
 * HttpClient constructed from it; this instance's final client is left as it is.
 */
package httpclient;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The connection settings a request is sent with (timeouts, connection pool), over OkHttp.
 */
public class HttpClient {
    public final OkHttpClient okHttpClient;

    public HttpClient() {
        this.okHttpClient = new OkHttpClient();
    }

    public HttpClient(HttpClientBuilder builder) {
        // Each construction builds a fresh OkHttpClient from the builder's settings at that
        // moment.
        this.okHttpClient = builder.builder.build();
    }

    public HttpClientBuilder newBuilder() {
        return new HttpClientBuilder(okHttpClient.newBuilder());
    }

    /**
     * Timeouts are given in seconds.
     */
    public static class HttpClientBuilder {
        final OkHttpClient.Builder builder;

        HttpClientBuilder(OkHttpClient.Builder builder) {
            this.builder = builder;
        }

        public HttpClientBuilder connectTimeout(int seconds) {
            // Seconds are passed on to OkHttp with their unit; in OkHttp a value of 0 means no
            // timeout.
            builder.connectTimeout(seconds, TimeUnit.SECONDS);
            return this;
        }

        public HttpClientBuilder readTimeout(int seconds) {
            builder.readTimeout(seconds, TimeUnit.SECONDS);
            return this;
        }

        public HttpClientBuilder writeTimeout(int seconds) {
            builder.writeTimeout(seconds, TimeUnit.SECONDS);
            return this;
        }
    }
}
