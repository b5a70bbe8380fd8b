package androidx.core.app;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.kernel.AppFirebaseMessagingService;

import java.util.List;

import app.util.CodecUtils;

/**
 * Not an AndroidX class: the R8 name under this package of small helpers shared by the app's
 * screens and callbacks.
 */
public final class b_2 {
    /**
     * Listener of the Firebase token asked for at start: a token that arrives is stored as the
     * push id with provider "firebase" and logged, as a refreshed token is.
     */
    public static final OnCompleteListener<String> a = task -> {
        if (task.isSuccessful() && !TextUtils.isEmpty(task.getResult())) {
            String token = task.getResult();
            CodecUtils.setPushId(token);
            CodecUtils.setPushProvider("firebase");
            AppFirebaseMessagingService.logPushToken("Success," + token + "_firebase");
        } else if (task.getException() != null) {
            AppFirebaseMessagingService.logPushToken("Fail_firebase " + task.getException().getMessage());
        }
    };

    /**
     * Appends the error's code (or null when there is no error) and then separator; returns true
     * when there is no error, so the caller leaves the message out.
     */
    public static boolean i(ErrorManager.ErrorResponse errorResponse, StringBuilder builder, String separator) {
        builder.append(errorResponse != null ? Integer.valueOf(errorResponse.getCode()) : null);
        builder.append(separator);
        return errorResponse == null;
    }

    public static String h(String first, String second, String third) {
        return first + second + third;
    }

    /** The element at size + offset (the last one for -1). */
    public static Object e(List list, int offset) {
        return list.get(list.size() + offset);
    }
}
