/*
 * Extends IdCaptureActivity with CameraX still capture and sensor-driven orientation tracking.
 * onResume and onPause enable and drop a DeviceOrientationListener, which records the device angle
 * in frameCount and keeps the preview's target rotation matched to the display. onSensorChanged
 * feeds accelerometer, magnetometer and gyroscope readings into the inherited OrientationFusion,
 * converts the fused angles to degrees and drives the level bubble of the CaptureCallback's
 * activity. rebindUseCases sets flash and rotation and hands the result to ImageCaptureCallback;
 * the use cases it relies on are filled in by CameraBindTask.
 */
package app.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.OrientationEventListener;

import androidx.camera.view.PreviewView;

import com.dravelia.catfishair.activity.CFACaptureCardNativeActivityX.CaptureCallback;
import com.dravelia.catfishair.activity.IdCaptureActivity;

import app.callbacks.TaskRunnable;

import java.util.concurrent.ExecutorService;

import androidx.camera.core.Camera;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;

import app.capture.CaptureUtil;
import app.helpers.OrientationFusion;

import camera.CaptureListener;

/**
 * Activity that captures images with CameraX and tracks the device orientation from its sensors.
 */
@TargetApi(21)
public class CameraCaptureActivity extends IdCaptureActivity implements SensorEventListener {

    /**
     * Orientation mapping.
     */
    public static SparseIntArray ORIENTATION_DEGREES = new SparseIntArray();

    static {
        // Keys are the display rotation constants 0 to 3 (Surface.ROTATION_0 to ROTATION_270) and
        // values are the same rotation in degrees, so key 1 maps to 90.
        ORIENTATION_DEGREES.append(0, 0);
        ORIENTATION_DEGREES.append(1, 90);
        ORIENTATION_DEGREES.append(2, 180);
        ORIENTATION_DEGREES.append(3, 270);
    }

    /**
     * The executor the analyser callback runs on.
     */
    public ExecutorService executor;

    /**
     * The {@link PreviewView} (camera view) which is shown to the user.
     */
    public PreviewView previewView;

    /**
     * Every use casts this to CaptureCallback, so it must hold one before sensor events or capture
     * results arrive.
     */
    public CaptureListener activityRef;

    /**
     * Together with {@link #sensorDetectionEnabled}, enables updating pitch and roll from the fused orientation.
     */
    public boolean sensorRotationEnabled = true;

    /**
     * Together with {@link #sensorRotationEnabled}, enables updating pitch and roll from the fused orientation.
     */
    public boolean sensorDetectionEnabled = true;

    /**
     * Legacy camera, released once a picture has been taken.
     */
    public android.hardware.Camera camera = null;

    /**
     * Lens facing of the camera.
     */
    public int lensFacing = 1;

    /**
     * The current orientation listener enabled.
     */
    public DeviceOrientationListener orientationListener;

    /**
     * The CameraX reference.
     */
    public Camera boundCamera;

    /**
     * The explicit preview reference.
     */
    public Preview preview = null;

    /**
     * The explicit camera configuration.
     */
    public ImageCapture.Builder previewBuilder = null;

    /**
     * The explicit capture reference. This is used for image capture.
     */
    public ImageCapture imageCapture = null;

    /**
     * The explicit analyser reference.
     */
    public ImageAnalysis imageAnalysis = null;

    /**
     * JPEG bytes of the last captured image.
     */
    public byte[] jpegBytes;

    /**
     * CameraBindTask installs this as the analyzer and runs it on the executor field.
     */
    public final class AnalysisCallback implements ImageAnalysis.Analyzer
    {
        @Override
        public final void analyze(ImageProxy imageProxy) {
            // Frames are not analysed here.
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created lazily because onPause nulls the field, so each resume after a pause gets a
        // fresh listener.
        if (orientationListener == null) {
            orientationListener = new DeviceOrientationListener(this);
        }
        orientationListener.enable();
    }

    /**
     * Updates the capture use case for the current display rotation and takes a picture.
     *
     * @param takeNextPicture Selects the capture mode and which task receives the result
     */
    public final void rebindUseCases(boolean takeNextPicture) {
        // CameraX flash constants: 1 is FLASH_MODE_ON and 2 is FLASH_MODE_OFF, so true captures
        // with flash and false without.
        imageCapture.setFlashMode(takeNextPicture ? 1 : 2);
        ImageCapture imageCaptureUseCase = imageCapture;
        // Requires imageCapture to be set already by CameraBindTask and previewView to be
        // attached, because getDisplay returns null while the view is detached.
        Display imageCaptureDisplay = previewView.getDisplay();
        int capturedDisplayRotation = imageCaptureDisplay.getRotation();
        // On a rotation change ImageCapture also turns its crop aspect ratio by the difference.
        imageCaptureUseCase.setTargetRotation(capturedDisplayRotation);
        // Cleared before capturing, so readers see null until ImageCaptureCallback stores the new
        // JPEG.
        jpegBytes = null;
        if (!takeNextPicture) {
            // Posted before takePicture, so this UI task is queued before the capture is even
            // requested.
            runOnUiThread(new TaskRunnable(this, 5));
        }
        // takeNextPicture becomes the callback's cancelRequested flag: true routes the result to
        // FaceDetectionTask and false to PhotoTakenTask.
        imageCapture.takePicture(executor, new ImageCaptureCallback(this, takeNextPicture));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        int sensorTypeInt;
        // Type 1 is Sensor.TYPE_ACCELEROMETER; its x, y and z go into the inherited ratio fields,
        // which ImageCaptureCallback copies at capture time.
        if (sensorEvent.sensor.getType() == 1) {
            float[] valuesArgument = sensorEvent.values;
            widthRatio = valuesArgument[0];
            heightRatio = valuesArgument[1];
            cropRatio = valuesArgument[2];
            // longitude takes the previous magnitude before latitude gets the new one, so together
            // they hold the last two readings; e.g. (0, 0, 9.81) gives a latitude of 9.81.
            CaptureUtil.longitude = CaptureUtil.latitude;
            CaptureUtil.latitude = (float)Math.sqrt(widthRatio * widthRatio + heightRatio * heightRatio + cropRatio * cropRatio);
            sensorTypeInt = frameCount;
            // frameCount is the angle stored by DeviceOrientationListener. frameIndex is 1 for -1
            // (unknown) or for angles 70 to 99 and 240 to 299; e.g. 260 gives 1 and 180 gives 0.
            if (sensorTypeInt == -1 || (sensorTypeInt >= 240 && sensorTypeInt < 300) || (sensorTypeInt >= 70 && sensorTypeInt < 100)) {
                frameIndex = 1;
            } else {
                frameIndex = 0;
            }
        }
        sensorTypeInt = sensorEvent.sensor.getType();
        if (sensorTypeInt == Sensor.TYPE_ACCELEROMETER) {
            OrientationFusion bVar = configuration;
            System.arraycopy(sensorEvent.values, 0, bVar.accelerometer, 0, 3);
            // getRotationMatrix needs both accelerometer and magnetometer vectors and returns
            // false when it cannot form a matrix; accMagOrientation then keeps its last value.
            if (SensorManager.getRotationMatrix(bVar.rotationMatrix, null, bVar.accelerometer, bVar.magnetometer)) {
                float[] fArr = bVar.rotationMatrix;
                SensorManager.getOrientation(fArr, bVar.accMagOrientation);
            }
        } else {
            if (sensorTypeInt == Sensor.TYPE_GYROSCOPE) {
                OrientationFusion bVar = configuration;
                float[] computeInitOrientationArgument = bVar.accMagOrientation;
                // Gyroscope events are ignored while accMagOrientation is null.
                if (computeInitOrientationArgument != null) {
                    // On the first usable gyroscope event, gyroMatrix is seeded with the
                    // accelerometer/magnetometer orientation, so integration starts from that
                    // absolute orientation.
                    if (bVar.initPending) {
                        computeInitOrientationArgument = bVar.orientationToMatrix(computeInitOrientationArgument);
                        float[] orientation = new float[3];
                        SensorManager.getOrientation(computeInitOrientationArgument, orientation);
                        bVar.gyroMatrix = bVar.multiply(bVar.gyroMatrix, computeInitOrientationArgument);
                        bVar.initPending = false;
                    }
                    float[] deltaRotationVector = new float[4];
                    long timestampLong = sensorEvent.timestamp;
                    long lastTimestampLong = bVar.lastTimestamp;
                    // The first event has no previous timestamp, so it integrates no delta and
                    // only records its timestamp below.
                    if (lastTimestampLong != 0) {
                        // Nanoseconds to seconds: events 20,000,000 ns apart give 0.02 s.
                        float timeDeltaFloat = (float)(timestampLong - lastTimestampLong) * 1.0E-9f;
                        System.arraycopy(sensorEvent.values, 0, bVar.gyroscope, 0, 3);
                        float[] currentGyroscopeReading = bVar.gyroscope;
                        float deltaRotationAngleFloat = timeDeltaFloat / 2.0f;
                        float[] normalizedAxesOfRotationFloat = new float[3];
                        float magnitudeFloat = (float)Math.sqrt(currentGyroscopeReading[0] * currentGyroscopeReading[0] + currentGyroscopeReading[1] * currentGyroscopeReading[1] + currentGyroscopeReading[2] * currentGyroscopeReading[2]);
                        // Guards the division for a near-zero rate; in that case the axis stays
                        // all zeros.
                        if (magnitudeFloat > 1.0E-9f) {
                            normalizedAxesOfRotationFloat[0] = currentGyroscopeReading[0] / magnitudeFloat;
                            normalizedAxesOfRotationFloat[1] = currentGyroscopeReading[1] / magnitudeFloat;
                            normalizedAxesOfRotationFloat[2] = currentGyroscopeReading[2] / magnitudeFloat;
                        }
                        // Builds a rotation quaternion from angle = rate x dt. At 1 rad/s over
                        // 0.02 s the half angle is 0.01, so the axis parts are scaled by sin 0.01
                        // and the scalar is cos 0.01, about 0.99995.
                        double deltaRotationMagnitudeFloat = (double)(magnitudeFloat * deltaRotationAngleFloat);
                        float sinDeltaRotationMagnitudeFloat = (float)Math.sin(deltaRotationMagnitudeFloat);
                        float cosDeltaRotationMagnitudeFloat = (float)Math.cos(deltaRotationMagnitudeFloat);
                        deltaRotationVector[0] = normalizedAxesOfRotationFloat[0] * sinDeltaRotationMagnitudeFloat;
                        deltaRotationVector[1] = normalizedAxesOfRotationFloat[1] * sinDeltaRotationMagnitudeFloat;
                        deltaRotationVector[2] = normalizedAxesOfRotationFloat[2] * sinDeltaRotationMagnitudeFloat;
                        deltaRotationVector[3] = cosDeltaRotationMagnitudeFloat;
                    }
                    bVar.lastTimestamp = sensorEvent.timestamp;
                    float[] deltaRotationMatrix = new float[9];
                    SensorManager.getRotationMatrixFromVector(deltaRotationMatrix, deltaRotationVector);
                    // Applies this step to the accumulated gyroMatrix, then reads its angles back
                    // into gyroOrientation.
                    bVar.gyroMatrix = bVar.multiply(bVar.gyroMatrix, deltaRotationMatrix);
                    SensorManager.getOrientation(bVar.gyroMatrix, bVar.gyroOrientation);
                }
            } else {
                if (sensorTypeInt == Sensor.TYPE_MAGNETIC_FIELD) {
                    // Magnetometer values are only stored here; they take effect on the next
                    // accelerometer event.
                    System.arraycopy(sensorEvent.values, 0, configuration.magnetometer, 0, 3);
                }
            }
        }
        // fusedOrientation is read here, not computed. Radians become whole degrees truncated
        // toward zero, e.g. 0.5236 rad gives 30.
        if (sensorRotationEnabled && sensorDetectionEnabled) {
            float[] fArr = configuration.fusedOrientation;
            maxRetries = (int) ((fArr[1] * 180.0f) / 3.141592653589793d);
            retryCount = (int) ((fArr[2] * 180.0f) / 3.141592653589793d);
        }
        // The level bubble uses the CaptureCallback's activity and its own fusedOrientation
        // whatever the two flags above say: index 0 is the azimuth, 1 goes to maxRetries and 2 to
        // retryCount.
        IdCaptureActivity idCaptureActivity = ((com.dravelia.catfishair.activity.CFACaptureCardNativeActivityX.CaptureCallback) activityRef).activity;
        float[] fArr3 = idCaptureActivity.configuration.fusedOrientation;
        int pitchRatio2 = (int) ((fArr3[0] * 180.0f) / 3.141592653589793d);
        idCaptureActivity.retryCount = (int) ((fArr3[2] * 180.0f) / 3.141592653589793d);
        idCaptureActivity.maxRetries = (int) ((fArr3[1] * 180.0f) / 3.141592653589793d);
        // While not stopped, only bubbleEnabled matters; once stopped, the bubble also needs
        // captureMode 2 or no secondaryGuide.
        if (!idCaptureActivity.stopped ? idCaptureActivity.bubbleEnabled : (idCaptureActivity.bubbleEnabled && (idCaptureActivity.captureMode == 2 || !idCaptureActivity.secondaryGuide))) {
            idCaptureActivity.bubbleView.setPLeft(idCaptureActivity.retryCount);
            idCaptureActivity.bubbleView.setPTop(idCaptureActivity.maxRetries);
            idCaptureActivity.bubbleView.setAzimuth(pitchRatio2);
            // Detection is on only while neither docHintShown nor hintVisible is set.
            idCaptureActivity.bubbleView.setDetectionEnable(!idCaptureActivity.docHintShown && !idCaptureActivity.hintVisible);
        }
    }

    /**
     * Disables the orientation listener.
     */
    public void disableOrientationListener() {
        // A second call returns early because the first one nulled the field.
        OrientationEventListener orientationEventListener = orientationListener;
        if (orientationEventListener == null) {
            return;
        }
        orientationEventListener.disable();
        orientationListener = null;
    }

    @Override
    public void onPause() {
        // The listener is disabled before the superclass pause runs.
        disableOrientationListener();
        super.onPause();
    }

    public final class DeviceOrientationListener extends OrientationEventListener {

        /**
         * OrientationListener constructor, using the UI sensor rate.
         */
        public DeviceOrientationListener(Context context) {
            // SENSOR_DELAY_UI sets the sensor rate at which angles are delivered.
            super(context, SensorManager.SENSOR_DELAY_UI);
        }

        @Override
        public final void onOrientationChanged(int angle) {
            // Store the device orientation and pass the display rotation on to the preview.
            frameCount = angle;
            // Only the display rotation reaches the preview, not the raw angle. The preview must
            // already be built, and the view must be attached, because getDisplay is null while it
            // is detached.
            if (CameraCaptureActivity.this.preview != null) {
                if (CameraCaptureActivity.this.previewView != null && CameraCaptureActivity.this.previewView.getDisplay() != null) {
                    Preview orientationDelegate = CameraCaptureActivity.this.preview;
                    int previewViewDisplayRotation = CameraCaptureActivity.this.previewView.getDisplay().getRotation();
                    orientationDelegate.setTargetRotation(previewViewDisplayRotation);
                }
            }
        }
    }
}
