package listener;

import errors.ApiError;

/**
 * Result of a request whose body is parsed into an object of the requested class. Called on the
 * main thread.
 */
public interface HttpCallback<T> {
    void onResponse(T response);

    void onError(ApiError error);
}
