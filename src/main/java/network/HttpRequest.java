package network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import auth.AuthTokenHolder;
import errors.ApiError;
import httpclient.HttpClient;
import listener.HttpCallback;
import listeners.StringResponseListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One HTTP request, made from a RequestBuilder (url with {placeholders} filled from pathParams,
 * headers, method, body, token) and sent over OkHttp. The answer comes back on the main thread,
 * either as text (getAsString and its other names) or parsed with Gson into the given class
 * (getAsObject and its other names). A non-2xx answer, a failed connection or an unparsable body
 * reaches onError as an ApiError.
 */
public class HttpRequest<T> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();
    private static Handler mainHandler;

    public final RequestBuilder<?> builder;
    /** The kind of answer a RequestQueue caller expects (1 for a resolved link); kept as given. */
    public int responseType;
    /** Further attempts after a failed connection. */
    public int retries;
    /** The listener RequestQueue reports to (listeners.ResponseListener or a DeepLinkResolverCallback). */
    public Object listener;

    public HttpRequest(RequestBuilder<?> builder) {
        this.builder = builder;
    }

    public void getAsString(StringResponseListener listener) {
        enqueue(new Delivery() {
            @Override
            public void success(Response response, String body) {
                listener.onResponse(body);
            }

            @Override
            public void failure(ApiError error) {
                listener.onError(error);
            }
        });
    }

    public void executeForString(StringResponseListener listener) {
        getAsString(listener);
    }

    public void execute(StringResponseListener listener) {
        getAsString(listener);
    }

    public <R> void getAsObject(Class<R> type, HttpCallback<R> callback) {
        enqueue(new Delivery() {
            R parsed;

            @Override
            public void success(Response response, String body) {
                callback.onResponse(parsed);
            }

            @Override
            public ApiError parse(String body) {
                try {
                    parsed = GSON.fromJson(body, type);
                    return null;
                } catch (RuntimeException e) {
                    return new ApiError(0, body, e.getMessage(), "parseError");
                }
            }

            @Override
            public void failure(ApiError error) {
                callback.onError(error);
            }
        });
    }

    public <R> void executeForObject(Class<R> type, HttpCallback<R> callback) {
        getAsObject(type, callback);
    }

    public <R> void send(Class<R> type, HttpCallback<R> callback) {
        getAsObject(type, callback);
    }

    public <R> void requestObject(Class<R> type, HttpCallback<R> callback) {
        getAsObject(type, callback);
    }

    public <R> void fetchAsObject(Class<R> type, HttpCallback<R> callback) {
        getAsObject(type, callback);
    }

    /** How a finished call is handed to the caller; parse runs on the network thread. */
    public abstract static class Delivery {
        public ApiError parse(String body) {
            return null;
        }

        public abstract void success(Response response, String body);

        public abstract void failure(ApiError error);
    }

    /**
     * Sends the request on OkHttp's threads and posts the outcome to the main thread.
     */
    public void enqueue(Delivery delivery) {
        Request request;
        try {
            request = builder.toRequest();
        } catch (RuntimeException e) {
            ApiError error = new ApiError(0, null, e.getMessage(), "requestError");
            post(() -> delivery.failure(error));
            return;
        }
        call(request, retries, delivery);
    }

    private void call(Request request, int attemptsLeft, Delivery delivery) {
        builder.client().okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (attemptsLeft > 0) {
                    call(request, attemptsLeft - 1, delivery);
                    return;
                }
                ApiError error = new ApiError(0, null, e.getMessage(), "connectionError");
                post(() -> delivery.failure(error));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                if (!response.isSuccessful()) {
                    ApiError error = new ApiError(response.code(), body, null, "responseFromServerError");
                    post(() -> delivery.failure(error));
                    return;
                }
                ApiError parseError = delivery.parse(body);
                if (parseError != null) {
                    post(() -> delivery.failure(parseError));
                } else {
                    post(() -> delivery.success(response, body));
                }
            }
        });
    }

    private static synchronized void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    /**
     * A GET request. pathParams (also reachable as pathParameters) fills the {name} placeholders of
     * the url. authToken, or jwtToken once enableJwtBasedAuthorization is called, goes out as a
     * bearer Authorization header when not empty. client / httpClient choose the connection
     * settings (the shared one of AuthTokenHolder when neither is set).
     */
    public static class RequestBuilder<T> {
        public final String url;
        public String method = "GET";
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final HashMap<String, String> pathParams = new HashMap<>();
        public final HashMap<String, String> pathParameters = pathParams;
        public String authToken;
        public String jwtToken;
        public boolean jwtAuthorization;
        public boolean cacheResponse = true;
        public HttpClient client;
        public HttpClient httpClient;
        public Object body;

        public RequestBuilder(String url) {
            this.url = url;
        }

        public RequestBuilder<T> addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public RequestBuilder<T> withHeader(String name, String value) {
            return addHeader(name, value);
        }

        /** Sends a JSON Accept header unless the caller set one. */
        public void prepare() {
            if (!headers.containsKey("Accept")) {
                headers.put("Accept", "application/json");
            }
        }

        public void applyDefaults() {
            prepare();
        }

        public void doNotCacheResponse() {
            cacheResponse = false;
        }

        public void enableJwtBasedAuthorization() {
            jwtAuthorization = true;
        }

        HttpClient client() {
            if (httpClient != null) {
                return httpClient;
            }
            if (client != null) {
                return client;
            }
            return AuthTokenHolder.getInstance().getHttpClient();
        }

        public String resolvedUrl() {
            String resolved = url;
            for (Map.Entry<String, String> entry : pathParams.entrySet()) {
                resolved = resolved.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
            }
            return resolved;
        }

        RequestBody requestBody() {
            if (body == null) {
                return null;
            }
            String text;
            if (body instanceof String || body instanceof JSONObject || body instanceof JSONArray) {
                text = body.toString();
            } else {
                text = GSON.toJson(body);
            }
            return RequestBody.create(JSON, text);
        }

        Request toRequest() {
            Request.Builder request = new Request.Builder().url(resolvedUrl());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    request.header(header.getKey(), header.getValue());
                }
            }
            String token = jwtAuthorization ? jwtToken : authToken;
            if (token != null && !token.isEmpty()) {
                request.header("Authorization", "Bearer " + token);
            }
            if (!cacheResponse) {
                request.header("Cache-Control", "no-cache");
            }
            RequestBody requestBody = requestBody();
            if (requestBody == null && !"GET".equals(method) && !"DELETE".equals(method)) {
                requestBody = RequestBody.create(JSON, "");
            }
            request.method(method, "GET".equals(method) ? null : requestBody);
            return request.build();
        }
    }

    public static class GetBuilder<T> extends RequestBuilder<T> {
        public GetBuilder(String url) {
            super(url);
        }
    }

    /**
     * A request with a JSON body: the body object is written with Gson (a String or JSONObject is
     * sent as it is).
     */
    public static class BodyRequestBuilder<T> extends RequestBuilder<T> {
        public BodyRequestBuilder(String url) {
            super(url);
            method = "POST";
        }

        public void setBody(Object body) {
            this.body = body;
        }

        public void addRequestBody(Object body) {
            this.body = body;
        }

        public void addJsonBody(Object body) {
            this.body = body;
        }

        /** Keeps the body; addPayloadData then fixes it as JSON text. */
        public void postBody(Object body) {
            this.body = body;
        }

        public void addPayloadData() {
            if (body != null && !(body instanceof String)) {
                body = body instanceof JSONObject || body instanceof JSONArray ? body.toString() : GSON.toJson(body);
            }
        }

        public void usePost() {
            method = "POST";
        }
    }

    public static class PostRequestBuilder<T> extends BodyRequestBuilder<T> {
        public PostRequestBuilder(String url) {
            super(url);
        }
    }

    public static class JsonPostRequest<T> extends PostRequestBuilder<T> {
        public JsonPostRequest(String url) {
            super(url);
            addHeader("Content-Type", "application/json");
        }
    }

    /** Sent as POST, like PostRequestBuilder. */
    public static class RegisterRequestBuilder<T> extends PostRequestBuilder<T> {
        public RegisterRequestBuilder(String url) {
            super(url);
        }
    }

    /** Sent as POST, like PostRequestBuilder. */
    public static class LinkRequestBuilder<T> extends PostRequestBuilder<T> {
        public LinkRequestBuilder(String url) {
            super(url);
        }
    }

    /** Sent as POST, like PostRequestBuilder. */
    public static class UnlinkRequestBuilder<T> extends PostRequestBuilder<T> {
        public UnlinkRequestBuilder(String url) {
            super(url);
        }
    }

    /** Sent as DELETE, with the body when one is set. */
    public static class DeleteRequestBuilder<T> extends PostRequestBuilder<T> {
        public DeleteRequestBuilder(String url) {
            super(url);
            method = "DELETE";
        }
    }
}
