package com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;

/**
 * Callbacks for a live ID capture. Only onLiveIDCaptured must be implemented; the other two
 * default to doing nothing.
 */
@Keep public interface ILiveIDResponseListener {
    default void onFaceFocusChanged(boolean isAlign, String faceFocusMessage, ErrorManager.ErrorResponse errorRes) {
    }

    /**
     * This method is called when user liveness start
     */
    default void onLivenessCheckStarted() {
    }

    /**
     * Called when a live ID frame has been captured.
     *
     * @param liveIDBitmap bitmap of the frame.
     * @param error        detailed error response on failure.
     */
    void onLiveIDCaptured(Bitmap liveIDBitmap, String username, String responseJson, String message, String livenessToken, ErrorManager.ErrorResponse error);
}
