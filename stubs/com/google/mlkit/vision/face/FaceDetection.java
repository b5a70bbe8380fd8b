// Stand-in for ML Kit face detection's com.google.mlkit.vision.face.FaceDetection
// (com.google.mlkit:face-detection is not served by Maven Central). The detector it gives hands the
// image on to the served Mobile Vision face detector (play-services-vision); where that detector is
// not operational (no Google Play services, as under Robolectric) every image has no faces.
package com.google.mlkit.vision.face;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.Image;
import android.util.SparseArray;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.vision.Frame;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FaceDetection {
    private FaceDetection() {
    }

    public static FaceDetector getClient() {
        return getClient(new FaceDetectorOptions.Builder().build());
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new VisionFaceDetector(options);
    }

    static final class VisionFaceDetector implements FaceDetector {
        private final FaceDetectorOptions options;
        private com.google.android.gms.vision.face.FaceDetector detector;

        VisionFaceDetector(FaceDetectorOptions options) {
            this.options = options;
        }

        /**
         * Detection runs on the calling thread and the returned Task is already complete, while ML
         * Kit runs detection in the background and completes the Task later.
         */
        @Override
        public Task<List<Face>> process(InputImage image) {
            List<Face> faces = new ArrayList<>();
            try {
                com.google.android.gms.vision.face.FaceDetector visionDetector = detector();
                Frame frame = toFrame(image);
                if (visionDetector != null && visionDetector.isOperational() && frame != null) {
                    SparseArray<com.google.android.gms.vision.face.Face> found = visionDetector.detect(frame);
                    for (int i = 0; i < found.size(); i++) {
                        faces.add(toFace(found.valueAt(i)));
                    }
                }
            } catch (RuntimeException e) {
                return Tasks.forException(e);
            }
            return Tasks.forResult(faces);
        }

        @Override
        public synchronized void close() {
            if (detector != null) {
                detector.release();
                detector = null;
            }
        }

        private synchronized com.google.android.gms.vision.face.FaceDetector detector() {
            if (detector == null) {
                Context context;
                try {
                    context = MlKitContext.getInstance().getApplicationContext();
                } catch (IllegalStateException e) {
                    return null;
                }
                // Only the landmark, classification, performance and minimum-size options are
                // carried over; contour mode and tracking are never read, so no contours or
                // tracking ids come back, unlike ML Kit.
                detector = new com.google.android.gms.vision.face.FaceDetector.Builder(context)
                        .setLandmarkType(options.getLandmarkMode() == FaceDetectorOptions.LANDMARK_MODE_ALL
                                ? com.google.android.gms.vision.face.FaceDetector.ALL_LANDMARKS
                                : com.google.android.gms.vision.face.FaceDetector.NO_LANDMARKS)
                        .setClassificationType(options.getClassificationMode() == FaceDetectorOptions.CLASSIFICATION_MODE_ALL
                                ? com.google.android.gms.vision.face.FaceDetector.ALL_CLASSIFICATIONS
                                : com.google.android.gms.vision.face.FaceDetector.NO_CLASSIFICATIONS)
                        .setMode(options.getPerformanceMode() == FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE
                                ? com.google.android.gms.vision.face.FaceDetector.ACCURATE_MODE
                                : com.google.android.gms.vision.face.FaceDetector.FAST_MODE)
                        .setMinFaceSize(Math.max(0.1f, Math.min(1.0f, options.getMinFaceSize())))
                        .build();
            }
            return detector;
        }

        private static Frame toFrame(InputImage image) {
            int rotation = image.getRotationDegrees() / 90;
            Frame.Builder builder = new Frame.Builder().setRotation(rotation);
            switch (image.getFormat()) {
                case InputImage.IMAGE_FORMAT_BITMAP:
                    return builder.setBitmap(image.getBitmapInternal()).build();
                case InputImage.IMAGE_FORMAT_NV21:
                case InputImage.IMAGE_FORMAT_YV12:
                    return builder.setImageData(image.getByteBuffer(), image.getWidth(), image.getHeight(), image.getFormat()).build();
                case InputImage.IMAGE_FORMAT_YUV_420_888:
                    Image mediaImage = image.getMediaImage();
                    if (mediaImage == null) {
                        return null;
                    }
                    return builder.setImageData(toNv21(mediaImage), mediaImage.getWidth(), mediaImage.getHeight(), ImageFormat.NV21).build();
                default:
                    return null;
            }
        }

        /** Copies the Y plane, then interleaves V and U, as NV21 lays them out. */
        private static ByteBuffer toNv21(Image image) {
            int width = image.getWidth();
            int height = image.getHeight();
            byte[] out = new byte[width * height * 3 / 2];
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer y = planes[0].getBuffer();
            int yRowStride = planes[0].getRowStride();
            int pos = 0;
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    out[pos++] = y.get(row * yRowStride + col);
                }
            }
            ByteBuffer u = planes[1].getBuffer();
            ByteBuffer v = planes[2].getBuffer();
            int uvRowStride = planes[1].getRowStride();
            int uvPixelStride = planes[1].getPixelStride();
            for (int row = 0; row < height / 2; row++) {
                for (int col = 0; col < width / 2; col++) {
                    int index = row * uvRowStride + col * uvPixelStride;
                    out[pos++] = v.get(index);
                    out[pos++] = u.get(index);
                }
            }
            return ByteBuffer.wrap(out);
        }

        private static Face toFace(com.google.android.gms.vision.face.Face face) {
            PointF position = face.getPosition();
            Rect box = new Rect(Math.round(position.x), Math.round(position.y),
                    Math.round(position.x + face.getWidth()), Math.round(position.y + face.getHeight()));
            return new Face(box, face.getEulerY(), face.getEulerZ(),
                    probability(face.getIsLeftEyeOpenProbability()),
                    probability(face.getIsRightEyeOpenProbability()),
                    probability(face.getIsSmilingProbability()));
        }

        private static Float probability(float value) {
            return value == com.google.android.gms.vision.face.Face.UNCOMPUTED_PROBABILITY ? null : value;
        }
    }
}
