package errors;

/**
 * The failure of one HTTP request, handed to the onError of HttpCallback and
 * StringResponseListener. code (also errorCode, statusCode) is the HTTP status, or 0 when no
 * response came (connection error) or the response could not be parsed. body (also errorBody) is
 * the response text of a non-2xx answer. description tells which of the three happened:
 * "connectionError", "responseFromServerError" or "parseError".
 */
public class ApiError extends Exception {
    public final int code;
    public final int errorCode;
    public final int statusCode;
    public final String body;
    public final String errorBody;
    public final String message;
    public final String description;

    public ApiError(int code, String body, String message, String description) {
        super(message);
        this.code = code;
        this.errorCode = code;
        this.statusCode = code;
        this.body = body;
        this.errorBody = body;
        this.message = message;
        this.description = description;
    }
}
