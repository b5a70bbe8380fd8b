/*
 * Turns the outcome of the license-check HTTP request into a call on the caller's
 * ApiResponseCallback. HTTP errors are mapped by status code. A parsed license is accepted only
 * when it is authorized, lists modules and has an expiry still ahead of the current date. Each
 * branch makes one call to the callback.
 */
package app.license;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.datamodel.BIDLicense;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import errors.ApiError;
import listener.HttpCallback;

public final
class LicenseResponseHandler implements HttpCallback {
    public final LicenseManager manager;
    public final ApiResponseCallback callback;

    @Override
    public final void onError(final ApiError httpException) {
        // For 403 and 400, the exception message is passed as the message, while the code and text
        // inside the ErrorResponse come from the matching License value.
        final int statusCode = httpException.statusCode;
        if (statusCode == 403) {
            final ApiResponseCallback callback = this.callback;
            final ErrorManager.License invalid = ErrorManager.License.INVALID;
            callback.apiResponse(false, httpException.getMessage(), new ErrorManager.ErrorResponse(invalid.getCode(), invalid.getMessage()), null);
        } else if (statusCode == 400) {
            final ApiResponseCallback callback2 = this.callback;
            final ErrorManager.License badRequest = ErrorManager.License.BAD_REQUEST;
            callback2.apiResponse(false, httpException.getMessage(), new ErrorManager.ErrorResponse(badRequest.getCode(), badRequest.getMessage()), null);
        } else {
            // Other statuses use the server's JSON error body when one exists; otherwise an
            // ErrorResponse is built from the exception's error code and message.
            final ErrorManager.ErrorResponse errorResponse = httpException.errorBody != null ? BIDUtil.JSONStringToObject(httpException.errorBody, ErrorManager.ErrorResponse.class) : new ErrorManager.ErrorResponse(httpException.errorCode, httpException.getMessage());
            // The message argument is taken from the chosen ErrorResponse, so it matches the text
            // inside it.
            this.callback.apiResponse(true, errorResponse.getMessage(), errorResponse, null);
        }
    }

    @Override
    public final void onResponse(final Object o) {
        final BIDLicense bidLicense = (BIDLicense) o;
        // Checks run in order: authorization, then modules, then expiry. The first failing check
        // decides the error, and the license object is passed along on every path so the caller
        // can inspect it.
        if (!bidLicense.isAuthorized()) {
            final ApiResponseCallback callback = this.callback;
            final ErrorManager.License unauthorized = ErrorManager.License.UNAUTHORIZED;
            callback.apiResponse(false, unauthorized.getMessage(), new ErrorManager.ErrorResponse(unauthorized.getCode(), unauthorized.getMessage()), bidLicense);
        } else if (bidLicense.getModules() != null && !bidLicense.isModulesEmpty()) {
            final LicenseManager manager = this.manager;
            final String expiry = bidLicense.getExpiry();
            // The manager is only null-checked here and takes no other part in the decision.
            Objects.requireNonNull(manager);
            // Expired when the expiry is empty, cannot be parsed, or the current date is past it
            boolean b;
            if (!expiry.isEmpty()) {
                final Date currentDate = BIDUtil.getCurrentDate();
                // The expiry must match this exact pattern with milliseconds; a value without the
                // ".SSS" part throws ParseException and is treated as expired.
                final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                // The trailing Z is a quoted literal in the pattern, not a zone marker, so without
                // this UTC setting the device's own zone would shift the parsed instant.
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    final Date expiryDate = simpleDateFormat.parse(expiry);
                    // A null current date counts as expired. Because after is strict, an expiry
                    // equal to the current instant is still valid.
                    b = (currentDate == null || currentDate.after(expiryDate));
                }
                catch (final ParseException ex) {
                    b = true;
                }
            }
            else {
                b = true;
            }
            if (!b) {
                // Success passes true with a null message and error and the license as payload.
                this.callback.apiResponse(true, null, null, bidLicense);
            } else {
                final ApiResponseCallback callback2 = this.callback;
                final ErrorManager.License expired = ErrorManager.License.EXPIRED;
                callback2.apiResponse(false, expired.getMessage(), new ErrorManager.ErrorResponse(expired.getCode(), expired.getMessage()), bidLicense);
            }
        } else {
            // Reached when the license is authorized but its modules are null or empty.
            final ApiResponseCallback callback3 = this.callback;
            final ErrorManager.License modulesEmpty = ErrorManager.License.MODULES_EMPTY;
            callback3.apiResponse(false, modulesEmpty.getMessage(), new ErrorManager.ErrorResponse(modulesEmpty.getCode(), modulesEmpty.getMessage()), bidLicense);
        }
    }

    public LicenseResponseHandler(final LicenseManager manager, final ApiResponseCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }
}
