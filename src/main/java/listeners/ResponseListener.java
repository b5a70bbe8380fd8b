package listeners;

import http.HttpResponse;

/**
 * Listener of a request run through RequestQueue: onSuccess with the answer, onError when no
 * successful answer came. Called on the main thread.
 */
public interface ResponseListener {
    void onSuccess(HttpResponse response);

    void onError();
}
