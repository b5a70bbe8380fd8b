package com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;

/**
 * This interface is for face detection event callbacks.
 */
public interface FaceDetectionCallback {
    /**
     * This method is for face found or not found callback.
     *
     * @param isFaceFound true if face found or false if not found
     */
    void onFaceResult(boolean isFaceFound);

    /**
     * This method is for error callback for face align and detection.
     *
     * @param errorMessage error msg
     */
    void onError(String errorMessage, ErrorManager.ErrorResponse errorRes);
}
