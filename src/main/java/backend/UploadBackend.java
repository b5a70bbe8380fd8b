package backend;

import com.google.firebase.encoders.DataEncoder;

import java.net.URL;

/**
 * Sends batches of logged events to the collection server: how requests are written and how long
 * a response may take to read.
 */
public final class UploadBackend {
    public final DataEncoder encoder;
    public final int readTimeout;

    public UploadBackend(DataEncoder encoder, int readTimeout) {
        this.encoder = encoder;
        this.readTimeout = readTimeout;
    }

    /**
     * One upload: where it goes, the events it carries and the API key, if any.
     */
    public static final class Request {
        public final URL url;
        public final Object body;
        public final String apiKey;

        public Request(URL url, Object body, String apiKey) {
            this.url = url;
            this.body = body;
            this.apiKey = apiKey;
        }
    }

    /**
     * The server's answer: the status code, where to send the request again on a redirect, and how
     * long to wait before the next upload.
     */
    public static final class Response {
        public final int code;
        public final URL redirectUrl;
        public final long nextRequestMillis;

        public Response(int code, URL redirectUrl, long nextRequestMillis) {
            this.code = code;
            this.redirectUrl = redirectUrl;
            this.nextRequestMillis = nextRequestMillis;
        }
    }
}
