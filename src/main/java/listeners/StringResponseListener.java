package listeners;

import errors.ApiError;

/**
 * Result of a request whose body is handed on as text. Called on the main thread.
 */
public interface StringResponseListener {
    void onResponse(String response);

    void onError(ApiError error);
}
