/*
 * Runs a CameraX session for one scanner view in live-ID mode (front lens) or QR mode (back lens);
 * the constructor used fixes the mode. Construction finds the views and requests the camera
 * provider future. startScanning stores the session values and, with camera permission, queues a
 * j_2 task for when the provider is ready. Each bind method unbinds everything, then binds
 * preview, image capture and image analysis to the context's lifecycle; the analyzers and capture
 * callback share this object's public fields. stopScanning unbinds the camera and stops any face
 * processor.
 */
package livecamera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Rational;
import android.util.Size;
import android.view.View;

import androidx.activity.j_2;
import androidx.appcompat.widget.AppCompatButton;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.lifecycle.LifecycleOwner;


import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.R;
import com.ixdevik.blockid.sdk.cameramodule.BIDScannerView;
import com.ixdevik.blockid.sdk.cameramodule.ScannerType;
import com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule.FaceDetectionCallback;
import com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule.FaceLivenessProcessor;
import com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule.ILiveIDResponseListener;
import com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule.camerapreviewoverlay.LiveIDGraphicOverlay;
import com.ixdevik.blockid.sdk.cameramodule.camera.qrCodeModule.IOnQRScanResponseListener;
import com.ixdevik.blockid.sdk.cameramodule.liveID.LiveIDScannerHelper;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.util.LinkedHashSet;
import java.util.concurrent.ExecutionException;

import app.callbacks.MultiCallback;
import app.callbacks.ScanFrameAnalyzer;

import app.consent.DualActionClickListener;

import com.google.mlkit.vision.face.FaceDetectorOptions;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Coordinates camera setup, preview configuration, and live ID or QR scanning flows.
 */
public final class LiveIdScanController {

    public final Context context;
    public final BIDScannerView scannerView;
    public PreviewView previewView;
    public boolean started = false;
    public String sessionId;
    public String sessionToken;
    /**
     * Holds the ImageCapture use case rebuilt by each bind method, with a target resolution
     * derived from chooseCameraSize.
     */
    public ImageCapture analysisUseCase;
    public CameraSelector useCaseGroup;
    public ImageAnalysis imageAnalysis;
    public Preview preview;
    public LiveIDGraphicOverlay overlay;
    /**
     * Written by LiveIdFrameAnalyzer after a capture, already rotated to portrait when the frame
     * was landscape.
     */
    public Bitmap latestBitmap;
    /**
     * Created only in live-ID mode when Google Play services are available, so it can be null;
     * bindLiveIdUseCases and stopScanning check for that.
     */
    public FaceLivenessProcessor liveIdProcessor;
    public ILiveIDResponseListener liveIdListener;
    public final ScannerType scannerType;
    public IOnQRScanResponseListener qrListener;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    public AppCompatButton captureButton;
    public LiveIDScannerHelper.FacePresenceLevel facePresenceLevel;

    /**
     * Live-ID constructor: qrListener stays null. setupViews runs last because it reads
     * scannerView and scannerType, which must already be assigned.
     */
    public LiveIdScanController(Context context, BIDScannerView scannerView, ILiveIDResponseListener liveIdListener, LiveIDScannerHelper.FacePresenceLevel facePresenceLevel) {
        this.context = context;
        this.scannerView = scannerView;
        this.liveIdListener = liveIdListener;
        this.scannerType = ScannerType.SCAN_LIVEID;
        this.facePresenceLevel = facePresenceLevel;

        setupViews();
    }

    /**
     * QR constructor: liveIdListener and facePresenceLevel stay null, and setupViews skips the
     * overlay and capture button lookup.
     */
    public LiveIdScanController(Context context, BIDScannerView scannerView, IOnQRScanResponseListener qrListener) {
        this.context = context;
        this.scannerView = scannerView;
        this.qrListener = qrListener;
        this.scannerType = ScannerType.SCAN_QR_CODE;

        setupViews();
    }

    /**
     * Reads the front camera's characteristics, or the last listed camera's if none faces front.
     * It returns the first SurfaceTexture size with a width from 1400 up to 1999, a ratio of
     * exactly 4:3 or 16:9 and unequal sides. Failing that it returns the first listed size, null
     * when no sizes are listed, and 1920x1080 when characteristics could not be read. For example,
     * 1440x1080 qualifies, while 1920x1080 fails the width bound.
     */
    public final Size chooseCameraSize(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics cameraCharacteristics = null;
        // Prefers the front camera; otherwise the last listed camera is used.
        try {
            for (String cameraId : manager.getCameraIdList()) {
                cameraCharacteristics = manager.getCameraCharacteristics(cameraId);
                // Unboxing throws if LENS_FACING is missing; the catch below then clears the
                // characteristics, so the default size is returned.
                int cameraOrientation = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (cameraOrientation == CameraMetadata.LENS_FACING_FRONT) {
                    break;
                }
            }
        } catch (Exception e) {
            cameraCharacteristics = null;
        }
        if (cameraCharacteristics != null) {
            StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
            if (sizes != null && sizes.length > 0) {
                for (Size picturesize : sizes) {
                    if (picturesize.getWidth() < 2000) {
                        // Rational reduces its fraction, so 1440x1080 compares equal to 4/3 and
                        // 1280x720 to 16/9.
                        Rational ratio4_3 = new Rational(4, 3);
                        Rational ratio16_9 = new Rational(16, 9);
                        Rational surface = new Rational(picturesize.getWidth(), picturesize.getHeight());

                        if ((ratio4_3.equals(surface) || ratio16_9.equals(surface))
                                && picturesize.getWidth() >= 1400 && picturesize.getWidth() != picturesize.getHeight()) {
                            return picturesize;
                        }
                    }
                }
                return sizes[0];
            }
            return null;
        } else {
            return new Size(1920, 1080);
        }
    }

    /**
     * Live-ID mode also looks up the overlay and capture button, which stay null in QR mode. Both
     * modes start fetching the ProcessCameraProvider that startScanning and stopScanning later
     * use.
     */
    public final void setupViews() {
        previewView = scannerView.getView().findViewById(R.id.preview_view);
        previewView.setVisibility(View.VISIBLE);

        if (scannerType == ScannerType.SCAN_QR_CODE) {
            useCaseGroup = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
        } else {
            overlay = scannerView.getView().findViewById(R.id.overlay);
            overlay.setVisibility(View.VISIBLE);

            captureButton = scannerView.getView().findViewById(R.id.btn_capture);

            useCaseGroup = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_FRONT).build();
        }

        cameraProviderFuture = ProcessCameraProvider.getInstance(context);
    }

    @SuppressLint("RestrictedApi")
    public final void bindQrUseCases(ProcessCameraProvider cameraProvider) {
        // Unbinding first lets the method run again without use cases from an earlier bind still
        // attached.
        if (cameraProvider != null) cameraProvider.unbindAll();

        Preview.Builder previewBuilder = new Preview.Builder();
        preview = previewBuilder.build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        ImageCapture.Builder analysisBuilder = new ImageCapture.Builder();
        // If chooseCameraSize returns 1440x1080, the capture target resolution becomes 1080x1440.
        Size size = chooseCameraSize(context);
        // Width and height are swapped for portrait orientation.
        Size rotatedSize = new Size(size.getHeight(), size.getWidth());
        analysisBuilder.setTargetResolution(rotatedSize);
        analysisUseCase = analysisBuilder.build();

        ImageAnalysis.Builder builder = new ImageAnalysis.Builder();

        imageAnalysis = builder.build();
        // Frames are analysed on the main thread by a MultiCallback that holds this controller.
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(context), new MultiCallback(this, 12));

        // The context is cast to LifecycleOwner, so it must implement it or a ClassCastException is thrown.
        cameraProvider.bindToLifecycle((LifecycleOwner) context, useCaseGroup, imageAnalysis, preview, analysisUseCase);
    }

    /**
     * Builds the live-ID use cases: preview, image capture and an analysis driven by a
     * ScanFrameAnalyzer, plus a visible capture button wired to a DualActionClickListener that
     * holds the provider. Without Google Play services no face processor is made and the listener
     * is told at once that a face is in focus; otherwise a FaceLivenessProcessor reports focus to
     * liveIdListener.
     */
    @SuppressLint("RestrictedApi")
    public final void bindLiveIdUseCases(ProcessCameraProvider cameraProvider) {
        if (cameraProvider != null) cameraProvider.unbindAll();
        if (liveIdProcessor != null) liveIdProcessor.stop();

        Preview.Builder previewBuilder = new Preview.Builder();
        preview = previewBuilder.build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        ImageCapture.Builder analysisBuilder = new ImageCapture.Builder();
        Size size = chooseCameraSize(context);
        // Width and height are swapped for portrait orientation.
        Size rotatedSize = new Size(size.getHeight(), size.getWidth());
        analysisBuilder.setTargetResolution(rotatedSize);
        analysisUseCase = analysisBuilder.build();

        // captureButton and overlay are only looked up by the live-ID constructor, so this method
        // needs a controller built in live-ID mode.
        captureButton.setVisibility(View.VISIBLE);
        captureButton.setOnClickListener(new DualActionClickListener(this, cameraProvider, 1));

        if (!BIDUtil.isGMSAvailable(context)) {
            liveIdListener.onFaceFocusChanged(true, null, null);
        } else {
            FaceDetectorOptions faceDetectorOptions = new FaceDetectorOptions.Builder().setLandmarkMode(2).setContourMode(2)
                    .setClassificationMode(2).setPerformanceMode(1).setMinFaceSize(1.0f).build();

            liveIdProcessor = new FaceLivenessProcessor(context, faceDetectorOptions, facePresenceLevel, new FaceDetectionCallback() {
                @Override
                public void onError(String str, ErrorManager.ErrorResponse errorResponse) {
                    // Detection errors report the face as out of focus, passing the message and
                    // error response through.
                    liveIdListener.onFaceFocusChanged(false, str, errorResponse);
                }

                @Override
                public void onFaceResult(boolean z) {
                    // A false result is not forwarded, so the listener only hears positive focus
                    // changes from this callback.
                    if (z) {
                        liveIdListener.onFaceFocusChanged(true, null, null);
                    }
                }
            });
        }

        started = true;
        ImageAnalysis.Builder builder = new ImageAnalysis.Builder();

        imageAnalysis = builder.build();
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(context), new ScanFrameAnalyzer(this, 15));

        overlay.setCameraInfo(480, 640);
        cameraProvider.bindToLifecycle((LifecycleOwner) context, useCaseGroup, imageAnalysis, preview, analysisUseCase);
    }

    /**
     * The session id and token are stored before the permission check, so they are kept even when
     * scanning does not start; no callback reports a missing permission.
     */
    public final void startScanning(String sessionId, String token) {
        this.sessionId = sessionId;
        this.sessionToken = token;
        int permissionCheckCamera = context.checkSelfPermission(Manifest.permission.CAMERA);

        // A result of 0 is PackageManager.PERMISSION_GRANTED; on any other result the method
        // returns silently.
        if (permissionCheckCamera == 0) {
            // The j_2 task runs on the main thread once the provider future completes, or straight
            // away if it already has.
            cameraProviderFuture.addListener(new j_2(this, 6),
                    ContextCompat.getMainExecutor(context));
        }
    }

    /**
     * get() blocks until the provider future completes; if it fails or the thread is interrupted,
     * the method returns without stopping the face processor.
     */
    public final void stopScanning() {
        try {
            ProcessCameraProvider cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();
            cameraProvider.unbindAll();
        } catch (ExecutionException | InterruptedException e) {
            return;
        }

        if (scannerType == ScannerType.SCAN_LIVEID) {
            if (liveIdProcessor != null) {
                liveIdProcessor.stop();
            }
        }
    }
}
