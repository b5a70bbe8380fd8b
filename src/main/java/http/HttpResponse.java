package http;

/**
 * A finished answer as RequestQueue hands it on: request describes the request that produced it,
 * after any redirects, so request.url is the address the call ended at.
 */
public class HttpResponse {
    public final Request request;
    public final int code;

    public HttpResponse(Request request, int code) {
        this.request = request;
        this.code = code;
    }

    public static class Request {
        public final String method;
        public final String url;

        public Request(String method, String url) {
            this.method = method;
            this.url = url;
        }
    }
}
