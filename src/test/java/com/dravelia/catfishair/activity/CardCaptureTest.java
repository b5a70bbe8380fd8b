package com.dravelia.catfishair.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.ImmutableImageInfo;
import androidx.camera.core.impl.TagBundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.ixdevik.kernel.AppTestRunner;
import com.ixdevik.kernel.blockid.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import app.camera.ImageCaptureCallback;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import services.AppServices;

/**
 * The document-capture library as a calling app uses it: it sets its handlers, starts the
 * capture screen and gets the cropped, tagged image back, with the barcode's fields for a licence's
 * back. Robolectric has no camera: the frame, a JPEG made here, is handed to the callback that the
 * screen gives the camera. The device is held in landscape, as the brackets expect.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class CardCaptureTest {

    /** A licence's back as its PDF417 holds it (AAMVA). */
    private static final String LICENCE_BACK = "@\n\u001e\rANSI 636000090002DL00410278ZV03190008DLDAQD1234562\nDCSPUBLIC\nDACJOHN\n"
            + "DBB01311970\nDBA12312030\nDAK223010000\n";
    private byte[] image;
    private HashMap<String, String> fields;
    private boolean failed;

    @Before
    public void setUp() {
        AppServices.instance.finishHandler = new AppServices.FinishHandler() {
            @Override
            public void onComplete(byte[] front, byte[] back) {
                image = front;
            }

            @Override
            public void onError() {
                failed = true;
            }
        };
        AppServices.instance.scanListener = new AppServices.ScanListener() {
            @Override
            public void onScan(HashMap<String, String> read) {
                fields = read;
            }
        };
    }

    private static CFACaptureCardNativeActivityX start(String type, String side) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CFACaptureCardNativeActivityX.class)
                .putExtra("documentType", type).putExtra("documentSide", side)
                .putExtra("documentCaptureMode", "MANUAL").putExtra("enableTapOnScreenCapture", true);
        CFACaptureCardNativeActivityX screen = Robolectric.buildActivity(CFACaptureCardNativeActivityX.class, intent).setup().get();
        waitFor(() -> screen.imageCapture != null);
        return screen;
    }

    /** Runs the main looper until the condition holds (the screen's tasks run on a thread pool). */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A white 940x640 frame with the licence's PDF417 in the middle of the brackets, as a JPEG. */
    private static byte[] licenceBack(String aamva) throws Exception {
        BitMatrix code = new PDF417Writer().encode(aamva, BarcodeFormat.PDF_417, 520, 200);
        Bitmap frame = Bitmap.createBitmap(940, 640, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) frame.setPixel(470 - code.getWidth() / 2 + x, 360 - code.getHeight() / 2 + y, Color.BLACK);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        return jpeg.toByteArray();
    }

    /** The camera's captured image holding the JPEG, upright. */
    private static ImageProxy captured(byte[] jpeg) {
        ImageInfo info = ImmutableImageInfo.create(TagBundle.emptyBundle(), 0, 0, new Matrix(), 0);
        ImageProxy.PlaneProxy plane = new ImageProxy.PlaneProxy() {
            public int getRowStride() { return 0; }
            public int getPixelStride() { return 0; }
            public ByteBuffer getBuffer() { return ByteBuffer.wrap(jpeg); }
        };
        return new ImageProxy() {
            public void close() { }
            public Rect getCropRect() { return new Rect(0, 0, 940, 640); }
            public void setCropRect(Rect rect) { }
            public int getFormat() { return android.graphics.ImageFormat.JPEG; }
            public int getHeight() { return 640; }
            public int getWidth() { return 940; }
            public PlaneProxy[] getPlanes() { return new PlaneProxy[] {plane}; }
            public ImageInfo getImageInfo() { return info; }
            public android.media.Image getImage() { return null; }
        };
    }

    @Test
    public void capturedLicenceBackComesBackCroppedAndTaggedWithItsBarcodesFields() throws Exception {
        CFACaptureCardNativeActivityX screen = start("LICENSE", "BACK");
        screen.findViewById(R.id.overlay_button).performClick();
        // tap to capture: the screen asks the camera for a picture, and the camera answers its callback
        screen.findViewById(R.id.cameraLayout).performClick();
        new ImageCaptureCallback(screen, false).onCaptureSuccess(captured(licenceBack(LICENCE_BACK)));
        waitFor(() -> image != null);

        Bitmap result = BitmapFactory.decodeByteArray(image, 0, image.length);
        // the brackets' part of the frame (a 1.586 card, 87.5% of the height below the margin)
        assertTrue(result.getWidth() + "x" + result.getHeight(), result.getWidth() < 940 && result.getHeight() < 640);
        assertEquals(1.586, result.getWidth() / (double) result.getHeight(), 0.02);
        assertNotNull("tagged with its capture date", new ExifInterface(new ByteArrayInputStream(image)).getAttribute(ExifInterface.TAG_DATETIME));
        assertEquals("D1234562", fields.get("DocumentNumber"));
        assertEquals("JOHN PUBLIC", fields.get("Name"));
        assertEquals("Jan 31, 1970", fields.get("DOB"));
        assertEquals("Dec 31, 2030", fields.get("ExpirationDate"));
        assertEquals("22301", fields.get("ZipCode"));
        assertTrue(screen.isFinishing());
    }

    /** The gallery button's picker, answered as Android would with the content URI of the picked file. */
    private static void pick(CFACaptureCardNativeActivityX screen, byte[] file) {
        screen.findViewById(R.id.overlay_button).performClick();
        screen.findViewById(R.id.btnGallery).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(file));
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** From the gallery button: a picked JPEG of a licence's back comes back with its fields; a file that is no JPEG ends in onError. */
    @Test
    public void pickedLicenceBackComesBackCroppedWithItsFieldsAndNoJpegEndsWithTheLibrarysError() throws Exception {
        // as installed: the permissions the manifest asks for are granted
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        CFACaptureCardNativeActivityX screen = start("LICENSE", "BACK");
        pick(screen, licenceBack(LICENCE_BACK));
        waitFor(() -> image != null);
        // the document that the finder found in the picked picture (the stand-in takes the whole frame)
        Bitmap result = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals("940x640", result.getWidth() + "x" + result.getHeight());
        assertEquals("D1234562", fields.get("DocumentNumber"));
        assertEquals("JOHN PUBLIC", fields.get("Name"));
        assertTrue(screen.isFinishing());

        // with the cropper screen, its corners start where the finder found the document
        image = null;
        Intent cropping = new Intent(RuntimeEnvironment.getApplication(), CFACaptureCardNativeActivityX.class).putExtra("documentType", "LICENSE")
                .putExtra("documentSide", "BACK").putExtra("documentCaptureMode", "MANUAL").putExtra("showCropper", true);
        CFACaptureCardNativeActivityX cropper = Robolectric.buildActivity(CFACaptureCardNativeActivityX.class, cropping).setup().get();
        waitFor(() -> cropper.imageCapture != null);
        pick(cropper, licenceBack(LICENCE_BACK));
        waitFor(() -> cropper.cropperOverlay.getVisibility() == View.VISIBLE);
        assertEquals(new Point(939, 639), cropper.cropperOverlay.bottomRightPoint);

        image = null;
        screen = start("PASSPORT", "FRONT");
        pick(screen, "GIF89a not a photo".getBytes());
        waitFor(() -> failed);
        assertNull(image);
        assertTrue(screen.isFinishing());
    }
}
