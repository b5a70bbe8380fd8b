package com.ixdevik.blockid.sdk.cameramodule.liveID;

import static com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.CustomErrors.K_LIVENESS_CHECK_FAILED;
import static com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG;
import static com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager.License.MODULE_NOT_ENABLED;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.analytics.AnalyticsEvent;
import com.ixdevik.blockid.sdk.analytics.AnalyticsHelper;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.cameramodule.BIDScannerView;
import com.ixdevik.blockid.sdk.cameramodule.BitmapUtils;
import com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule.ILiveIDResponseListener;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.document.RegisterDocType;
import com.ixdevik.blockid.sdk.license.Enrollments;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import livecamera.LiveIdScanController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A utility class to interact with SDK Scanner SDK. This class act as a bridge between SDK and Scanner SDK.
 */
@Keep
public class LiveIDScannerHelper implements ILiveIDResponseListener {

    /**
     * Every outcome below reaches the caller through this listener, either with an image or with
     * an error response.
     */
    private ILiveIDResponseListener mLiveIDResponseListener;
    private LiveIdScanController mCameraModule;
    /**
     * These two fields are set by each startLiveIDScanning overload and read when a capture
     * arrives. The server liveness call runs only if the id is non-empty and the flag is false.
     */
    private String mDvcID;
    private boolean mIsWithoutLivenessCheck = false;

    /**
     * Hidden so outside callers can only build an instance that has a listener and a camera
     * controller.
     */
    private LiveIDScannerHelper() {
    }

    /**
     * Live ID scanner helper instance which helps to interact with Scanner SDK.
     *
     * @param context               Android context
     * @param scannerView           By SDK provided custom camera view (BIDScannerView)
     * @param okButton              OK button view
     * @param liveIDListener        Callback listener will receive liveID and error
     */
    public LiveIDScannerHelper(Context context, BIDScannerView scannerView, View okButton,
                               ILiveIDResponseListener liveIDListener) {
        this.mLiveIDResponseListener = liveIDListener;
        initScanner(context, scannerView, okButton, null);
    }

    /**
     * Live ID scanner helper instance which helps to interact with Scanner SDK.
     *
     * @param context                Android context
     * @param scannerView            By SDK provided custom camera view (BIDScannerView)
     * @param okButton               OK button view
     * @param FacePresenceLevel      make a face presence level low, medium, or high.
     * @param liveIDListener         Callback listener will receive liveID and error
     */
    public LiveIDScannerHelper(Context context, BIDScannerView scannerView, View okButton,
                               FacePresenceLevel FacePresenceLevel, ILiveIDResponseListener liveIDListener) {
        this.mLiveIDResponseListener = liveIDListener;
        initScanner(context, scannerView, okButton, FacePresenceLevel);
    }

    /**
     * Both a bitmap and a non-empty salt are needed; otherwise null is passed on as the hash.
     */
    private String getLiveIDToken(Bitmap bitmap, String salt) {
        if (bitmap != null && !TextUtils.isEmpty(salt)) {
            return new LiveIDToken(bitmap, salt).computeHash();
        }
        return null;
    }

    private void initScanner(Context context, BIDScannerView scannerView, View okButton, FacePresenceLevel level) {
        mCameraModule = new LiveIdScanController(context, scannerView, this, level);
    }

    /**
     * Logs the scan event and returns the image with a hash salted by the verify response's result
     * string. When that result is null or empty, the hash is null.
     */
    private void liveIDCaptured(Bitmap liveIDBitmap, String liveIDVerificationResponse, String nonce, String publicKey) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("id", BIDAuthProvider.K_LIVEID_DOCUMENT_ID);
        params.put("type", RegisterDocType.LIVE_ID.getValue());
        params.put("category", BIDDocumentProvider.RegisterDocCategory.identity_document.name());

        UserAPI.DocuVerifyResult docuVerifyResult = BIDUtil.JSONStringToObject(liveIDVerificationResponse, UserAPI.DocuVerifyResult.class);
        AnalyticsHelper.getInstance().logDocumentEvent(AnalyticsEvent.E_DOC_SCANNED, params);
        mLiveIDResponseListener.onLiveIDCaptured(liveIDBitmap, getLiveIDToken(liveIDBitmap, docuVerifyResult != null ? docuVerifyResult.result : null), liveIDVerificationResponse, nonce, publicKey, null);
    }

    /**
     * Start liveID scanning using scanner SDK.
     *
     * @param nonce   nonce
     * @param publicKey publicKey
     */
    private void startScanning(String nonce, String publicKey) {
        // This is the license gate. Without ScanLiveID the camera is never started and the
        // listener receives MODULE_NOT_ENABLED.
        if (!Enrollments.getInstance().getBiometricAssets().ScanLiveID) {
            mLiveIDResponseListener.onLiveIDCaptured(null, null, null, nonce, publicKey, new ErrorManager.ErrorResponse(MODULE_NOT_ENABLED.getCode(), MODULE_NOT_ENABLED.getMessage()));
            return;
        }
        mCameraModule.startScanning(nonce, publicKey);
    }

    @Override
    public void onFaceFocusChanged(boolean isFaceInFrame, String distance, ErrorManager.ErrorResponse error) {
        mLiveIDResponseListener.onFaceFocusChanged(isFaceInFrame, distance, error);
    }

    @Override
    public void onLiveIDCaptured(Bitmap imgFile, String hash, String verificationResponse, String nonce, String publicKey, ErrorManager.ErrorResponse error) {
        // The image is recompressed to JPEG at quality 20 before both the liveness upload and the
        // callback.
        Bitmap capturedBitmap = BitmapUtils.compressBitmap(imgFile, Bitmap.CompressFormat.JPEG, 20);

        // The server liveness check runs only with a device id and the check not turned off.
        // Otherwise the compressed image is returned at once with no verification response.
        if (!TextUtils.isEmpty(mDvcID) && !mIsWithoutLivenessCheck) {
            mLiveIDResponseListener.onLivenessCheckStarted();
            // In this branch the request runs on a worker thread, and the result is posted to the
            // main looper, so listener calls arrive on the UI thread.
            Handler handler = new Handler(Looper.getMainLooper());
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                LinkedHashMap<String, Object> params = new LinkedHashMap<>();
                params.put("id", BIDAuthProvider.K_LIVEID_DOCUMENT_ID);
                params.put("type", RegisterDocType.LIVE_ID.getValue());
                // Newlines are stripped from the Base64 output before sending. Quality 100
                // re-encodes the image that was already compressed at quality 20.
                params.put("liveId", BitmapUtils.encodeToBase64(capturedBitmap, Bitmap.CompressFormat.JPEG, 100).replace("\n", ""));

                // Only the face_liveness check is requested.
                BlockIDSDK.getInstance().verifyDocument(mDvcID, params, new String[]{"face_liveness"}, nonce, publicKey, (isSuccess, response, error1) -> handler.post(() -> {
                    if (isSuccess) {
                        try {
                            UserAPI.DocuVerifyResult docuVerifyResult = BIDUtil.JSONStringToObject(response, UserAPI.DocuVerifyResult.class);
                            JSONObject docVerificationResult = new JSONObject(docuVerifyResult != null && docuVerifyResult.result != null ? docuVerifyResult.result : "");
                            JSONArray jsonArray = docVerificationResult.getJSONArray("certifications");
                            // Only the first certification is read. An empty certifications array
                            // is reported as a failed liveness check.
                            if (jsonArray.length() > 0) {
                                JSONObject certifications = jsonArray.getJSONObject(0);
                                if (certifications.has("verified") && certifications.getBoolean("verified")) {
                                    liveIDCaptured(capturedBitmap, response, nonce, publicKey);
                                } else {
                                    String message = ErrorManager.CustomErrors.K_LIVENESS_CHECK_FAILED.getMessage();
                                    // The reasons "skipped" and "verification config not
                                    // available" count as a pass, so the image is still delivered.
                                    if (certifications.has("reason") && Arrays.asList("skipped", "verification config not available").contains(certifications.getString("reason"))) {
                                        liveIDCaptured(capturedBitmap, response, nonce, publicKey);
                                    } else {
                                        mLiveIDResponseListener.onLiveIDCaptured(null, null, null, nonce, publicKey, new ErrorManager.ErrorResponse(K_LIVENESS_CHECK_FAILED.getCode(), message, response));
                                    }
                                }
                            } else {
                                mLiveIDResponseListener.onLiveIDCaptured(null, null, null, nonce, publicKey, new ErrorManager.ErrorResponse(K_LIVENESS_CHECK_FAILED.getCode(), K_LIVENESS_CHECK_FAILED.getMessage(), response));
                            }
                        } catch (JSONException e) {
                            // A malformed verification JSON is reported as K_SOMETHING_WENT_WRONG.
                            mLiveIDResponseListener.onLiveIDCaptured(null, null, null, nonce, publicKey, new ErrorManager.ErrorResponse(K_SOMETHING_WENT_WRONG.getCode(), K_SOMETHING_WENT_WRONG.getMessage()));
                        }
                    } else {
                        // A failed request passes on the error from verifyDocument unchanged.
                        mLiveIDResponseListener.onLiveIDCaptured(null, null, null, nonce, publicKey, error1);
                    }
                }));
            });
            executor.shutdown();
        } else {
            liveIDCaptured(capturedBitmap, null, nonce, publicKey);
        }
    }

    /**
     * This method start liveID scanning using scanner SDK.
     *
     * @param nonce   nonce
     * @param publicKey publicKey
     */
    public void startLiveIDScanning(String nonce, String publicKey) {
        // Uses the current device id, so the liveness check runs whenever one exists.
        mDvcID = BlockIDSDK.getInstance().getCurrentDvcID();
        mIsWithoutLivenessCheck = false;
        startScanning(nonce, publicKey);
    }

    /**
     * This method start liveID scanning using scanner SDK.
     *
     * @param dvcID dvcID of the user who want to verify live ID with a enrolled face
     * @param nonce                    nonce
     * @param publicKey                publicKey
     */
    public void startLiveIDScanning(String dvcID, String nonce, String publicKey) {
        // An empty dvcID skips the server liveness check.
        mDvcID = dvcID;
        mIsWithoutLivenessCheck = false;
        startScanning(nonce, publicKey);
    }

    /**
     * This method start liveID scanning using scanner SDK.
     *
     * @param isWithoutLiveness        specify, if SDK should not perform main liveness check.
     * @param dvcID dvc-id of a user, in-whose face has to be verified with the live ID
     * @param nonce                    nonce
     * @param publicKey                public-key
     */
    public void startLiveIDScanning(String dvcID, boolean isWithoutLiveness, String nonce, String publicKey) {
        mDvcID = dvcID;
        mIsWithoutLivenessCheck = isWithoutLiveness;
        startScanning(nonce, publicKey);
    }

    /**
     * This method start liveID scanning using scanner SDK.
     *
     * @param isWithoutLiveness        specify, if SDK should not perform main liveness check.
     * @param nonce                    nonce
     * @param publicKey                public-key
     */
    public void startLiveIDScanning(boolean isWithoutLiveness, String nonce, String publicKey) {
        mDvcID = BlockIDSDK.getInstance().getCurrentDvcID();
        mIsWithoutLivenessCheck = isWithoutLiveness;
        startScanning(nonce, publicKey);
    }

    /**
     * Stop live ID scanning using scanner SDK.
     */
    public void stopLiveIDScanning() {

        mCameraModule.stopScanning();
    }

    /**
     * The type Live id token.
     */
    public static class LiveIDToken {
        /**
         * The Bitmap.
         */
        public Bitmap bitmap;
        /**
         * The Salt.
         */
        public String salt;

        /**
         * Instantiates a new Live id token.
         *
         * @param bitmap the bitmap
         * @param salt   the salt
         */
        public LiveIDToken(Bitmap bitmap, String salt) {
            this.bitmap = bitmap;
            this.salt = salt;
        }

        /**
         * Compute hash string.
         *
         * @return the string
         */
        public String computeHash() {
            if (bitmap != null && !TextUtils.isEmpty(salt)) {
                // The hashed text is this object's JSON form from BIDUtil, so adding fields to the
                // class changes every hash.
                return BIDUtil.getSHA512HashWithSalt(toString().toString());
            }
            return null;
        }

        /**
         * Is hash equal.
         *
         * @param hash the hash
         * @return the boolean
         */
        public boolean isHashEqual(String hash) {
            // MessageDigest.isEqual compares in time that does not depend on where the bytes first
            // differ.
            return MessageDigest.isEqual(computeHash().getBytes(StandardCharsets.UTF_8), hash.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public String toString() {
            return BIDUtil.objectToJSONString(this, Boolean.TRUE);
        }
    }

    @Keep
    public enum FacePresenceLevel {
        /**
         * Passed straight to LiveIdScanController. The constructor without a level passes null
         * instead.
         */
        LOW, MEDIUM, HIGH;
    }
}
