/*
 * Runs a camera capture screen for an identity card or passport: it reads its settings from the
 * launch intent, shows guidance views, and after an image arrives runs a chain of AsyncTasks that
 * rotate, check, crop and tag it before handing the bytes to a finish handler. startProcessing
 * starts RotateTask, and so does a gallery pick (onActivityResult into ImageLoadTask) when
 * rectification is on; RotateTask decodes a preview bitmap, runs parseImage and starts
 * RectifyTask. Cropping runs at once through CropPreviewTask, or with showCropper after the user
 * drags the PerspectiveCropperOverlay and taps continue (AutoCropTask); both end in onCropDone and
 * SaveImageTask. Activity fields such as frontImageBytes, backImageBytes, previewBitmap,
 * cropInProgress and processing carry state between the tasks and the UI callbacks. onClickRetake
 * resets that state to start a new capture.
 */
package com.dravelia.catfishair.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import callbacks.CaptureModes;
import callbacks.StartupRunnable;
import app.camera.ActionClickListener;
import app.camera.CameraCaptureActivity;
import camera.CaptureListener;
import app.camera.CaptureResultHolder;
import app.camera.ExitClickListener;
import app.camera.FinishClickListener;
import app.camera.ToggleClickListener;
import app.camera.ToggleVisibilityListener;
import com.dravelia.catfishair.jni.DocumentDetection;
import com.dravelia.catfishair.views.PerspectiveCropperOverlay;
import com.dravelia.catfishair.views.RectView;
import com.dravelia.cropping.IDRectification;
import com.dravelia.cropping.ImageQuality;
import com.dravelia.cropping.ROI;
import com.dravelia.cropping.Rectangle;
import com.dravelia.image.exif.ExifEdit;
import com.ixdevik.kernel.blockid.R;
import com.dravelia.cropping.CroppingCoordinates;
import app.capture.CaptureUtil;
import helpers.ImagePathResolver;
import app.capture.LegacyMarker;
import helpers.LocaleContextWrapper;
import listeners.ListenerRegistry;
import ui.review.DocumentReviewFragment;
import services.AppServices;
import app.cropping.RectifyTask;
import tasks.SubmitTask;
import util.NativeFunction;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CameraCaptureActivity, whose inherited flags, timers, views and image buffers this class
 * reads and writes from both the UI thread and AsyncTask pool threads. The static task classes
 * hold the activity through a WeakReference, and each of their onPostExecute methods returns
 * without acting when that reference has been cleared.
 */
public class CFACaptureCardNativeActivityX extends CameraCaptureActivity {
    /**
     * The RectifyTask started most recently by RotateTask.onPostExecute; each run replaces it.
     */
    public RectifyTask imageTask;
    public View progressView;
    /**
     * Null whenever tracking is off: disableOrientationListener clears it, and onClickRetake and
     * onResume create a fresh one before enabling it. parseImage reads its lastAngle.
     */
    public OrientationListener orientationListener2 = null;
    /**
     * Installed as activityRef in onCreate; deliverResult passes its front and back images on to
     * review or cropping.
     */
    public CaptureCallback captureCallback;
    public EmptyCallback emptyCallback;
    public IdCaptureActivity.OrientationCallback orientationCallback;
    /**
     * When set, onResume restarts capture through onClickRetake instead of reopening the camera
     * view directly; showCameraLayout and onClickRetake clear it.
     */
    public boolean retakePending;

    /**
     * Creates the callbacks the activity owns. The orientation callback is an anonymous inner
     * class, so it reads and writes the activity's rotation flags and lastState directly.
     */
    public CFACaptureCardNativeActivityX() {
        new ArrayList<>();
        captureCallback = new CaptureCallback(this);
        emptyCallback = new EmptyCallback();
        // Called by OrientationListener when the device angle enters one of its two bands; it maps
        // the display rotation to the rotate180 and rotated90 flags and redraws the brackets.
        orientationCallback = new IdCaptureActivity.OrientationCallback() {
            public final void onRotationChanged() {
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                int current = windowManager.getDefaultDisplay().getRotation();

                // lastState holds the rotation last applied, so repeated sensor callbacks for an
                // unchanged rotation return early without redrawing.
                if (current == lastState) {
                    return;
                }

                // ROTATION_270 sets rotate180, which RotateTask later uses to turn the captured
                // image; ROTATION_0 sets rotated90 but leaves rotate180 as it was; any other
                // rotation clears both.
                if (current == Surface.ROTATION_270) {
                    rotate180 = true;
                    rotated90 = false;
                    setupBrackets();
                } else if (current == Surface.ROTATION_0) {
                    rotated90 = true;
                    setupBrackets();
                } else {
                    rotate180 = false;
                    rotated90 = false;
                    setupBrackets();
                }

                // setLandscapeRight receives rotate180 after it was updated above, so the bubble
                // reflects the rotation just stored.
                if (bubbleView != null) {
                    bubbleView.setLandscapeRight(rotate180);
                }
                lastState = current;
            }
        };
        retakePending = false;
    }

    /**
     * Fills activity.detectedRectangle and activity.imageQuality for a captured image and returns
     * the same bitmap unchanged. Fresh objects replace the old results first, so a skipped or
     * failed detection never leaves values from an earlier shot. Any exception is printed and
     * swallowed, leaving those fresh defaults. imageBytes and the bitmap's width and height are
     * handed to the native routine together; RotateTask passes the unrotated bytes with the bitmap
     * decoded from the rotated ones.
     */
    public static Bitmap parseImage(CFACaptureCardNativeActivityX activity, Bitmap bitmap, byte[] imageBytes) {
        Log.v("CaptureCardNA2", "parseImage");
        try {
            Rectangle rectangle = new Rectangle();
            activity.detectedRectangle = rectangle;
            ImageQuality quality = new ImageQuality();
            activity.imageQuality = quality;
            // Native detection runs only for a button capture (forceCrop, set by
            // onClickCaptureBtn) with at least one of the focus, face or glare checks on.
            // Turned-off checks pass neutral values: target size 0 when barcodeEnabled is off and
            // tolerance 0.5 when glare checking is off. The landscape flag is true only while the
            // orientation listener exists and last saw an angle in its 70 to 100 band.
            if (activity.forceCrop && (activity.barcodeEnabled || activity.faceCheckEnabled || activity.glareCheckEnabled)) {
                OrientationListener listener = activity.orientationListener2;
                IDRectification.processImage2(imageBytes, bitmap.getWidth(), bitmap.getHeight(), activity.lastResult,
                        activity.detectedRectangle, activity.imageQuality, activity.faceCheckEnabled, new ROI(), false,
                        false, listener != null && listener.lastAngle == 180,
                        activity.barcodeEnabled ? activity.targetSize : 0,
                        activity.glareCheckEnabled ? activity.tolerance : 0.5);
            } else {
                // Without detection, the quality is reported as sharp and glare-free. The
                // rectangle origin is set to 10,10 except for documentSide 2 (the back side).
                quality.isBlurry = false;
                quality.hasGlare = false;
                if (activity.documentSide != 2) {
                    rectangle.leftTopX = 10;
                    rectangle.leftTopY = 10;
                }
            }
            Log.v("CaptureCardNA2", "parseImage hasGlare " + activity.imageQuality.hasGlare);
            Log.v("CaptureCardNA2", "parseImage isFocus " + !activity.imageQuality.isBlurry);
            Log.v("CaptureCardNA2", "parseImage isFaceDetected " + activity.detectedRectangle.isValid());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Shows the review fragment over the capture UI. The fragment displays the activity's
     * reviewImageBytes, while the image and backImage arguments go into the CaptureResultHolder it
     * reports back to. The transaction replaces the container's content and is added to the back
     * stack under "ReviewScreen"; the screen is then locked to portrait.
     */
    public static void showReviewScreen(CFACaptureCardNativeActivityX activity, byte[] image, byte[] backImage) {
        LinearLayout reviewContainer = activity.findViewById(R.id.reviewContainer);
        reviewContainer.setVisibility(View.VISIBLE);

        byte[] reviewBytes = activity.reviewImageBytes;
        CaptureResultHolder holder = new CaptureResultHolder(activity, reviewContainer, image, backImage);
        DocumentReviewFragment reviewFragment = new DocumentReviewFragment();
        reviewFragment.host = holder;
        reviewFragment.imageBytes = reviewBytes;

        activity.getFragmentManager()
                .beginTransaction()
                .replace(R.id.reviewContainer, reviewFragment)
                .addToBackStack("ReviewScreen")
                .commit();

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Starts processing a captured front image: RotateTask rotates and checks it on the thread
     * pool and then launches RectifyTask, while the live capture views are hidden at once on the
     * UI thread. scanAborted is set and then cleared by clearAbort, so it ends false.
     */
    public static void startProcessing(CFACaptureCardNativeActivityX activity, byte[] frontImage) {
        activity.scanAborted = true;
        activity.clearAbort();
        new RotateTask(activity, frontImage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        activity.hideCaptureViews();
    }

    /**
     * Flattens the quadrilateral given by four points out of a JPEG and returns the cropped JPEG,
     * or null when a back image is requested but none is stored. The source is byteBuff when
     * given; otherwise the stored back bytes, or the stored front bytes, encoding previewBitmap
     * and caching it in frontImageBytes when those are missing. The points are reordered by x + y
     * before the native call. Runs on pool threads from CropPreviewTask and AutoCropTask and
     * writes the four corner fields of the activity as it goes.
     */
    public final byte[] cropImage(Point point1, Point point2, Point point3, Point point4,
                                  byte[] byteBuff, boolean isBackImage) {
        this.gradientColors = new int[]{point1.x, point1.y};
        this.colorStops = new int[]{point2.x, point2.y};
        this.edgeBuffer = new int[]{point3.x, point3.y};
        this.pointBuffer = new int[]{point4.x, point4.y};
        byte[] imageBytes;
        if (byteBuff == null) {
            if (isBackImage) {
                imageBytes = this.backImageBytes;
                if (imageBytes == null) {
                    return null;
                }
            } else {
                imageBytes = frontImageBytes;
                if (imageBytes == null) {
                    imageBytes = CaptureUtil.bitmapToJpeg(previewBitmap);
                    frontImageBytes = imageBytes;
                }
            }
        } else {
            imageBytes = byteBuff;
        }

        // Read before the native call: a continue button turned by 180 degrees marks a
        // landscape-right layout, and the result is rotated once more below.
        boolean isLandscapeRight = findViewById(R.id.button_continue).getRotation() == 180.0F;
        int[] first = this.gradientColors;
        int[] second = this.colorStops;
        int[] third = this.edgeBuffer;
        int[] fourth = this.pointBuffer;
        // Each corner's x + y sum ranks it along the diagonal from the image origin; the smallest
        // sum is the corner nearest the origin.
        int[] sums = {first[0] + first[1], second[0] + second[1], third[0] + third[1], fourth[0] + fourth[1]};
        ArrayList<Integer> sumList = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            sumList.add(sums[i]);
        }

        // reorder the corners starting from the one with the smallest x + y
        int minIndex = sumList.indexOf(Collections.min(sumList));
        // Moves the corner with the smallest sum into second. Index 0 swaps first with second and
        // third with fourth; index 2 swaps second with third; index 3 moves old first to third,
        // old second to first, old fourth to second and old third to fourth; index 1 needs no
        // change. Ties go to the lowest index, since indexOf returns the first match.
        if (minIndex != 1) {
            if (minIndex != 2) {
                if (minIndex != 3) {
                    int[] swap = second;
                    second = first;
                    first = swap;
                    swap = fourth;
                    fourth = third;
                    third = swap;
                } else {
                    int[] swap = third;
                    third = first;
                    first = second;
                    second = fourth;
                    fourth = swap;
                }
            } else {
                int[] swap = third;
                third = second;
                second = swap;
            }
        }

        // Puts the neighbour with the smaller x in first and the larger in fourth. Example with a
        // 1000 x 600 bitmap inset by 2: sums 4, 1000, 600, 1596 give index 0; after those swaps
        // first is (998,2) and fourth is (2,598), so they swap here, ending with second (2,2),
        // fourth (998,2), first (2,598) and third (998,598).
        if (first[0] >= fourth[0]) {
            int[] swap = fourth;
            fourth = first;
            first = swap;
        }

        // The native routine receives gradientColors, colorStops, edgeBuffer and pointBuffer in
        // that order, which in the example above is (2,2), (998,2), (2,598), (998,598): top-left,
        // top-right, bottom-left, bottom-right.
        this.gradientColors = second;
        this.edgeBuffer = first;
        this.colorStops = fourth;
        this.pointBuffer = third;
        // Also passes the static documentKind set in onResume, the compression type and quality
        // read from the intent, and cropOffset, read from the targetDPI extra.
        byte[] croppedBytes = DocumentDetection.documentFlatteningNative2(imageBytes, previewBitmap.getWidth(),
                previewBitmap.getHeight(), this.gradientColors, this.colorStops, this.edgeBuffer, this.pointBuffer,
                IdCaptureActivity.documentKind, bracketOffset, jpegQualityLevel, this.cropOffset, false);

        Log.v("CCNA", "isLR = " + isLandscapeRight);
        if (isLandscapeRight) {
            croppedBytes = ExifEdit.rotateImage(croppedBytes, -1, 3, 100);
        }
        Log.v("CCNA", "Cropped Image Length = " + croppedBytes.length);
        return croppedBytes;
    }

    /**
     * Clears scanAborted; onPause calls it only when no crop is in progress, and startProcessing
     * calls it right after setting the flag.
     */
    public final void clearAbort() {
        try {
            scanAborted = false;
        } catch (Exception ex) {
            Log.v("CaptureCardNA2", "Exception in onPause: " + ex.getMessage());
        }
    }

    /**
     * Switches the screen from live capture to processing. It hides every guidance and camera
     * overlay and marks cropInProgress, which makes onResume skip reopening the camera and makes
     * Back start a retake unless the hint overlay is showing. It also stops orientation tracking,
     * so a rotation during processing does not redraw the brackets. Called on the UI thread by
     * startProcessing and by ImageLoadTask.
     */
    public final void hideCaptureViews() {
        this.bubbleView.setVisibility(View.INVISIBLE);
        this.bubbleTextView.setVisibility(View.GONE);
        this.tapToCaptureView.setVisibility(View.GONE);
        this.holdUntilFlashView.setVisibility(View.GONE);
        // hide feedback image container
        this.findViewById(R.id.feedback_image).setVisibility(View.INVISIBLE);
        // hide transparent overlay
        this.findViewById(R.id.transparentView).setVisibility(View.INVISIBLE);
        // hide "Move Closer" text view
        this.findViewById(R.id.textMoveCloser).setVisibility(View.GONE);
        // hide perspective overlay
        this.cropperOverlay.setVisibility(View.INVISIBLE);
        cropInProgress = true;
        disableOrientationListener();
        // The rotate layout is hidden inside a try, so an exception there is printed and the
        // remaining views are still hidden.
        try {
            this.findViewById(R.id.rotatelayout).setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.hideOverlay();
        this.hideBubble();
        this.findViewById(R.id.bottomLayout).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.btnHint).setVisibility(View.GONE);
        this.captureStatusView.setVisibility(View.GONE);
    }

    /**
     * Shows previewBitmap with the perspective cropper over it, starting from the whole image
     * inset by 2 px, or from the given coordinates when isBackBtnClick is set. With showCropper
     * the screen switches to the adjust-and-continue layout and waits for onClickContinue; without
     * it CropPreviewTask crops at once with the starting corners. byteBuff replaces previewBitmap
     * when non-null and is stored as frontImageBytes either way, so a null byteBuff clears the
     * stored front bytes and cropImage then re-encodes previewBitmap.
     */
    public final void showCroppedPreview(boolean clockWise, boolean isBackBtnClick, CroppingCoordinates coordinates,
                                         byte[] byteBuff) {
        this.hideLoader();
        if (byteBuff != null) {
            this.previewBitmap = CaptureUtil.decodeBitmap(byteBuff);
        }
        ImageView imgView = this.findViewById(R.id.feedback_image);
        if (showCropper) {
            this.captureStatusView.setVisibility(View.GONE);
            this.bubbleView.setVisibility(View.INVISIBLE);
            this.tapToCaptureView.setVisibility(View.GONE);
            this.holdUntilFlashView.setVisibility(View.GONE);
            this.overlayContainer.setVisibility(View.INVISIBLE);
            this.findViewById(R.id.feedback_gradient_view).setVisibility(View.VISIBLE);
            this.findViewById(R.id.button_retake).setVisibility(View.VISIBLE);
            this.bracketView.setVisibility(View.INVISIBLE);
            processing = false;
            cropInProgress = true;
            imgView.setVisibility(View.VISIBLE);
            // Layer type 1 is View.LAYER_TYPE_SOFTWARE, so the image view draws without hardware
            // acceleration.
            imgView.setLayerType(1, null);
            this.findViewById(R.id.feedback_gradient_view).setVisibility(View.VISIBLE);
            this.findViewById(R.id.bottomLayout).setVisibility(View.GONE);
        }

        try {
            this.findViewById(R.id.rotatelayout).setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.disableOrientationListener();
        this.hideBubble();
        Point topLeft;
        Point topRight;
        Point bottomLeft;
        Point bottomRight;
        // A 2 px inset keeps each corner inside the bitmap; for a 1000 x 600 bitmap the corners
        // are (2,2), (998,2), (2,598) and (998,598).
        if (!isBackBtnClick) {
            topLeft = new Point(2, 2);
            topRight = new Point(previewBitmap.getWidth() - 2, 2);
            bottomLeft = new Point(2, previewBitmap.getHeight() - 2);
            bottomRight = new Point(previewBitmap.getWidth() - 2, previewBitmap.getHeight() - 2);
        } else {
            // The back-button path needs saved coordinates; requireNonNull throws
            // NullPointerException when there are none.
            Objects.requireNonNull(coordinates);
            topLeft = new Point(coordinates.leftTopX, coordinates.leftTopY);
            topRight = new Point(coordinates.rightTopX, coordinates.rightTopY);
            bottomLeft = new Point(coordinates.leftBottomX, coordinates.leftBottomY);
            bottomRight = new Point(coordinates.rightBottomX, coordinates.rightBottomY);
        }
        imgView.setDrawingCacheEnabled(true);
        imgView.setImageBitmap(previewBitmap);
        // Corners with no width (as all-zero ones found by no rectification, or a bitmap 4 px
        // wide) are replaced with a 10 px inset from each edge.
        if (!clockWise && topLeft.x == topRight.x && bottomLeft.x == bottomRight.x) {
            topLeft.x = 10;
            topLeft.y = 10;
            topRight.x = previewBitmap.getWidth() - 10;
            topRight.y = 10;
            bottomLeft.x = 10;
            bottomLeft.y = previewBitmap.getHeight() - 10;
            bottomRight.x = previewBitmap.getWidth() - 10;
            bottomRight.y = previewBitmap.getHeight() - 10;
        }
        imgView.setRotation(0);
        // The overlay takes the corners in bitmap pixels together with the bitmap size, and
        // needsInit is set before invalidate so the redraw sees the new values.
        PerspectiveCropperOverlay cropper = this.cropperOverlay;
        int width = previewBitmap.getWidth();
        int height = previewBitmap.getHeight();
        cropper.topLeftPoint = topLeft;
        cropper.topRightPoint = topRight;
        cropper.bottomLeftPoint = bottomLeft;
        cropper.bottomRightPoint = bottomRight;
        cropper.imageWidth = width;
        cropper.imageHeight = height;
        cropper.needsInit = true;
        cropper.invalidate();
        this.cropperOverlay.setVisibility(View.VISIBLE);
        this.frontImageBytes = byteBuff;
        // Without the interactive cropper the starting corners are used as the crop directly;
        // CropPreviewTask also crops the stored back image with the same corners.
        if (!showCropper) {
            new CropPreviewTask(this, topLeft, topRight, bottomLeft, bottomRight, byteBuff)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Wraps the base context in one whose configuration uses a fixed English locale, also made the
     * JVM default. A tag with an underscore or hyphen would be split into language and country,
     * such as "pt_BR" into Locale("pt", "BR"); "en" has neither, so it becomes Locale("en"). The
     * layout direction follows the same locale, and onCreate reads it to decide on right-to-left
     * button placement.
     */
    @Override
    public final void attachBaseContext(Context context) {
        AppServices services = AppServices.instance;
        Configuration configuration = context.getResources().getConfiguration();
        String languageTag = "en".replace("_", "-");
        Locale locale;
        if (languageTag.contains("-")) {
            if (languageTag.split("-").length > 1) {
                locale = new Locale(languageTag.split("-")[0], languageTag.split("-")[1]);
            } else {
                locale = new Locale(languageTag.split("-")[0]);
            }
        } else {
            locale = new Locale(languageTag);
        }
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        Context localizedContext = context.createConfigurationContext(configuration);
        super.attachBaseContext(new LocaleContextWrapper(localizedContext));
    }

    /**
     * Back acts by state: ignored while the loader animation runs, closes the hint overlay when
     * shown, asks to cancel (or finishes at once) during live capture, and starts a retake while
     * an image is being cropped. hintVisible is set on the cancel path, so further presses skip
     * that branch while it stays set.
     */
    @Override
    public final void onBackPressed() {
        if (this.gifDrawable != null && this.gifDrawable.isRunning()) {
            return;
        }
        if (isHintShown) {
            this.hideOverlay();
        } else if (!hintVisible && !scanAborted && !cropInProgress) {
            // Timers are cancelled only while capture is not stopped; in manual mode stopped is
            // true, as set in onCreate and onClickRetake.
            hintVisible = true;
            if (!stopped) {
                if (this.autoCaptureTimer != null) {
                    this.autoCaptureTimer.cancel();
                }

                if (this.manualTimer != null) {
                    this.manualTimer.cancel();
                }
            }

            this.bubbleTextView.setVisibility(View.GONE);
            this.tapToCaptureView.setVisibility(View.GONE);
            this.bubbleView.setVisibility(View.INVISIBLE);
            this.captureStatusView.setVisibility(View.VISIBLE);
            // documentMode comes from the enableCancelDialog extra, default true; it shows the
            // in-layout confirmation dialog instead of closing.
            if (this.documentMode) {
                TextView messageText = this.findViewById(com.ixdevik.blockid.sdk.R.id.message);
                TextView titleText = this.findViewById(com.ixdevik.blockid.sdk.R.id.title);
                Button positiveButton = this.findViewById(R.id.buttonPositive);
                Button negativeButton = this.findViewById(R.id.buttonNegative);
                Button neutralButton = this.findViewById(R.id.buttonNeutral);
                neutralButton.setVisibility(View.INVISIBLE);

                String messageString = this.resources.getString(R.string.alert_doc_cancel_message);
                String titleString = this.resources.getString(R.string.alert_doc_cancel_title);

                messageText.setText(messageString);
                titleText.setText(titleString);
                // With swapAlertActions the labels trade buttons, and the listeners used are
                // FinishClickListener and ToggleClickListener instead of ExitClickListener and
                // ActionClickListener.
                if (swapAlertActions) {
                    positiveButton.setText(resources.getString(R.string.alert_doc_negative_button));
                    negativeButton.setText(resources.getString(R.string.alert_doc_positive_button));
                    negativeButton.setOnClickListener(new FinishClickListener(this));
                    positiveButton.setOnClickListener(new ToggleClickListener(this));
                } else {
                    positiveButton.setText(resources.getString(R.string.alert_doc_positive_button));
                    negativeButton.setText(resources.getString(R.string.alert_doc_negative_button));
                    positiveButton.setOnClickListener(new ExitClickListener(this));
                    negativeButton.setOnClickListener(new ActionClickListener(this));
                }

                this.findViewById(R.id.dialogLayout).setVisibility(View.VISIBLE);
            } else {
                // Without the dialog the finish handler and the result listener are called before
                // the activity closes.
                this.finishHandler.onFinish();
                this.resultListener.onResult();
                this.finish();
            }
        } else if (cropInProgress) {
            this.onClickRetake(null);
        }
    }

    /**
     * Opens the system image picker with request code 1, which onActivityResult matches. The
     * button is disabled first so a second tap cannot start another pick, and both capture timers
     * are cancelled so no capture fires meanwhile. A status of 0 is
     * PackageManager.PERMISSION_GRANTED; without the storage permission the finish handler's
     * onError is called instead.
     */
    public void onClickPickFrmGallery(View view) {
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            view.setEnabled(false);
            if (this.autoCaptureTimer != null) {
                this.autoCaptureTimer.cancel();
            }

            if (this.manualTimer != null) {
                this.manualTimer.cancel();
            }

            Intent pickIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            this.startActivityForResult(pickIntent, 1);
        } else {
            this.finishHandler.onError();
        }
    }

    /**
     * Discards the current shot and returns to live capture. It clears every stored image and
     * parse result, re-enables the hint and back buttons, restores the guidance views and
     * brackets, restarts orientation tracking and rearms capture according to captureMode. Called
     * from Back while cropping, from onResume when processing or retakePending is set, and from
     * the retake button; a view whose id is toScanLayout skips showCameraLayout.
     */
    public void onClickRetake(View view) {
        if (this.captureHintConfigured) {
            this.findViewById(R.id.capture_hint_layout).setVisibility(View.GONE);
            hintVisible = false;
        }
        if (this.statusViewEnabled) {
            this.captureStatusView.setVisibility(View.VISIBLE);
        }
        this.holdUntilFlashView.setVisibility(View.GONE);
        processing = false;
        this.retakePending = false;
        // -1 matches no Surface rotation, so the next orientation callback reapplies the bracket
        // layout even if the rotation did not change.
        lastState = -1;
        this.fieldMap = null;
        this.parsedDocument = null;
        this.findViewById(R.id.btnHint).setEnabled(true);
        this.findViewById(R.id.btnBack).setEnabled(true);
        this.forceCrop = false;
        this.previewBitmap = null;
        this.backImageBytes = null;
        this.scanBytes = null;
        this.frontImageBytes = null;
        this.scanAborted = false;

        // Re-enables tap-to-capture, which the overlay click handler set in onCreate turns off
        // after one tap.
        if (flashOnly) {
            overlayContainer.setClickable(true);
        }

        if (this.bubbleEnabled) {
            this.bubbleView.setVisibility(View.VISIBLE);
            this.bubbleTextView.setVisibility(View.VISIBLE);
        }

        this.scanAborted = false;
        if (view == null || view.getId() != R.id.toScanLayout) {
            this.showCameraLayout();
        }

        this.findViewById(R.id.button_continue).setVisibility(View.VISIBLE);
        cropInProgress = false;
        this.findViewById(R.id.feedback_gradient_view).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.button_retake).setVisibility(View.GONE);
        this.findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
        if (showTutorial && scanningPaused) {
            findViewById(R.id.btnHint).setVisibility(View.VISIBLE);
        }
        this.findViewById(R.id.transparentView).setVisibility(View.VISIBLE);
        this.bracketView.setVisibility(View.VISIBLE);
        this.hideBubble();
        RectView docFilter = this.rectView;

        // Zeroing the rectangle view's eight coordinates clears the corners stored from the
        // previous image.
        docFilter.topLeft[0] = 0.0F;
        docFilter.topLeft[1] = 0.0F;
        docFilter.topRight[0] = 0.0F;
        docFilter.topRight[1] = 0.0F;
        docFilter.bottomRight[0] = 0.0F;
        docFilter.bottomRight[1] = 0.0F;
        docFilter.bottomLeft[0] = 0.0F;
        docFilter.bottomLeft[1] = 0.0F;
        this.scanAborted = false;
        // hideCaptureViews and onPause drop the listener, so a fresh one is made here before
        // enabling.
        if (orientationListener2 == null) {
            orientationListener2 = new OrientationListener(this, orientationCallback);
        }
        orientationListener2.enable();

        // The auto-capture timer is dropped and its remaining time reset to the full
        // autoCaptureTimeout.
        this.autoCaptureTimer = null;
        autoCaptureRemaining = autoCaptureTimeout;
        paused = false;
        // Mode 1 is AUTO, the default of documentCaptureMode: capture runs again with empty
        // detection results, and if initialTimeOutToManualInSec was above 0 the manual timer
        // starts over. Otherwise (MANUAL) the tap-to-capture hint returns, capture stays stopped
        // and the brackets are reset.
        if (captureMode == 1) {
            this.tapToCaptureView.setVisibility(View.GONE);
            stopped = false;
            this.detectedRectangle = new Rectangle();
            this.imageQuality = new ImageQuality();
            if (this.bracketView != null) {
                this.bracketView.applyDefaultColor();
            }
            this.manualTimer = null;
            if (this.manualTimeout > 0) {
                manualTimerDuration = this.manualTimeout;
                this.createManualTimer();
                this.manualTimer.start();
            }
        } else {
            this.tapToCaptureView.setVisibility(View.VISIBLE);
            stopped = true;
            this.resetBrackets(true);
        }
    }

    /**
     * Builds the capture screen from the launch intent: layout, display size, document settings,
     * optional styling from a JSON asset, the preview view, capture options, listeners, the bubble
     * level and the initial capture mode. It ends by posting a StartupRunnable to the preview
     * view.
     */
    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        this.previewBitmap = null;
        frontImageBytes = null;
        backImageBytes = null;
        scanBytes = null;
        fieldMap = null;

        this.enterFullScreen();
        int layoutResId = R.layout.square_detect_native_activity;
        Intent launchIntent = this.getIntent();
        // actionBarPosition 0, also the value when the extra is absent, picks the _left layout
        // variant.
        if (launchIntent.getIntExtra("actionBarPosition", 0) == 0) {
            layoutResId = R.layout.square_detect_native_activity_left;
        }
        this.setContentView(layoutResId);
        // From Android 9 the window is kept out of the display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            this.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }
        this.resources = getResources();
        overlayLayout = findViewById(R.id.toastUIView);
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                hideOverlay();
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        Log.v("WidthMetrics", "width :" + metrics.widthPixels + "height :" + metrics.heightPixels);
        // getRealMetrics includes the system bars, unlike getMetrics above, whose values are only
        // logged.
        display.getRealMetrics(metrics);
        int rawWidth = metrics.widthPixels;
        int rawHeight = metrics.heightPixels;
        scanHeight = rawHeight;
        density = metrics.density;
        Log.v("WidthRealMetrics", "width :" + rawWidth + "height :" + rawHeight);
        Context appContext = this.getApplicationContext();
        // The status bar height counts only when larger than 24 dp. At 420 dpi, 24 dp is round(420
        // / 160 * 24) = 63 px, so a 63 px status bar is treated as 0 and scanWidth stays the full
        // raw width.
        int statusBarsHeight = 0;
        int resourceId = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarsHeight = appContext.getResources().getDimensionPixelSize(resourceId);
        }
        int standardHeight = Math.round((float) Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT * 24);
        if (statusBarsHeight <= standardHeight) {
            statusBarsHeight = 0;
        }
        scanWidth = rawWidth - statusBarsHeight;
        int navHeightResId = this.resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (navHeightResId > 0) {
            this.resources.getDimensionPixelSize(navHeightResId);
        }
        Intent intent = getIntent();
        String extra = intent.getStringExtra("documentType");
        // A missing or LICENSE documentType gives 1 and any other value 2; the same pattern maps a
        // missing or FRONT side to 1 and a missing or AUTO capture mode to 1.
        if (extra == null || extra.equals("LICENSE")) {
            documentType = 1;
        } else {
            documentType = 2;
        }
        String docSide = intent.getStringExtra("documentSide");
        if (docSide == null || docSide.equals("FRONT")) {
            documentSide = 1;
        } else {
            documentSide = 2;
        }
        String captureMode = intent.getStringExtra("documentCaptureMode");
        if (captureMode == null || captureMode.equals("AUTO")) {
            this.captureMode = 1;
        } else {
            this.captureMode = 2;
        }
        autoCropEnabled = intent.getBooleanExtra("enableInitialOverlay", true);
        gifHintEnabled = intent.getBooleanExtra("enableGifOverlay", false);
        // A config asset that fails to parse leaves uiConfig null, and the styling block below is
        // then skipped.
        String configJson = CaptureUtil.readConfigAsset(this.getApplicationContext());
        if (configJson != null) {
            try {
                this.uiConfig = new JSONObject(configJson);
            } catch (JSONException e) {
                this.uiConfig = null;
            }
        }
        this.bubbleTextView = findViewById(R.id.bubbleText);
        this.tapToCaptureView = findViewById(R.id.captureText);
        this.holdUntilFlashView = findViewById(R.id.flashText);
        this.bracketMessageView = findViewById(R.id.textMoveCloser);
        this.overlayLine1View = findViewById(R.id.textLine1);
        this.overlayLine2View = findViewById(R.id.txtView);
        this.overlayLine3View = findViewById(R.id.textLine3);
        TextView rotateMessage = findViewById(R.id.rotate_message);
        this.captureStatusView = findViewById(R.id.titleView);
        this.loaderTextView = findViewById(R.id.anim_text);
        this.gifContainer = findViewById(R.id.animation_layout);
        this.gotItButton = findViewById(R.id.overlay_button);
        this.gifImageView = findViewById(R.id.progressGif);
        ImageView gifImageView = findViewById(R.id.gifImageView);
        this.cancelButton = findViewById(R.id.btnBack);
        Configuration configuration = resources.getConfiguration();
        // The cancel button's align-to-end rule is removed only when the app declares RTL support
        // and the current layout is right-to-left.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) != 0) {
            if (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) this.cancelButton.getLayoutParams();
                cancelParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            }
        }
        this.cropperOverlay = findViewById(R.id.cropper);
        this.overlayContainer = findViewById(R.id.cameraLayout);
        this.overlayLine1View.setTypeface(CaptureUtil.loadFont(this.getApplicationContext()));
        this.overlayLine2View.setTypeface(CaptureUtil.loadFont(this.getApplicationContext()));
        this.gotItButton.setTypeface(CaptureUtil.loadFont(this.getApplicationContext()));
        rotateMessage.setTypeface(CaptureUtil.loadFont(this.getApplicationContext()));
        statusViewEnabled = getIntent().getBooleanExtra("showTitle", true);
        this.captureStatusView.setVisibility(statusViewEnabled ? View.VISIBLE : View.GONE);
        this.bracketMessageView.setText(this.resources.getString(R.string.indicator_movecloser));
        if (statusViewEnabled) {
            if (documentType == 1) {
                if (documentSide == 1) {
                    this.captureStatusView.setText(this.getString(R.string.title_licence_front));
                } else {
                    this.captureStatusView.setText(this.getString(R.string.title_license_back));
                }
            } else if (documentType == 2) {
                this.captureStatusView.setText(this.getString(R.string.title_passport_landscape));
            }
        }
        // Each styling section sits in its own try, so a malformed entry skips only that section
        // and the others still apply.
        if (this.uiConfig != null) {
            JSONObject obj;
            if (statusViewEnabled && this.uiConfig.has("placeholder_text")) {
                try {
                    obj = this.uiConfig.getJSONObject("placeholder_text");
                    styleButtons(obj);
                } catch (Exception ignore) {

                }
            }
            if (this.uiConfig.has("action_icons")) {
                try {
                    obj = this.uiConfig.getJSONObject("action_icons");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (this.uiConfig.has("text")) {
                try {
                    obj = this.uiConfig.getJSONObject("text");
                    styleTitle(obj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (this.uiConfig.has("loader_overlay")) {
                try {
                    obj = this.uiConfig.getJSONObject("loader_overlay");
                    // Color.parseColor throws IllegalArgumentException for an unknown colour
                    // string; the catch absorbs it and the loader background stays as it was.
                    if (obj.has("background_color")) {
                        String color = obj.getString("background_color");
                        int intColor = Color.parseColor(color);
                        this.gifContainer.setBackgroundColor(intColor);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    obj = this.uiConfig.getJSONObject("loader_overlay");
                    loadGif(obj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    obj = this.uiConfig.getJSONObject("loader_overlay");
                    styleLoaderText(obj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        Objects.requireNonNull(this.cropperOverlay);
        // The PreviewView is created in code with the application context and added as the last
        // child of the camera layout.
        this.overlayContainer = findViewById(R.id.cameraLayout);
        this.previewView = new PreviewView(this.getApplicationContext(), null);
        this.overlayContainer.addView(this.previewView);

        activityRef = captureCallback;
        // Second values from the intent become milliseconds: the default 15 s gives 15000 ms, and
        // initialTimeOutToManualInSec defaults to 0, which keeps the manual timer from starting
        // since it starts only above 0.
        autoCaptureTimeout = intent.getIntExtra("timeOutToManualInSec", 15) * 1000;
        manualTimeout = intent.getIntExtra("initialTimeOutToManualInSec", 0) * 1000;
        targetSize = intent.getIntExtra("focusThreshold", 200);
        this.bracketOffset = intent.getIntExtra("compressionType", 1);
        jpegQualityLevel = intent.getIntExtra("compressionQuality", 100);
        this.cropOffset = intent.getIntExtra("targetDPI", 0);
        flashOn = intent.getBooleanExtra("showTooltip", true);
        showCropper = intent.getBooleanExtra("showCropper", false);
        flashFallback = intent.getBooleanExtra("captureSneakySelfie", false);
        bubbleEnabled = intent.getBooleanExtra("enableLevelling", false);
        swapHandsUp = intent.getBooleanExtra("isHongKongID", false);
        flashEnabled = intent.getBooleanExtra("enableFlashCapture", false);
        mrzEnabled = intent.getBooleanExtra("isMrzEnable", false);
        licenceBarcodeEnabled = intent.getBooleanExtra("isBarcodeEnable", true);
        autoCaptureEnabled = intent.getBooleanExtra("isRectificationEnable", true);
        tolerance = intent.getDoubleExtra("glareThreshold", 0.005);
        secondaryGuide = intent.getBooleanExtra("removeLeveller", false);
        isOldApi = intent.getBooleanExtra("isOldApi", false);
        flashOnly = intent.getBooleanExtra("enableTapOnScreenCapture", false);
        intent.getBooleanExtra("enableManualButton", false);
        captureHintConfigured = intent.getBooleanExtra("enableManualOverlay", true);
        scanningPaused = intent.getBooleanExtra("enableHelp", true);
        barcodeEnabled = intent.getBooleanExtra("enableFocusDetection", true);
        glareCheckEnabled = intent.getBooleanExtra("enableGlareDetection", true);
        faceCheckEnabled = intent.getBooleanExtra("enableFaceDetection", true);
        documentMode = intent.getBooleanExtra("enableCancelDialog", true);
        closeOnTimeout = intent.getBooleanExtra("closeOnTimeout", true);
        swapAlertActions = intent.getBooleanExtra("swapAlertActions", false);
        this.bracketsEnabled = intent.getBooleanExtra("isBracketsEnable", false);
        autoCaptureRemaining = autoCaptureTimeout;
        manualTimerDuration = manualTimeout;
        // Handler and listeners are fetched here once; SaveImageTask, the Back path and the
        // gallery permission path call them.
        uiHandler = new Handler(Looper.getMainLooper());
        finishHandler = AppServices.forContext(this).finishHandler;
        resultListener = ListenerRegistry.forContext(this).resultListener;
        cropListener = AppServices.forContext(this).cropListener;
        errorListener = AppServices.forContext(this).errorListener;
        scanListener = AppServices.forContext(this).scanListener;
        findViewById(R.id.btnHint).setVisibility(scanningPaused ? View.VISIBLE : View.GONE);
        this.rectView = findViewById(R.id.myRectangleView);
        this.rectView.setVisibility(View.GONE);
        JSONObject bubbleStyle = null;
        // With no uiConfig, has() throws NullPointerException here and the catch leaves
        // bubbleStyle null, so the bubble keeps its default colours.
        try {
            if (this.uiConfig.has("bubbleView")) {
                bubbleStyle = this.uiConfig.getJSONObject("bubbleView");
            }
        } catch (Exception ignore) {

        }
        this.bubbleView = findViewById(R.id.cfaBubbleView);
        this.bubbleView.controlsVisibleListener = new ToggleVisibilityListener(this);
        // The centre is half of the view's current width and height; a 1080 x 400 view gives (540,
        // 200).
        this.bubbleView.cameraViewWidth = this.bubbleView.getWidth();
        int bubbleHeight = this.bubbleView.getHeight();
        int centerX = this.bubbleView.centerX = this.bubbleView.cameraViewWidth / 2;
        int centerY = this.bubbleView.centerY = bubbleHeight / 2;
        this.bubbleView.centerX = centerX;
        this.bubbleView.centerY = centerY;
        if (bubbleStyle != null) {
            // Each colour is checked with Color.parseColor before the string is stored, so an
            // invalid value keeps the view's current colour, which the paints below then parse.
            if (bubbleStyle.has("border_color")) {
                try {
                    Color.parseColor(bubbleStyle.getString("border_color"));
                    this.bubbleView.bubbleColor = bubbleStyle.getString("border_color");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (bubbleStyle.has("success_color")) {
                try {
                    Color.parseColor(bubbleStyle.getString("success_color"));
                    this.bubbleView.detectedColor = bubbleStyle.getString("success_color");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (bubbleStyle.has("failure_color")) {
                try {
                    Color.parseColor(bubbleStyle.getString("failure_color"));
                    this.bubbleView.pointerColor = bubbleStyle.getString("failure_color");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        this.bubbleView.pointerPaint.setColor(Color.parseColor(this.bubbleView.pointerColor));
        this.bubbleView.pointerPaint.setTextSize(48.0F);
        this.bubbleView.bubblePaint.setAntiAlias(true);
        this.bubbleView.bubblePaint.setDither(true);
        this.bubbleView.bubblePaint.setStrokeJoin(Paint.Join.ROUND);
        this.bubbleView.bubblePaint.setStyle(Paint.Style.STROKE);
        this.bubbleView.bubblePaint.setColor(Color.parseColor(this.bubbleView.bubbleColor));
        this.bubbleView.lineWhitePaint = new Paint();
        this.bubbleView.lineWhitePaint.setColor(Color.RED);
        this.bubbleView.lineWhitePaint.setStyle(Paint.Style.STROKE);
        this.bubbleView.lineWhitePaint.setAntiAlias(true);
        this.bubbleView.MARGIN = 80;
        // bubbleEnabled comes from the enableLevelling extra.
        if (bubbleEnabled) {
            this.bubbleTextView.setVisibility(View.VISIBLE);
            this.bubbleView.setVisibility(View.VISIBLE);
        } else {
            this.bubbleTextView.setVisibility(View.GONE);
            this.bubbleView.setVisibility(View.INVISIBLE);
        }
        intent = getIntent();
        showTutorial = intent.getBooleanExtra("showTutorial", true);
        this.isDriverLicense = intent.getBooleanExtra("isPassportCard", false);
        // enableInitialOverlay (default true) shows the document hint overlay at start; otherwise
        // isHintShown is cleared, which Back and onResume read.
        if (autoCropEnabled) {
            this.onClickDocHint(null);
        } else {
            this.isHintShown = false;
        }
        this.setupBrackets();
        // Mode 2 (MANUAL) starts stopped with empty detection results; the tap hint shows only if
        // the hint overlay is not up.
        if (this.captureMode == 2) {
            stopped = true;
            if (!isHintShown) {
                this.tapToCaptureView.setVisibility(View.VISIBLE);
            }
            this.detectedRectangle = new Rectangle();
            this.imageQuality = new ImageQuality();
            this.resetBrackets(true);
        } else {
            if (!bubbleEnabled) {
                this.bubbleTextView.setVisibility(View.GONE);
            }
        }
        getApplicationContext();
        lastResult = "";
        // With enableTapOnScreenCapture, a tap on the stopped camera view captures once; the view
        // then stays unclickable until onClickRetake restores it.
        this.overlayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (stopped && flashOnly) {
                    overlayContainer.setClickable(false);
                    onClickCaptureBtn(null);
                }
            }
        });
        progressView = findViewById(R.id.pbLoading);
        // Posting to previewView runs the StartupRunnable on the main thread after onCreate has
        // returned.
        this.executor = Executors.newSingleThreadExecutor();
        this.previewView.post(new StartupRunnable(this, 5));
    }

    /**
     * Returns to live capture when the activity comes back. While a crop is in progress the camera
     * state is left alone. If a shot was still processing or a retake is pending, onClickRetake
     * resets everything and the method returns early. Otherwise orientation tracking restarts, the
     * native library is loaded (System.loadLibrary ignores repeated loads of the same name) and
     * the static documentKind is set from documentType.
     */
    @Override
    public final void onResume() {
        super.onResume();

        this.paused = false;
        this.findViewById(R.id.btnHint).setEnabled(true);
        this.findViewById(R.id.btnBack).setEnabled(true);
        if (!this.cropInProgress) {
            if (this.processing || this.retakePending) {
                enterFullScreen();
                this.onClickRetake(null);
                Log.v("onResume", "retake called");
                return;
            }
            if (orientationListener2 == null) {
                orientationListener2 = new OrientationListener(this, orientationCallback);
            }
            orientationListener2.enable();
            System.loadLibrary("catfishAirDocumentCapture");
            IdCaptureActivity.documentKind = CaptureModes.resolve(this.documentType);
            this.showCameraLayout();
            this.hideBubble();
            this.scanAborted = false;
        }

        // The manual timer restarts only if one existed or the initial overlay is off, and only
        // with a positive timeout while capture runs and neither hint is showing.
        if (this.manualTimer != null || !autoCropEnabled) {
            if (this.manualTimeout > 0 && !this.stopped && !this.isHintShown && !hintVisible) {
                manualTimerDuration = this.manualTimeout;
                this.createManualTimer();
                this.manualTimer.start();
            }
        }
        // Reached on every path except the early retake return, so auto-capture restarts with its
        // full timeout.
        autoCaptureRemaining = autoCaptureTimeout;
    }

    /**
     * Stops the sensor listener and drops the reference, so the null checks in onResume and
     * onClickRetake create a new one; a second call does nothing.
     */
    @Override
    public final void disableOrientationListener() {
        OrientationEventListener listener = this.orientationListener2;
        if (listener != null) {
            listener.disable();
            this.orientationListener2 = null;
        }
    }

    /**
     * Converts the overlay's four corners from view coordinates to image pixels with its scale
     * factors and crops the stored front or back image with them. The corners are passed in the
     * order 3, 2, 0, 1, and cropImage then reorders them by x + y. A null corner becomes (0,0).
     * Example: a corner at (100,50) with scales 2.5 and 2.0 maps to (250,100).
     */
    public final byte[] cropWithOverlay(PerspectiveCropperOverlay cropper, boolean isCropBack) {
        Point[] corners = cropper.corners;
        float scaleX = cropper.scaleX;
        float scaleY = cropper.scaleY;
        return this.cropImage(
                corners[3] != null ? new Point((int) (corners[3].x * scaleX), (int) (corners[3].y * scaleY)) : new Point(),
                corners[2] != null ? new Point((int) (corners[2].x * scaleX), (int) (corners[2].y * scaleY)) : new Point(),
                corners[0] != null ? new Point((int) (corners[0].x * scaleX), (int) (corners[0].y * scaleY)) : new Point(),
                corners[1] != null ? new Point((int) (corners[1].x * scaleX), (int) (corners[1].y * scaleY)) : new Point(),
                null,
                isCropBack
        );
    }

    /**
     * Hands front and back images to SubmitTask on the thread pool; deliverResult uses it when the
     * cropper is off, and ImageLoadTask when rectification is off.
     */
    public final void startCropTask(byte[] front, byte[] back) {
        new SubmitTask(this, front, back).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Last step of both crop tasks: it keeps the screen in crop state, stops orientation tracking
     * and passes the cropped images, with frontImageBytes and backImageBytes as they are now, to
     * SaveImageTask for rotation, tagging and delivery.
     */
    public final void onCropDone(byte[] front, byte[] back) {
        cropInProgress = true;
        disableOrientationListener();
        rectView.setVisibility(View.GONE);
        byte[] fullFront = frontImageBytes;
        byte[] fullBack = backImageBytes;
        SaveImageTask saveTask = new SaveImageTask(this, front, back, fullFront, fullBack);
        saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Called by onResume and onClickRetake; clearing retakePending stops onResume from starting
     * another retake.
     */
    public final void showCameraLayout() {
        this.overlayContainer.setVisibility(View.VISIBLE);
        retakePending = false;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Only request code 1 (the gallery pick) with RESULT_OK loads an image; a cancelled pick
     * starts nothing.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri imageUri = data.getData();
            new ImageLoadTask(this, imageUri).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    public void onClickBackBtn(View view) {
        this.onBackPressed();
    }

    /**
     * Starts a button capture: forceCrop makes parseImage run native detection, processing makes
     * onResume restart with a retake if the activity is paused meanwhile, and the hint and back
     * buttons stay disabled until onResume or onClickRetake enables them. The inherited
     * rebindUseCases(false) runs last, after the guidance views are hidden.
     */
    public void onClickCaptureBtn(View view) {
        this.scanAborted = true;
        this.findViewById(R.id.btnHint).setEnabled(false);
        this.findViewById(R.id.btnBack).setEnabled(false);
        this.captureStatusView.setVisibility(View.GONE);
        this.hideOverlay();

        this.bubbleView.setVisibility(View.INVISIBLE);
        this.bubbleTextView.setVisibility(View.GONE);
        forceCrop = true;
        processing = true;
        this.rebindUseCases(false);
    }

    /**
     * The button is disabled so one tap starts one AutoCropTask, which crops with the corners the
     * user placed.
     */
    public void onClickContinue(View view) {
        view.setEnabled(false);
        AutoCropTask crop = new AutoCropTask(this);
        crop.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * While cropping, scanAborted is kept; otherwise it is cleared. The orientation listener is
     * stopped and dropped before the superclass pauses.
     */
    @Override
    public final void onPause() {
        if (!cropInProgress) {
            clearAbort();
        }
        disableOrientationListener();
        super.onPause();
    }

    /**
     * Holds the front and back images of one capture for deliverResult.
     */
    public static final class CaptureCallback implements CaptureListener {
        public byte[] frontImage;
        public byte[] backImage;
        public final CFACaptureCardNativeActivityX activity;

        public CaptureCallback(CFACaptureCardNativeActivityX activity) {
            this.activity = activity;
        }

        /**
         * With showCropper the review fragment is shown with both images; otherwise they go
         * straight to SubmitTask.
         */
        public static void deliverResult(CaptureCallback callback) {
            CFACaptureCardNativeActivityX activity = callback.activity;
            if (activity.showCropper) {
                CFACaptureCardNativeActivityX.showReviewScreen(activity, callback.frontImage, callback.backImage);
            } else {
                activity.startCropTask(callback.frontImage, callback.backImage);
            }
        }
    }

    public static final class EmptyCallback {
    }

    /**
     * Crops the given front bytes and the stored back image with one fixed set of corners on a
     * pool thread and passes both results to onCropDone. backCropped is null when no back image is
     * stored, since cropImage returns null for a missing back.
     */
    public static final class CropPreviewTask extends AsyncTask<Void, Void, Void> {
        public byte[] frontCropped;
        public byte[] backCropped;
        public WeakReference<CFACaptureCardNativeActivityX> activityRef;
        public final Point topLeft;
        public final Point topRight;
        public final Point bottomLeft;
        public final Point bottomRight;
        public byte[] imageBytes;

        public CropPreviewTask(CFACaptureCardNativeActivityX activity, Point topLeft, Point topRight, Point bottomLeft,
                               Point bottomRight, byte[] bytes) {
            this.activityRef = new WeakReference<CFACaptureCardNativeActivityX>(activity);
            this.topLeft = topLeft;
            this.topRight = topRight;
            this.bottomLeft = bottomLeft;
            this.bottomRight = bottomRight;
            this.imageBytes = bytes;
        }

        @Override
        protected final Void doInBackground(Void[] params) {
            this.frontCropped = this.activityRef.get().cropImage(this.topLeft, this.topRight, this.bottomLeft,
                    this.bottomRight, this.imageBytes, false);
            this.backCropped = this.activityRef.get().cropImage(this.topLeft, this.topRight, this.bottomLeft,
                    this.bottomRight, this.activityRef.get().backImageBytes, true);
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            CFACaptureCardNativeActivityX activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onCropDone(this.frontCropped, this.backCropped);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            this.activityRef.get().showLoader();
        }
    }

    /**
     * Crops front and back with the corners the user placed in the overlay and passes both to
     * onCropDone; the loader is shown only when the cropper screen is in use.
     */
    public static final class AutoCropTask extends AsyncTask<Void, Void, Void> {
        public byte[] frontImage = null;
        public byte[] backImage = null;
        public WeakReference<CFACaptureCardNativeActivityX> activityRef;

        public AutoCropTask(CFACaptureCardNativeActivityX activity) {
            this.activityRef = new WeakReference<CFACaptureCardNativeActivityX>(activity);
        }

        @Override
        protected final Void doInBackground(Void[] params) {
            CFACaptureCardNativeActivityX activity = this.activityRef.get();
            // Both calls read the same overlay corners; the back crop returns null when
            // backImageBytes is null.
            this.frontImage = activity.cropWithOverlay(activity.cropperOverlay, false);
            this.backImage = activity.cropWithOverlay(activity.cropperOverlay, true);
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            CFACaptureCardNativeActivityX activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onCropDone(this.frontImage, this.backImage);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (this.activityRef.get().showCropper) {
                this.activityRef.get().showLoader();
            }
        }
    }

    /**
     * Loads a gallery image from its content URI and accepts it only if it begins like a JPEG. It
     * turns the image upright from its EXIF orientation and the screen's 180-degree flag, stores
     * it as the front image and runs the same checks as a camera capture. The Boolean result tells
     * onPostExecute whether to continue processing or to report an error and finish.
     */
    public static final class ImageLoadTask extends AsyncTask<String, String, Boolean> {
        public boolean isRotated;
        public byte[] imageBytes;
        public Uri imageUri;
        public WeakReference<CFACaptureCardNativeActivityX> activityRef;

        public ImageLoadTask(CFACaptureCardNativeActivityX activity, Uri imageUri) {
            this.imageUri = imageUri;
            this.activityRef = new WeakReference<CFACaptureCardNativeActivityX>(activity);
        }

        @Override
        protected final Boolean doInBackground(String[] params) {
            CFACaptureCardNativeActivityX activity = activityRef.get();
            InputStream in;
            // Opening the stream can fail; the exception is printed and in stays null.
            try {
                in = activity.getContentResolver().openInputStream(this.imageUri);
            } catch (Exception ex) {
                ex.printStackTrace();
                in = null;
            }
            Objects.requireNonNull(activity);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the stream in 1 KB chunks until read returns -1; any read error ends the loop
            // with the bytes collected so far.
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    int read = in.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    out.write(buffer, 0, read);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    break;
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            this.imageBytes = out.toByteArray();
            // An empty stream fails the load, and onPostExecute then calls onError and finishes.
            if (this.imageBytes == null || this.imageBytes.length <= 0) {
                return Boolean.FALSE;
            }
            // The first four bytes are written as eight hex digits, e.g. FF D8 FF E0 becomes
            // "FFD8FFE0", and only the first four digits are tested.
            char[] hexArray = "0123456789ABCDEF".toCharArray();
            char[] hexChars = new char[8];
            for (int j = 0; j < 4; j++) {
                int v = imageBytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            // JPEG files start with FFD8
            if (!new String(hexChars).startsWith("FFD8")) {
                return Boolean.FALSE;
            }

            // The original file's EXIF fields go into fieldMap, which SaveImageTask writes back
            // into the output images.
            activity.fieldMap = ExifEdit.readExifData(this.imageBytes);
            int exifOrientation = 0;
            // The orientation tag is read through a file path resolved from the URI; if that
            // fails, 0 is kept.
            try {
                String path = ImagePathResolver.getPath(activity.getApplicationContext(), this.imageUri);
                Log.v("imagePath", "" + path);
                exifOrientation = new ExifInterface(path).getAttributeInt("Orientation", 0);
                Log.v("Exif-Orientation", "" + exifOrientation);
            } catch (Exception ignore) {
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(this.imageBytes, 0, this.imageBytes.length);
            boolean rotatedBitmap = false;

            // In EXIF, orientation 3 is turned 180 degrees, 6 needs 90 degrees clockwise and 8
            // needs 270. Without isRotated, 3 gives 180, 6 gives 90, 8 gives 270 and other values
            // none. With the screen turned each case gets 180 more: 0 or 1 gives 180, 6 gives 270,
            // 8 gives 90 (270 + 180 wraps to 90) and 3 gives 360, so none.
            if (isRotated) {
                if (exifOrientation != 1 && exifOrientation != 0) {
                    if (exifOrientation == 6) {
                        bitmap = CaptureUtil.rotateBitmap(bitmap, 270);
                        rotatedBitmap = true;
                    } else if (exifOrientation == 8) {
                        bitmap = CaptureUtil.rotateBitmap(bitmap, 90);
                        rotatedBitmap = true;
                    }
                } else {
                    bitmap = CaptureUtil.rotateBitmap(bitmap, 180);
                    rotatedBitmap = true;
                }
            } else if (exifOrientation != 3) {
                if (exifOrientation == 6) {
                    bitmap = CaptureUtil.rotateBitmap(bitmap, 90);
                    rotatedBitmap = true;
                } else if (exifOrientation == 8) {
                    bitmap = CaptureUtil.rotateBitmap(bitmap, 270);
                    rotatedBitmap = true;
                }
            } else {
                bitmap = CaptureUtil.rotateBitmap(bitmap, 180);
                rotatedBitmap = true;
            }
            // Bytes are kept as read only when no rotation happened and the screen is not turned;
            // otherwise the bitmap is re-encoded as JPEG.
            if (!rotatedBitmap && !isRotated) {
                activity.frontImageBytes = this.imageBytes;
            } else {
                activity.frontImageBytes = CaptureUtil.bitmapToJpeg(bitmap);
            }
            // parseImage gets the upright bitmap and the bytes just stored.
            CFACaptureCardNativeActivityX.parseImage(activity, bitmap, activity.frontImageBytes);
            // Measured (dpi) and read (barcode) like a camera shot, before SaveImageTask scales it.
            activity.processCapturedImages(activity.frontImageBytes, null);
            activity.previewBitmap = bitmap;
            return Boolean.TRUE;
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            CFACaptureCardNativeActivityX activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            // With rectification on, the image takes the RotateTask and RectifyTask route;
            // otherwise only the front goes straight to SubmitTask.
            if (result) {
                if (activity.autoCaptureEnabled) {
                    byte[] frontBytes = activity.frontImageBytes;
                    new RotateTask(activity, frontBytes).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    activity.hideCaptureViews();
                } else {
                    activity.startCropTask(activity.frontImageBytes, null);
                }
            } else {
                activity.hideLoader();
                activity.finishHandler.onError();
                activity.finish();
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // isRotated is read here on the UI thread, since views must not be touched from
            // doInBackground; a continue button turned 180 degrees marks the flipped layout.
            this.isRotated = this.activityRef.get().findViewById(R.id.button_continue).getRotation() == 180.0F;
            this.activityRef.get().hideCaptureViews();
            this.activityRef.get().showLoader();
        }
    }

    /**
     * Finishes a capture. It rotates the cropped and full-size images, derives the dpi if none was
     * given, and writes EXIF and capture metadata into each image. Then on the UI thread it
     * notifies the listeners and the finish handler with the cropped front and back and closes the
     * activity. overlayBytes and extraBytes are the full front and back images taken from the
     * activity when onCropDone started the task.
     */
    public static final class SaveImageTask extends AsyncTask<Void, Void, Void> {
        public boolean isRotated;
        public LegacyMarker qualityResult = new LegacyMarker();
        public byte[] frontBytes;
        public byte[] backBytes;
        public byte[] overlayBytes;
        public byte[] extraBytes;
        public WeakReference<CFACaptureCardNativeActivityX> activityRef;

        public SaveImageTask(CFACaptureCardNativeActivityX activity, byte[] front, byte[] back, byte[] fullFront,
                             byte[] fullBack) {
            this.frontBytes = front;
            this.backBytes = back;
            this.overlayBytes = fullFront;
            this.extraBytes = fullBack;
            this.activityRef = new WeakReference<CFACaptureCardNativeActivityX>(activity);
        }

        @Override
        protected final Void doInBackground(Void[] params) {
            CFACaptureCardNativeActivityX activity = this.activityRef.get();

            // With a back image both sides get the same rotation argument, -1 only when the screen
            // is turned and the document is type 2; a front alone is rotated only for type 2.
            if (backBytes != null) {
                frontBytes = ExifEdit.rotateImage(frontBytes,
                        (isRotated && activity.documentType == 2) ? -1 : 2,
                        activity.bracketOffset, 100);
                backBytes = ExifEdit.rotateImage(backBytes,
                        (isRotated && activity.documentType == 2) ? -1 : 2,
                        activity.bracketOffset, 100);
            } else if (activity.documentType == 2) {
                frontBytes = ExifEdit.rotateImage(frontBytes,
                        isRotated ? -1 : 2,
                        activity.bracketOffset, 100);
            }

            // The full-size images use the configured JPEG quality instead of 100.
            if (overlayBytes != null) {
                overlayBytes = ExifEdit.rotateImage(overlayBytes,
                        isRotated ? -1 : 2,
                        activity.bracketOffset,
                        activity.jpegQualityLevel);
            }
            if (extraBytes != null) {
                extraBytes = ExifEdit.rotateImage(extraBytes,
                        isRotated ? -1 : 2,
                        activity.bracketOffset,
                        activity.jpegQualityLevel);
            }

            // With no targetDPI given, the dpi is derived from the cropped front against the card
            // size, taking the larger axis. Example for type 1: a 1011 x 638 px crop gives 1011 /
            // 3.370079 = 299.99 and 638 / 2.1251969 = 300.2, so cropOffset becomes 300.
            if (activity.cropOffset == 0) {
                Bitmap frontBitmap = CaptureUtil.decodeBitmap(frontBytes);
                int width = frontBitmap.getWidth();
                int height = frontBitmap.getHeight();
                double cardWidth;
                double cardHeight;
                // card size in inches
                if (activity.documentType == 1) {
                    cardWidth = 3.370079;
                    cardHeight = 2.1251969;
                } else {
                    cardWidth = 4.921;
                    cardHeight = 3.465;
                }
                double horizontalDpi = width / cardWidth;
                double verticalDpi = height / cardHeight;
                activity.cropOffset = horizontalDpi > verticalDpi ? (int) horizontalDpi : (int) verticalDpi;
            }

            // MANUAL marks a capture started with the button (forceCrop); the metadata map gathers
            // these settings, the parsed document fields and the capture flags.
            String mode = activity.forceCrop ? "MANUAL" : "AUTO";
            long timeoutSec = activity.autoCaptureTimeout / 1000L;
            int jpegQuality = activity.jpegQualityLevel;
            int offset = activity.cropOffset;
            CaptureModes.resolve(activity.captureMode);
            String side = NativeFunction.nameOf(activity.documentType);
            HashMap<String, String> mrzData = activity.parsedDocument;
            long delaySec = activity.manualTimeout / 1000L;
            AppServices services = AppServices.instance;
            HashMap metadata = CaptureUtil.buildBarcodeMetadata(mode, jpegQuality, offset, side, mrzData,
                    activity.flashFallback, activity.flashEnabled, activity.manualCaptureEnabled, activity.rotated90,
                    activity.documentType, activity.accessibilityEnabled);
            // Without EXIF data from a source file, fieldMap is built from the metadata's
            // timestamp.
            if (activity.fieldMap == null) {
                activity.fieldMap = CaptureUtil.buildExifDates((String) metadata.get("Xmp.IDM.MobileSDK.TimeStamp"));
            }

            // Threshold keys stay only for checks that were enabled.
            if (!activity.barcodeEnabled) {
                metadata.remove("Xmp.IDM.MobileSDK.FocusThreshold");
            }

            if (!activity.glareCheckEnabled) {
                metadata.remove("Xmp.IDM.MobileSDK.GlareThreshold");
            }

            // The cropped front is tagged before the back-only keys are added below, so only the
            // back images carry them.
            frontBytes = ExifEdit.addExifData(frontBytes, activity.fieldMap, metadata);
            if (overlayBytes != null) {
                overlayBytes = activity.compressImage(overlayBytes, false, false);
                overlayBytes = ExifEdit.addExifData(overlayBytes, activity.fieldMap, metadata);
            }

            if (backBytes != null) {
                // The three values after frameIndex are each divided by 9.81, so 9.81 is written
                // as 1.0.
                metadata.put("Xmp.IDM.MobileSDK.Accelerometer", activity.frameIndex +
                        "," + activity.padding / 9.81F +
                        "," + activity.cornerRadius / 9.81F +
                        "," + activity.shadowDepth / 9.81F);
                metadata.put("Xmp.IDM.MobileSDK.FlashUsed", "true");
                // BubbleX and BubbleY are scanHeight and displayDensity each plus 80; a scanHeight
                // of 2400 gives 2480.
                metadata.put("Xmp.IDM.MobileSDK.BubbleX", "" + (activity.scanHeight + 80));
                metadata.put("Xmp.IDM.MobileSDK.BubbleY", "" + (activity.displayDensity + 80));
                backBytes = ExifEdit.addExifData(backBytes, activity.fieldMap, metadata);
                if (extraBytes != null) {
                    extraBytes = activity.compressImage(extraBytes, false, true);
                    extraBytes = ExifEdit.addExifData(extraBytes, activity.fieldMap, metadata);
                }
            }

            // A stored scan image is rotated like the full images but tagged only with the capture
            // metadata built from the JPEG quality.
            byte[] scanBytes = activity.scanBytes;
            if (scanBytes != null) {
                activity.scanBytes = ExifEdit.rotateImage(scanBytes, isRotated ? -1 : 2, activity.bracketOffset,
                        activity.jpegQualityLevel);
                NativeFunction.nameOf(activity.documentType);
                HashMap captureMetadata = CaptureUtil.buildCaptureMetadata(activity.jpegQualityLevel);
                activity.scanBytes = ExifEdit.addExifData(activity.scanBytes, activity.fieldMap, captureMetadata);
            }
            return null;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            this.isRotated = this.activityRef.get().findViewById(R.id.button_continue).getRotation() == 180.0F;
            this.activityRef.get().showLoader();
        }

        @Override
        protected final void onPostExecute(Void result) {
            // Runs on the UI thread; a cleared activity reference drops the result without calling
            // any listener.
            CFACaptureCardNativeActivityX activity = this.activityRef.get();
            super.onPostExecute(result);
            if (activity == null) {
                return;
            }

            activity.hideLoader();
            // Empty quality and rectangle objects replace nulls, so both are set when the
            // listeners run.
            if (activity.imageQuality == null) {
                activity.imageQuality = new ImageQuality();
            }

            if (activity.detectedRectangle == null) {
                activity.detectedRectangle = new Rectangle();
            }

            // Type 2 notifies the crop listener. Type 1 notifies the scan listener, with the
            // barcode's fields, only for the back side.
            if (activity.documentType == 2) {
                activity.cropListener.onCrop();
            }

            if (activity.documentType == 1 && activity.documentSide == 2) {
                activity.scanListener.onScan(activity.parsedDocument);
            }

            // The finish handler receives the tagged cropped front and back, the back being null
            // when there was none; then the stored back image is cleared and the activity closes.
            activity.finishHandler.onComplete(frontBytes, backBytes);
            activity.backImageBytes = null;
            activity.finish();
        }
    }

    /**
     * Watches the device angle at UI sensor rate and calls the callback only in two bands: 240 up
     * to 300 degrees sets lastAngle to 0, and 70 up to 100 sets it to 180. Angles outside both,
     * including OrientationEventListener.ORIENTATION_UNKNOWN (-1), leave lastAngle unchanged.
     * lastAngle is updated after the callback returns.
     */
    public static final class OrientationListener extends OrientationEventListener {
        public int lastAngle;
        public IdCaptureActivity.OrientationCallback orientationManager;

        public OrientationListener(Context context, IdCaptureActivity.OrientationCallback orientationManager) {
            super(context, SensorManager.SENSOR_DELAY_UI);
            this.orientationManager = orientationManager;
        }

        @Override
        public final void onOrientationChanged(int angle) {
            if (angle >= 240 && angle < 300) {
                this.orientationManager.onRotationChanged();
                lastAngle = 0;
            } else if (angle >= 70 && angle < 100) {
                this.orientationManager.onRotationChanged();
                lastAngle = 180;
            }
        }
    }

    /**
     * Turns the captured front image by 180 degrees when rotate180 is set, along with any stored
     * back and scan images, decodes previewBitmap from the result and runs parseImage; RectifyTask
     * then starts on the UI thread. originalImage stays unrotated and is what parseImage receives,
     * while rotatedImage feeds previewBitmap and RectifyTask.
     */
    public static final class RotateTask extends AsyncTask<Void, Void, Void> {
        public byte[] rotatedImage;
        public byte[] originalImage;
        public WeakReference<CFACaptureCardNativeActivityX> activityRef;

        public RotateTask(CFACaptureCardNativeActivityX activity, byte[] image) {
            this.rotatedImage = image;
            this.originalImage = image;
            this.activityRef = new WeakReference<CFACaptureCardNativeActivityX>(activity);
        }

        @Override
        protected final Void doInBackground(Void[] params) {
            CFACaptureCardNativeActivityX current = this.activityRef.get();

            if (current.rotate180) {
                // Without rotate180, rotatedImage stays the same array as originalImage.
                this.rotatedImage = ExifEdit.rotateImage(this.originalImage, -1, 0, 100);
            }

            // Back and scan images are replaced in the activity itself, so later crops and
            // SaveImageTask see the turned versions.
            if (current.backImageBytes != null && current.rotate180) {
                current.backImageBytes = ExifEdit.rotateImage(current.backImageBytes, -1, 0, 100);
            }

            if (current.scanBytes != null && current.rotate180) {
                current.scanBytes = ExifEdit.rotateImage(current.scanBytes, -1, 0, 100);
            }

            // previewBitmap is set from this pool thread before parseImage reads its size.
            current.previewBitmap = CaptureUtil.decodeBitmap(this.rotatedImage);
            CFACaptureCardNativeActivityX.parseImage(current, current.previewBitmap, this.originalImage);

            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            CFACaptureCardNativeActivityX activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            // The rectification task is kept in imageTask and runs on the shared thread pool with
            // the possibly rotated bytes and the document type.
            activity.imageTask = new RectifyTask(activity, this.rotatedImage, activity.documentType);
            activity.imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            this.activityRef.get().showLoader();
        }
    }
}
