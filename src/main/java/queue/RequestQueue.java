package queue;

import deeplink.DeepLinkResolverCallback;
import errors.ApiError;
import http.HttpResponse;
import linkdata.ResolvedLink;
import listeners.ResponseListener;
import network.HttpRequest;
import okhttp3.Response;

/**
 * Runs requests whose listener is set on the request itself (HttpRequest.listener), with the
 * request's retries. Redirects are followed, and the listener learns where the request ended:
 * a ResponseListener gets the HttpResponse, a DeepLinkResolverCallback gets the ResolvedLink (or
 * onFallback when the link could not be resolved).
 */
public class RequestQueue {
    private static RequestQueue instance;

    public static synchronized RequestQueue getInstance() {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    public void addRequest(HttpRequest<?> request) {
        execute(request);
    }

    public void execute(HttpRequest<?> request) {
        Object listener = request.listener;
        request.enqueue(new HttpRequest.Delivery() {
            @Override
            public void success(Response response, String body) {
                if (listener instanceof ResponseListener) {
                    ((ResponseListener) listener).onSuccess(new HttpResponse(
                            new HttpResponse.Request(response.request().method(), response.request().url().toString()), response.code()));
                } else if (listener instanceof DeepLinkResolverCallback) {
                    ((DeepLinkResolverCallback) listener).onResult(new ResolvedLink(response.request().url().toString()));
                }
            }

            @Override
            public void failure(ApiError error) {
                if (listener instanceof ResponseListener) {
                    ((ResponseListener) listener).onError();
                } else if (listener instanceof DeepLinkResolverCallback) {
                    ((DeepLinkResolverCallback) listener).onFallback();
                }
            }
        });
    }
}
