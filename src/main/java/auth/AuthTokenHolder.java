package auth;

import httpclient.HttpClient;

/**
 * Process-wide holder of the bearer token sent with the SDK's requests and of the shared HTTP
 * client. The token is null until one is stored, and then no Authorization header is sent.
 */
public class AuthTokenHolder {
    private static AuthTokenHolder instance;

    public volatile String token;
    private final HttpClient client = new HttpClient();

    public static synchronized AuthTokenHolder getInstance() {
        if (instance == null) {
            instance = new AuthTokenHolder();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    public String getAuthToken() {
        return token;
    }

    public HttpClient getClient() {
        return client;
    }

    public HttpClient getHttpClient() {
        return client;
    }
}
