/*
 * Runs a capture screen for ID cards and passports: it places bracket guides sized to the
 * document's aspect ratio, drives an auto-capture and a manual countdown, and shows hint overlays
 * that pause and later restart them. Captured image bytes are cropped to the bracket area and
 * given a dots-per-inch figure from the document's physical width. The crop is then, when enabled,
 * decoded as a barcode with ZXing and parsed into named fields, or passed to the Play Services
 * text recognizer. Other methods style text views, buttons and the loader from JSON settings.
 * State lives in public fields, so setupBrackets must run before cropToBrackets reads the corners,
 * and processCapturedImages before compressImage divides by the dpi it records.
 */
package com.dravelia.catfishair.activity;

import android.view.WindowManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.j_2;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.a1_2;
import androidx.appcompat.widget.d_2;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;

import com.google.zxing.common.HybridBinarizer;

import com.google.zxing.BinaryBitmap;

import camera.CameraController;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextRecognizer;
import com.dravelia.catfishair.views.CFABubbleView;
import com.dravelia.catfishair.views.LBracketView;
import com.dravelia.catfishair.views.PerspectiveCropperOverlay;
import com.dravelia.catfishair.views.RectView;
import com.dravelia.cropping.ImageQuality;
import com.dravelia.cropping.Rectangle;
import com.ixdevik.kernel.blockid.R;

import app.camera.CountdownStarter;

import com.google.zxing.MultiFormatReader;

import gif.GifDrawable;

import app.capture.CaptureUtil;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;

import modes.CaptureModes;

import org.json.JSONObject;

import quality.QualityChecker;

import settings.CaptureSettings;

import services.AppServices;

import listeners.ListenerRegistry;

public class IdCaptureActivity extends AppCompatActivity {
   public static int NO_VALUE = -1;
   public boolean showHintOnTimeout;
   public TextView overlayLine2View;
   public boolean barcodeEnabled;
   public TextView overlayLine3View;
   public boolean mrzEnabled;
   public TextView captureStatusView;
   public boolean flashEnabled;
   public TextView bubbleTextView;
   public boolean bubbleEnabled;
   public TextView tapToCaptureView;
   public boolean statusViewEnabled;
   public TextView holdUntilFlashView;
   public boolean glareCheckEnabled;
   public TextView loaderTextView;
   public boolean captureHintConfigured;
   public Button cancelButton;
   public boolean blurCheckEnabled;
   /**
    * Bracket size in scan-view pixels, set by setupBrackets; cropToBrackets scales it to image
    * pixels and the status view is sized from it.
    */
   public double bracketWidth;
   public boolean faceCheckEnabled;
   public double bracketHeight;
   public boolean cropEnabled;
   public HashMap<String, String> resultData;
   public boolean saveImages;
   public boolean debugMode;
   public boolean passportOcrEnabled;
   public boolean soundEnabled;
   public boolean hideBubbleOnManual;
   public boolean vibrationEnabled;
   /**
    * Size of the scan area in view pixels; setupBrackets centres the brackets in it and
    * cropToBrackets divides the image size by it to get the scale on each axis.
    */
   public int scanWidth;
   public boolean autoFocusEnabled;
   public boolean torchEnabled;
   public int scanHeight;
   public boolean closeOnTimeout;
   public boolean gifHintEnabled;
   public boolean licenceBarcodeEnabled;
   public float density;
   public boolean accessibilityEnabled;
   public boolean landscapeMode;
   public boolean bracketsEnabled;
   public String documentName;
   public Resources resources;
   public int previewWidth;
   public LinearLayout gifContainer;
   public int previewHeight;
   public Button gotItButton;
   public int pictureWidth;
   public ImageView gifImageView;
   public int pictureHeight;
   public GifDrawable gifDrawable;
   /**
    * The two countdowns. createManualTimer nulls both fields before building a new manual timer,
    * so after that call only the manual one exists; onPause drops the auto timer unless an overlay
    * or hint dialog is open.
    */
   public CountDownTimer manualTimer;
   public CountDownTimer autoCaptureTimer;
   public CaptureSettings configuration;
   public int retryLimit;
   public int documentSide;
   /**
    * 2 selects the passport layout; 1 selects the licence card in processCapturedImages and
    * onClickDocHint, while setupBrackets treats every value other than 2 as a card.
    */
   public int documentType;
   /**
    * Set in onCreate for the extra-large screen class; picks the larger default text sizes and the
    * fixed bracket stroke.
    */
   public boolean largeScreenMode;
   public FrameLayout cameraFrame;
   public boolean useTextRecognition;
   public int[] topLeftCorner;
   public int frameWidth;
   public int captureMode;
   public int[] topRightCorner;
   public int frameHeight;
   public PerspectiveCropperOverlay cropperOverlay;
   public int[] bottomLeftCorner;
   public boolean rotate180;
   public int[] bottomRightCorner;
   public boolean flashCaptured;
   public Handler uiHandler;
   public RectView rectView;
   public Rectangle screenRectangle;
   public CFABubbleView bubbleView;
   public ImageQuality quality;
   public boolean tapHintDisabled;
   public Point topLeftPoint;
   public LBracketView bracketView;
   public Point bottomLeftPoint;
   public CaptureCallback captureCallback;
   public Point topRightPoint;
   public CameraController.PictureListener pictureListener;
   public Point bottomRightPoint;
   public CameraController.PreviewListener previewListener;
   public int minImageWidth;
   public CameraController.FocusListener focusListener;
   public RelativeLayout overlayLayout;
   /**
    * Passed to Bitmap.compress as the JPEG quality in compressImage.
    */
   public int jpegQualityLevel;
   public QualityChecker.Listener qualityListener;
   public JSONObject uiConfig;
   /**
    * Used by compressImage as the target dpi: the output is scaled by cropOffset divided by the
    * measured dpi.
    */
   public int cropOffset;
   public TextView bracketMessageView;
   public HashMap<String, String> parsedBarcode;
   public TextView overlayLine1View;
   public int sampleInterval = 200;
   public double tolerance = 0.005;
   /**
    * While true, bubble and tap prompts stay hidden and a running manual timer cancels itself on
    * its next tick.
    */
   public boolean cropperActive = false;
   public boolean rotated90 = false;
   /**
    * True from onClickDocHint until hideOverlay; while set, onPause keeps the auto timer reference
    * so it can be restarted.
    */
   public boolean overlayShowing = false;
   public float centerX = 0.5F;
   public float centerY = 0.5F;
   public float coverage = 0.9F;
   public float cropLeft = 0.0F;
   public float cropTop = 0.0F;
   public float cropRight = 0.0F;
   public float cropBottom = 0.0F;
   public float cropWidth = 0.0F;
   public float cropHeight = 0.0F;
   public boolean captureStarted = false;
   public boolean manualMode = false;
   public boolean firstFrame = true;
   public int frameState = 0;
   /**
    * Millisecond values. A positive autoCaptureTimeout is required before the auto timer is
    * restarted, and each restart resets autoCaptureRemaining to autoCaptureDuration rather than
    * resuming.
    */
   public long autoCaptureTimeout = 15000L;
   public long autoCaptureRemaining = 15000L;
   /**
    * manualTimeout is the full manual countdown; manualTimerDuration is what the next
    * createManualTimer uses, taken from it or from manualRemaining (the last tick's remaining
    * time), so a paused countdown resumes where it stopped.
    */
   public long manualTimeout = 0L;
   public long manualTimerDuration = 0L;
   public long autoCaptureDuration = 15000L;
   /**
    * Set by onPause and by a manual timeout; a running manual timer cancels itself on its next
    * tick once this is true.
    */
   public boolean captureStopped = false;
   public long manualRemaining = 0L;
   public int retryCount = 0;
   public boolean captureDone = false;
   public boolean hintDialogShowing = false;
   public Bitmap previewBitmap = null;
   public byte[] frontImageBytes = null;
   public byte[] backImageBytes = null;
   public byte[] flashImageBytes = null;
   /**
    * JPEG bytes of the bracket crops of the main and flash images, filled by
    * processCapturedImages.
    */
   public byte[] frontCroppedBytes = null;
   public byte[] backCroppedBytes = null;
   /**
    * The lower-half strip last handed to the text recognizer; it stays here after detectText
    * returns.
    */
   public Bitmap croppedBitmap = null;
   /**
    * Crop width in pixels divided by the document width in inches; 0 until processCapturedImages
    * sets it.
    */
   public double frontDpi = 0.0;
   public double backDpi = 0.0;
   /**
    * Zero-based document type for the native flattening call (LICENSE 0, PASSPORT 1).
    */
   public static int documentKind;
   public ViewGroup overlayContainer;
   public Handler handler = new Handler();
   public AppServices.FinishHandler finishHandler;
   public AppServices.CropListener cropListener;
   public AppServices.ErrorListener errorListener;
   public AppServices.ScanListener scanListener;
   public ListenerRegistry.ResultListener resultListener;
   public Rectangle detectedRectangle;
   public ImageQuality imageQuality;
   public String lastResult = "";
   public HashMap<String, String> fieldMap;
   /**
    * Field map produced by decodeBarcode through parseDocumentData.
    */
   public HashMap<String, String> parsedDocument;
   public byte[] scanBytes;
   public byte[] reviewImageBytes;
   public int[] gradientColors;
   public int[] colorStops;
   public int[] edgeBuffer;
   public int[] pointBuffer;
   public int bracketOffset;
   public int targetSize;
   public int lastState;
   public int frameIndex;
   public int frameCount;
   public int maxRetries;
   public int displayDensity;
   public int x_offset;
   public int y_offset;
   public long defaultTimeoutMs;
   /**
    * Latest accelerometer reading (x, y, z) and the copies taken of it at capture time.
    */
   public float widthRatio;
   public float heightRatio;
   public float cropRatio;
   public float width_ratio;
   public float height_ratio;
   public float crop_ratio;
   public float padding;
   public float cornerRadius;
   public float shadowDepth;
   public float baseX;
   public float baseY;
   public float bracketScale;
   public boolean activeSplash;
   public boolean hintReviewMode;
   public boolean autoCaptureEnabled;
   public boolean autoCropEnabled;
   public boolean captureInProgress;
   public boolean captureLocked;
   public boolean cropInProgress;
   public boolean docHintShown;
   public boolean documentMode;
   public boolean flashFallback;
   public boolean flashOn;
   public boolean flashOnly;
   public boolean forceCrop;
   public boolean fullscreenEnabled;
   public boolean hintVisible;
   public boolean isDriverLicense;
   public boolean isHintShown;
   public boolean isOldApi;
   public boolean manualCaptureEnabled;
   public boolean paused;
   public boolean processing;
   public boolean processingFlag;
   public boolean scanAborted;
   public boolean scanningPaused;
   public boolean secondaryGuide;
   public boolean showCropper;
   public boolean showTitle;
   public boolean showTutorial;
   public boolean stopped;
   public boolean swapAlertActions;
   public boolean swapHandsUp;
   public boolean tapCaptureEnabled;
   
   static {
      System.loadLibrary("catfishAirSegmentor");
      System.loadLibrary("opencv_java3");
   }

   /**
    * Scales an image so its resolution drops from the measured dpi to the cropOffset value,
    * optionally rotates it first, and re-encodes it as JPEG at jpegQualityLevel. flash picks
    * backDpi, from the flash crop, instead of frontDpi.
    */
   public final byte[] compressImage(byte[] data, boolean skipRotation, boolean flash) {
      double targetDpi;
      double dpi;
      if (flash) {
         Log.v("CalDPIFlash", " " + this.backDpi);
         targetDpi = this.cropOffset;
         dpi = this.backDpi;
      } else {
         Log.v("CalDPI", " " + this.frontDpi);
         targetDpi = this.cropOffset;
         dpi = this.frontDpi;
      }

      // Worked example: cropOffset 300 and dpi 600 give requiredCompress 50, so a 2000 x 1200
      // bitmap becomes 1000 x 600. Both size formulas below reduce to multiplying by cropOffset /
      // dpi, so a dpi below cropOffset gives a negative value and enlarges the image.
      double requiredCompress = 100.0D - targetDpi / dpi * 100.0D;
      Log.v("requiredCompress", " " + requiredCompress);
      Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
      // When rotation is applied, rotated90 takes precedence over rotate180; with skipRotation the
      // decoded orientation is kept.
      if (!skipRotation) {
         if (this.rotated90) {
            bitmap = CaptureUtil.rotateBitmap(bitmap, 90);
         } else if (this.rotate180) {
            bitmap = CaptureUtil.rotateBitmap(bitmap, 180);
         }
      }

      int height = bitmap.getHeight();
      int width = bitmap.getWidth();
      Log.v("original Ht,Width", " " + height + " " + width);
      double originalHeight = height;
      int scaledHeight = (int) (originalHeight - originalHeight * requiredCompress / 100.0D);
      double originalWidth = width;
      int scaledWidth = (int) (originalWidth - requiredCompress * originalWidth / 100.0D);
      Log.v("compressed Ht,Width", " " + scaledHeight + " " + scaledWidth);
      // filter false scales without bilinear filtering.
      Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
      int jpegQuality = this.jpegQualityLevel;
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      scaled.compress(Bitmap.CompressFormat.JPEG, jpegQuality, stream);
      return stream.toByteArray();
   }

   /**
    * Runs Play Services text recognition on the lower half of the bitmap. When the recognizer's
    * dependencies are not ready it is released and nothing else happens, leaving croppedBitmap as
    * before. Results go to the TextBlockProcessor set below rather than being returned, and a new
    * recognizer is built and released on every call.
    */
   public final void detectText(Bitmap bitmap, boolean textMode) {
      TextRecognizer recognizer = new TextRecognizer.Builder(this.getApplicationContext()).build();
      if (!recognizer.isOperational()) {
         Log.v("CFABaseActivity", "Detector dependencies are not yet available.");
         recognizer.release();
         return;
      }
      recognizer.setProcessor(new TextBlockProcessor());
      // only the lower half of the card is recognized
      this.croppedBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - bitmap.getHeight() / 2,
            bitmap.getWidth(), bitmap.getHeight() / 2);
      // For an odd height such as 1001 the strip starts at row 501 and is 500 rows tall, so it
      // still ends at the last row.
      recognizer.receiveFrame(new Frame.Builder().setBitmap(this.croppedBitmap).build());
      recognizer.release();
   }

   /**
    * Decodes a barcode from the bitmap and stores the parsed fields in parsedDocument. On any
    * failure the exception is logged and parsedDocument keeps its earlier value.
    */
   public final void decodeBarcode(Bitmap bitmap) {
      // RGBLuminanceSource takes packed ARGB ints in row-major order, which getPixels fills using
      // the bitmap width as stride.
      int width = bitmap.getWidth();
      int[] pixels = new int[bitmap.getHeight() * width];
      bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
      RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
      // TRY_HARDER, every barcode format and PURE_BARCODE are all requested; PURE_BARCODE tells
      // ZXing the image holds only the barcode.
      EnumMap<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
      DecodeHintType tryHarder = DecodeHintType.TRY_HARDER;
      Boolean enabled = Boolean.TRUE;
      hints.put(tryHarder, enabled);
      hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.allOf(BarcodeFormat.class));
      hints.put(DecodeHintType.PURE_BARCODE, enabled);
      BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
      MultiFormatReader decoder = new MultiFormatReader();

      try {
         String text = decoder.decode(binaryBitmap, hints).getText();
         Log.v("zxing data ", " " + text);
         this.parsedDocument = this.parseDocumentData(text);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Turns decoded barcode text into a field map. Text starting with "%BC" is read by position and
    * separators, and that map is returned as soon as it is built. Anything else leaves result null
    * and falls through to a line parser for three-letter element codes, so the method always
    * returns a map.
    */
   public final HashMap<String, String> parseDocumentData(String data) {
      HashMap<String, String> result;
      if (!data.startsWith("%BC")) {
         result = null;
      } else {
         result = new HashMap<>();
         result.put("ZipCode", data.split("%0A")[1].substring(0, 6));
         // dates is the 12 characters after the first '='. Characters 4 to 12 are the birth date
         // as yyyyMMdd and are rewritten as MMddyyyy, so "270519850312" gives DOB "03121985"; a
         // parse failure leaves DOB empty.
         String dates = data.split("=")[1].substring(0, 12);
         Locale locale;
         DateFormat outputFormat = new SimpleDateFormat("MMddyyyy", locale = Locale.ENGLISH);
         DateFormat birthFormat = new SimpleDateFormat("yyyyMMdd", locale);
         String birthText = dates.substring(4, 12);
         String dob;
         try {
            dob = outputFormat.format(birthFormat.parse(birthText));
         } catch (ParseException e) {
            e.printStackTrace();
            dob = "";
         }
         result.put("DOB", dob);
         DateFormat expiryFormat = new SimpleDateFormat("yyMMdd", Locale.ENGLISH);
         // Expiry takes the first four date characters as yyMM and appends characters 2-4 of the
         // rewritten DOB, the birth day, to form yyMMdd: "2705" + "12" gives "270512", which is
         // then written out as MMddyyyy.
         String expiryText = dates.substring(0, 4) + dob.substring(2, 4);
         String expiry;
         try {
            expiry = outputFormat.format(expiryFormat.parse(expiryText));
         } catch (ParseException e) {
            e.printStackTrace();
            expiry = "";
         }
         result.put("ExpirationDate", expiry);
         // DocumentNumber is the text between the end of the literal "636028" and the first '='.
         result.put("DocumentNumber", data.substring(data.indexOf("636028") + 6, data.indexOf("=")));
         String firstPart = data.split("\\$")[1];
         result.put("FirstName", firstPart.split("\\^")[0]);
         // The name segment is whatever sits between "%BC" and the first '$'. With a '^' it is
         // read as city^last name, with commas dropped; without one it is treated as fixed width:
         // 13 characters of city, then the last name minus its final character.
         String namePart = data.split("\\$")[0].split("%BC")[1];
         String lastName;
         String city;
         if (namePart.contains("^")) {
            lastName = namePart.split("\\^")[1].replace(",", "");
            city = namePart.split("\\^")[0];
         } else {
            lastName = namePart.substring(13, namePart.length() - 1);
            city = namePart.substring(0, 13);
            String addressPart = data.split("\\$")[2];
            // When the third '$' segment contains those 13 characters, the city is widened to run
            // from there up to the first "BC" in that segment, trimmed.
            if (addressPart.contains(city)) {
               city = addressPart.substring(addressPart.indexOf(city), addressPart.indexOf("BC")).trim();
            }
         }
         result.put("LastName", lastName);
         result.put("City", city);
         result.put("State", "BC");
         // Address is the part after the first '^' of the first '$' segment when that segment has
         // a '^', otherwise of the third '$' segment.
         result.put("Address", (!firstPart.contains("^") ? data.split("\\$")[2] : firstPart).split("\\^")[1]);
         // Physical data follows a run of 21 spaces: character 0 is the sex code, 1-4 the height
         // in centimetres, 7-10 hair colour and 10-13 eye colour.
         String physical = data.split("                     ")[1];
         char sexCode = physical.charAt(0);
         String sex;
         // M and F map to the localized gender1 and gender2 strings; any other code is stored as
         // the raw character.
         if (sexCode == 'M') {
            sex = getString(R.string.gender1);
         } else if (sexCode != 'F') {
            sex = "" + sexCode;
         } else {
            sex = getString(R.string.gender2);
         }
         result.put("Sex", sex);
         result.put("Height", physical.substring(1, 4) + " cm");
         String hairColor = physical.substring(7, 10);
         if (!hairColor.isEmpty()) {
            result.put("HairColor", hairColor);
         }
         String eyeColor = physical.substring(10, 13);
         if (!eyeColor.isEmpty()) {
            result.put("EyeColor", eyeColor);
         }
         result.put("Endorsement", "NONE");
         result.put("RestrictionCode", "NONE");
         String name;
         // Name joins first and last name with a space and is set unless the result is blank.
         if (result.containsKey("FirstName")) {
            name = result.get("FirstName");
         } else {
            name = "";
         }
         if (result.containsKey("LastName")) {
            name = name + " " + result.get("LastName");
         }
         if (!name.trim().isEmpty()) {
            result.put("Name", name);
         }
      }
      if (result != null) {
         return result;
      }

      // keyMap maps each element code to an output field. Several codes share a field, for example
      // DAB and DCS both feed LastName, so when both appear the line read later wins.
      HashMap<String, String> fields = new HashMap<>();
      HashMap<String, String> keyMap = new HashMap<>();
      keyMap.put("DAB", "LastName");
      keyMap.put("DCS", "LastName");
      keyMap.put("DAC", "FirstName");
      keyMap.put("DCT", "FirstName");
      keyMap.put("DAD", "MiddleName");
      keyMap.put("DCG", "Country");
      keyMap.put("DBD", "IssuedDate");
      keyMap.put("DAY", "EyeColor");
      keyMap.put("DAG", "Address");
      keyMap.put("DBA", "ExpirationDate");
      keyMap.put("DAJ", "State");
      keyMap.put("DAO", "State");
      keyMap.put("DAP", "ZipCode");
      keyMap.put("DAK", "ZipCode");
      keyMap.put("DBB", "DOB");
      keyMap.put("DAQ", "DocumentNumber");
      keyMap.put("DBC", "Sex");
      keyMap.put("DAU", "Height");
      keyMap.put("DAW", "Weight");
      keyMap.put("DAI", "City");
      keyMap.put("DAN", "City");
      keyMap.put("DAA", "Name");
      keyMap.put("DLDAA", "Name");
      keyMap.put("DAR", "LicenceClass");
      keyMap.put("DCA", "LicenceClass");
      keyMap.put("DAZ", "HairColor");
      keyMap.put("DBH", "OrganDonor");
      keyMap.put("DDK", "OrganDonor");
      keyMap.put("DCD", "Endorsement");
      keyMap.put("DCB", "RestrictionCode");
      Log.v("from zxing", "before split " + data);
      // Lines are split on LF or CRLF; each is trimmed and then cut at any remaining CR, so a line
      // holding several CR-separated elements keeps only its first.
      String[] lines = data.split("\\r?\\n");
      getString(R.string.gender1);
      getString(R.string.gender2);

      for (int index = 0; index < lines.length; ++index) {
         String line = lines[index].trim();
         if (line.contains("\r")) {
            line = line.split("\\r")[0];
         }

         // A header line containing "ANSI" is reduced to its last "DL"-separated piece, so "ANSI
         // hdrDLDAQ12345" becomes "DAQ12345" and the element joined to the header is still read.
         if (line.contains("ANSI")) {
            line = line.substring(line.indexOf("DL"));
            String[] parts = line.split("DL");
            if (parts.length > 1) {
               line = parts[parts.length - 1];
            }
         }

         // Lines of three characters or fewer are skipped. Otherwise the first three characters
         // are the code and the rest is the value; unknown codes, and values equal to "None" in
         // any case, are ignored.
         if (line.length() > 3) {
            String code = line.substring(0, 3);
            String value = line.substring(3);
            if (keyMap.containsKey(code) && !value.equalsIgnoreCase("None")) {
               // Name values are comma lists last,first[,middle]: "DOE,JOHN,Q" gives LastName DOE,
               // FirstName JOHN, MiddleName Q and Name "JOHN Q DOE". A value without a comma is
               // stored only as Name.
               if (keyMap.get(code).equalsIgnoreCase("Name")) {
                  String[] names = value.split(",");
                  if (names.length > 1) {
                     fields.put("LastName", names[0]);
                     fields.put("FirstName", names[1]);
                     if (names.length > 2) {
                        fields.put("MiddleName", names[2]);
                        fields.put("Name", names[1] + " " + names[2] + " " + names[0]);
                     } else {
                        fields.put("MiddleName", "");
                        fields.put("Name", names[1] + " " + names[0]);
                     }
                  } else {
                     fields.put("Name", value);
                  }
               } else if (!keyMap.get(code).contains("Date") && !keyMap.get(code).contains("DOB")) {
                  // Sex accepts M/F in any case or 1/2, mapped to gender1 and gender2; any other
                  // value falls through to the plain put below and is stored unchanged.
                  if (keyMap.get(code).equalsIgnoreCase("Sex")) {
                     if (value.equalsIgnoreCase("M")) {
                        fields.put(keyMap.get(code), getString(R.string.gender1));
                        continue;
                     }
                     if (value.equalsIgnoreCase("F")) {
                        fields.put(keyMap.get(code), getString(R.string.gender2));
                        continue;
                     }
                     if (value.equals("1")) {
                        fields.put(keyMap.get(code), getString(R.string.gender1));
                        continue;
                     }
                     if (value.equals("2")) {
                        fields.put(keyMap.get(code), getString(R.string.gender2));
                        continue;
                     }
                  } else if (!keyMap.get(code).equalsIgnoreCase("EyeColor")
                        && !keyMap.get(code).equalsIgnoreCase("HairColor")) {
                     // Eye and hair colour skip this block and reach the final put unchanged;
                     // every other non-date field except Height is stored here, with ZipCode
                     // normalized first.
                     if (!keyMap.get(code).equalsIgnoreCase("Height")) {
                        if (keyMap.get(code).equalsIgnoreCase("ZipCode")) {
                           // A ZIP longer than five characters with no hyphen is split after five:
                           // "123456789" becomes "12345-6789", while "123450000" is reduced to
                           // "12345".
                           if (value.length() > 5 && !value.contains("-")) {
                              String zip = value.substring(0, 5);
                              String extension = value.substring(5);
                              if (!extension.trim().equals("0000")) {
                                 value = zip + "-" + extension;
                              } else {
                                 value = zip;
                              }
                           }
                        } else {
                           keyMap.get(code).equalsIgnoreCase("OrganDonor");
                        }
                        fields.put(keyMap.get(code), value);
                        continue;
                     }
                     // heights given in inches are shown as feet'inches"
                     if (value.contains("in")) {
                        // For example, "70 in" gives 70 / 12 = 5 feet and 70 % 12 = 10 inches,
                        // shown as 5'10". Lower-case and upper-case units are handled by separate
                        // branches.
                        int inches = Integer.parseInt(value.substring(0, value.indexOf("in")).trim());
                        value = new StringBuilder().append(inches / 12).append("'").append(inches % 12).append("\"").toString();
                     } else if (!value.contains("IN")) {
                        // Metric heights keep only the number before the unit, so "175 cm" becomes
                        // "175"; a value with no recognized unit is stored unchanged.
                        if (value.contains("cm")) {
                           value = value.substring(0, value.indexOf("cm")).trim();
                        } else if (value.contains("CM")) {
                           value = value.substring(0, value.indexOf("CM")).trim();
                        }
                     } else {
                        int inches = Integer.parseInt(value.substring(0, value.indexOf("IN")).trim());
                        value = new StringBuilder().append(inches / 12).append("'").append(inches % 12).append("\"").toString();
                     }
                  }
                  fields.put(keyMap.get(code), value);
               } else {
                  try {
                     // The date layout is picked from the first four characters: above 1300 they
                     // are read as a year and the value as yyyyMMdd, otherwise as MMddyyyy.
                     // "19850312" and "03121985" both come out as "Mar 12, 1985". A value that
                     // fails to parse, including one with a non-numeric prefix, is logged and the
                     // field is left out.
                     Date date = ((Integer.parseInt(value.substring(0, 4)) > 1300 ? "Other" : "ISO").equals("ISO")
                           ? new SimpleDateFormat("MMddyyyy", Locale.ENGLISH)
                           : new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)).parse(value);
                     String formatted = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(date);
                     fields.put(keyMap.get(code), formatted);
                  } catch (Exception e) {
                     Log.v("Error Parsing Date from 2D data " + value, e.getMessage());
                  }
               }
            }
         }
      }

      // When no element supplied Name, it is assembled from first, middle and last name separated
      // by spaces, and set only if the result is not blank.
      if (!fields.containsKey("Name")) {
         String name;
         if (fields.containsKey("FirstName")) {
            name = fields.get("FirstName");
         } else {
            name = "";
         }
         if (fields.containsKey("MiddleName")) {
            name = name + " " + fields.get("MiddleName");
         }
         if (fields.containsKey("LastName")) {
            name = name + " " + fields.get("LastName");
         }
         if (!name.trim().isEmpty()) {
            fields.put("Name", name);
         }
      }

      // If no element matched, the map holds just RawBarcodeString with the full input, without
      // the Endorsement and RestrictionCode defaults added below.
      if (fields.size() == 0) {
         fields.put("RawBarcodeString", data);
         return fields;
      }
      if (!fields.containsKey("Endorsement")) {
         fields.put("Endorsement", "NONE");
      }
      if (!fields.containsKey("RestrictionCode")) {
         fields.put("RestrictionCode", "NONE");
      }
      return fields;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The low four bits of screenLayout are the screen-size class, and 4 is the extra-large
      // class.
      int screenSize = (this.resources = this.getResources()).getConfiguration().screenLayout & 0xf;
      boolean enabled = true;
      this.largeScreenMode = screenSize == 4;
      CaptureSettings settings = new CaptureSettings();
      this.configuration = settings;
      Log.i("tag", "msg 0" + CaptureModes.nameOf(3));
      Log.i("tag", "msg 00000" + CaptureModes.nameOf(1));
      // The capture profile is chosen from entry 2 of CaptureSettings.ModeMapping.ordinals; any
      // value outside 1-3 falls back to the third profile, the same as 3.
      switch (CaptureSettings.ModeMapping.ordinals[2]) {
      case 1:
         Log.i("tag", "msg 1" + CaptureModes.nameOf(3));
         settings.selectedProfile = settings.firstProfile;
         break;
      case 2:
         Log.i("tag", "msg 2" + CaptureModes.nameOf(3));
         settings.selectedProfile = settings.secondProfile;
         break;
      case 3:
         Log.i("tag", "msg 3" + CaptureModes.nameOf(3));
         settings.selectedProfile = settings.thirdProfile;
         break;
      default:
         Log.i("tag", "msg 4" + CaptureModes.nameOf(3));
         settings.selectedProfile = settings.thirdProfile;
         break;
      }

      try {
         // accessibilityEnabled is true only when the secure setting "accessibility_enabled" reads
         // exactly 1; a missing setting leaves it false.
         this.accessibilityEnabled = Settings.Secure.getInt(this.getApplicationContext().getContentResolver(),
               "accessibility_enabled") != 1 ? false : enabled;
         Log.v("CFABaseActivity", "accessibilityEnabled = " + this.accessibilityEnabled);
      } catch (Settings.SettingNotFoundException e) {
         this.accessibilityEnabled = false;
      }
   }

   /**
    * Closes the dialog layout and resumes capture. Unlike hideOverlay, the manual timer is rebuilt
    * only if one already exists, and it resumes from manualRemaining. An auto timer, when present
    * with a positive timeout, restarts from its full duration after the manual timer is cancelled.
    * The same bubble or tap-to-capture rules as hideOverlay then decide which prompt reappears.
    */
   public static void onDialogDismissed(IdCaptureActivity activity) {
      activity.hintDialogShowing = false;
      activity.findViewById(R.id.dialogLayout).setVisibility(View.GONE);
      if (activity.statusViewEnabled) {
         activity.captureStatusView.setVisibility(View.VISIBLE);
      }
      View view;
      if (!activity.manualMode) {
         CountDownTimer timer;
         if (activity.autoCaptureTimer != null && activity.autoCaptureTimeout > 0L) {
            activity.autoCaptureRemaining = activity.autoCaptureDuration;
            CountDownTimer manualTimer = activity.manualTimer;
            if (manualTimer != null) {
               manualTimer.cancel();
            }
            activity.runOnUiThread(new CountdownStarter(activity));
            timer = activity.autoCaptureTimer;
            timer.start();
         } else if (activity.manualTimer != null) {
            activity.manualTimerDuration = activity.manualRemaining;
            activity.createManualTimer();
            timer = activity.manualTimer;
            timer.start();
         }
         if (!activity.bubbleEnabled || activity.cropperActive) {
            return;
         }
         activity.bubbleView.setVisibility(View.VISIBLE);
         view = activity.bubbleTextView;
      } else if (!activity.bubbleEnabled || activity.captureMode != 2 && activity.hideBubbleOnManual
            || activity.cropperActive) {
         if (activity.cropperActive || activity.tapHintDisabled) {
            return;
         }
         view = activity.tapToCaptureView;
      } else {
         activity.bubbleView.setVisibility(View.VISIBLE);
         view = activity.bubbleTextView;
      }
      view.setVisibility(View.VISIBLE);
   }

   /**
    * Computes the four bracket corners in scan-view pixels, configures LBracketView from the
    * optional "brackets" JSON object, and sizes and places the status text above the brackets.
    * scanWidth, scanHeight, density and the text views must be set first.
    */
   public final void setupBrackets() {
      double aspectRatio;
      // Width-to-height ratio: 1.421 for passport type 2 and 1.586 for every other type.
      if (documentType == 2) {
         aspectRatio = 1.421;
      } else {
         aspectRatio = 1.586;
      }
      int left;
      int top;
      // Rotated layout: the bracket spans 98% of the scan width and is centred both ways, so
      // scanWidth 1000 gives a bracket of 980 x about 617.9 at left 10.
      if (rotated90) {
         double width = scanWidth;
         double bracketW = 0.98 * width;
         bracketWidth = bracketW;
         double bracketH = bracketHeight = bracketW / aspectRatio;
         left = (int) ((width - bracketW) / 2.0);
         top = (int) ((scanHeight - bracketH) / 2.0);
      } else {
         // Unrotated layout: a 40 dp margin is taken off both sizes and the bracket height is
         // 87.5% of what remains. With density 2 and a 1920 x 1080 scan area the margin is 80 and
         // the bracket is 875 high and 1.586 x 875 = 1387.75 wide. Left is (1840 - 1387.75) / 2 =
         // 226 and top is 62.5 + 80 = 142 after truncation; the margin is added to top but not to
         // left.
         float margin = density * 40.0F;
         float availableWidth = scanWidth - margin;
         float availableHeight = scanHeight - margin;
         Log.v("WidthBrackets", "width :" + availableWidth + "height :" + availableHeight);
         double height = availableHeight;
         double bracketH = 0.875 * height;
         bracketHeight = bracketH;
         left = (int) ((availableWidth - (bracketWidth = aspectRatio * bracketH)) / 2.0);
         top = (int) ((height - bracketH) / 2.0 + margin);
      }
      this.topLeftPoint = new Point(left, top);
      double leftPos = left;
      // Right and bottom edges add the unrounded bracket size to the truncated left and top, then
      // truncate again.
      this.topRightPoint = new Point((int) (bracketWidth + leftPos), top);
      double topPos = top;
      this.bottomLeftPoint = new Point(left, (int) (bracketHeight + topPos));
      this.bottomRightPoint = new Point((int) (leftPos + bracketWidth), (int) (topPos + bracketHeight));
      float scale = density;
      int insetX = (int) (60.0F * scale);
      int insetY = (int) (scale * 90.0F);
      new Point(this.topLeftPoint.x + insetX, this.topLeftPoint.y + insetY);
      new Point(this.topRightPoint.x - insetX, this.topRightPoint.y + insetY);
      new Point(this.bottomLeftPoint.x + insetX, this.bottomLeftPoint.y - insetX);
      new Point(this.bottomRightPoint.x - insetX, this.bottomRightPoint.y - insetX);
      JSONObject bracketConfig = null;
      try {
         if (uiConfig.has("brackets")) {
            bracketConfig = uiConfig.getJSONObject("brackets");
         }
      } catch (Exception e) {
         // missing bracket settings fall back to the view defaults
      }
      LBracketView view = (LBracketView) findViewById(R.id.lBracketView);
      this.bracketView = view;
      if (bracketsEnabled) {
         Point topLeft = this.topLeftPoint;
         Point bottomLeft = this.bottomLeftPoint;
         Point topRight = this.topRightPoint;
         float viewScale = density;
         view.topLeft = topLeft;
         view.bottomRight = bottomLeft;
         view.topRight = topRight;
         view.inset = viewScale;
         view.bracketPaint = new Paint();
         view.maskPaint = new Paint();
         if (bracketConfig != null) {
            // Each configured colour is first passed to Color.parseColor, so an unparseable string
            // throws, is logged, and leaves the view's current colour string in place.
            if (bracketConfig.has("success_color")) {
               try {
                  Color.parseColor(bracketConfig.getString("success_color"));
                  view.accentColor = bracketConfig.getString("success_color");
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
            if (bracketConfig.has("failure_color")) {
               try {
                  Color.parseColor(bracketConfig.getString("failure_color"));
                  view.defaultColor = bracketConfig.getString("failure_color");
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
            if (bracketConfig.has("dash")) {
               try {
                  view.dashLength = (float) bracketConfig.getDouble("dash");
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
            if (bracketConfig.has("gap")) {
               try {
                  view.gapLength = (float) bracketConfig.getDouble("gap");
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
            if (bracketConfig.has("background_color")) {
               try {
                  Color.parseColor(bracketConfig.getString("background_color"));
                  view.dimColor = bracketConfig.getString("background_color");
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
         // The mask paint is tinted with dimColor using SRC_IN, which keeps the alpha of what is
         // drawn and replaces its colour.
         view.maskPaint.setColorFilter(
               new PorterDuffColorFilter(Color.parseColor(view.dimColor), PorterDuff.Mode.SRC_IN));
         // The stroke is a fixed 6 px on extra-large screens and 2 dp elsewhere; the dash pattern
         // uses the configured or default dash and gap lengths.
         view.bracketPaint.setStrokeWidth((view.getResources().getConfiguration().screenLayout & 0xf) == 4 ? 6
               : (int) (viewScale * 2.0F));
         view.bracketPaint.setStyle(Paint.Style.STROKE);
         view.bracketPaint.setPathEffect(new DashPathEffect(new float[]{view.dashLength, view.gapLength}, 0.0F));
         view.bracketPaint.setColor(Color.parseColor(view.defaultColor));
         // The outer rectangle runs from the top-left corner to topRight.x and bottomLeft.y,
         // covering the whole bracket box.
         view.outerRect = new RectF(topLeft.x, topLeft.y, topRight.x, bottomLeft.y);
         view.invalidate();
         if (documentType == 2) {
            // passports get a shaded photo area inside the frame
            LBracketView brackets = this.bracketView;
            double width = bracketWidth;
            double height = bracketHeight;
            brackets.shadowPaint = new Paint();
            brackets.highlightPaint = new Paint();
            brackets.shadowPaint.setStyle(Paint.Style.FILL);
            brackets.shadowPaint.setColor(Color.parseColor("#50000000"));
            brackets.highlightPaint.setStyle(Paint.Style.STROKE);
            brackets.highlightPaint.setStrokeWidth(brackets.inset * 2.0F);
            brackets.highlightPaint.setColor(Color.parseColor(brackets.defaultColor));
            Point corner = brackets.topLeft;
            float cornerX = corner.x;
            float viewDensity = brackets.inset;
            // The photo box starts 25 dp right of and 50 dp below the bracket's top-left corner
            // and covers 25% of the bracket width and 55% of its height. With the 1387.75 x 875
            // example at density 2 it runs from (276, 242) to about (622.9, 723.3).
            float photoLeft = 25.0F * viewDensity + cornerX;
            float photoTop = viewDensity * 50.0F + corner.y;
            brackets.innerRect = new RectF(photoLeft, photoTop, (float) (width * 0.25 + photoLeft),
                  (float) (height * 0.55 + photoTop));
            brackets.invalidate();
         }
      }
      captureStatusView.setVisibility(View.VISIBLE);
      // The status view is half the bracket width and a tenth of its height. In the same example
      // it is 693 wide and placed at x = (1840 - 693) / 2 = 573.5, and its top sits its own height
      // plus 0.9 dp above the bracket: 142 - 1.8 - 87.5 = 52.7.
      captureStatusView.getLayoutParams().width = (int) (bracketWidth / 2.0);
      captureStatusView.getLayoutParams().height = (int) (bracketHeight / 10.0);
      if (rotated90) {
         captureStatusView.setX((scanWidth - (int) (bracketWidth / 2.0)) / 2);
      } else {
         float margin = density * 40.0F;
         captureStatusView.setX((scanWidth - margin - (int) (bracketWidth / 2.0)) / 2.0F);
      }
      float spacing = (float) (density * 0.9);
      captureStatusView.setY((float) (this.topLeftPoint.y - spacing - bracketHeight / 10.0));
      tapToCaptureView.post(new a1_2(this, 3));
      holdUntilFlashView.post(new j_2(this, 4));
   }

   /**
    * Dismisses the document hint overlay and resumes capture. In auto mode, an existing auto timer
    * with a positive timeout restarts from its full duration after the manual timer is cancelled.
    * Otherwise, if manualTimeout is positive, a manual timer is built and started: from the full
    * timeout when none existed yet, or from manualRemaining when one did.
    */
   public final void hideOverlay() {
      if (statusViewEnabled) {
         captureStatusView.setVisibility(View.VISIBLE);
      }
      View view;
      if (!manualMode) {
         CountDownTimer timer;
         if (this.autoCaptureTimer != null && autoCaptureTimeout > 0L) {
            autoCaptureRemaining = autoCaptureDuration;
            CountDownTimer manual = this.manualTimer;
            if (manual != null) {
               manual.cancel();
            }
            runOnUiThread(new CountdownStarter(this));
            timer = this.autoCaptureTimer;
            timer.start();
         } else {
            long timeout = this.manualTimeout;
            if (timeout > 0L) {
               if (this.manualTimer == null) {
                  manualTimerDuration = timeout;
               } else {
                  manualTimerDuration = manualRemaining;
               }
               createManualTimer();
               timer = this.manualTimer;
               timer.start();
            }
         }
         if (bubbleEnabled && !cropperActive) {
            bubbleView.setVisibility(View.VISIBLE);
            view = bubbleTextView;
            view.setVisibility(View.VISIBLE);
         }
      } else if (!bubbleEnabled || captureMode != 2 && hideBubbleOnManual || cropperActive) {
         if (!cropperActive && !tapHintDisabled) {
            view = tapToCaptureView;
            view.setVisibility(View.VISIBLE);
         }
      } else {
         bubbleView.setVisibility(View.VISIBLE);
         view = bubbleTextView;
         view.setVisibility(View.VISIBLE);
      }
      overlayShowing = false;
      // runOnUiThread runs the hide directly when already on the UI thread and queues it
      // otherwise.
      runOnUiThread(new Runnable() {
         @Override
         public final void run() {
            IdCaptureActivity.this.overlayLayout.setVisibility(View.GONE);
         }
      });
   }

   public final void hideBubble() {
      bubbleView.setVisibility(View.INVISIBLE);
      bubbleTextView.setVisibility(View.GONE);
   }

   /**
    * Posting through uiHandler lets a worker thread call this; the visibility change runs on that
    * handler's looper.
    */
   public final void hideRectView() {
      uiHandler.post(new Runnable() {
         @Override
         public final void run() {
            IdCaptureActivity.this.rectView.setVisibility(View.GONE);
         }
      });
   }

   /**
    * Restores the brackets' default colour when the bracket view exists and, if asked, hides the
    * bracket message text.
    */
   public final void resetBrackets(boolean hideMessage) {
      LBracketView brackets = this.bracketView;
      if (brackets != null) {
         brackets.applyDefaultColor();
      }
      if (hideMessage) {
         bracketMessageView.setVisibility(View.GONE);
      }
   }

   /**
    * Needs gifDrawable loaded by loadGif first.
    */
   public final void showLoader() {
      gifContainer.setVisibility(View.VISIBLE);
      gifImageView.setVisibility(View.VISIBLE);
      gifDrawable.start();
   }

   /**
    * Reads gif_image.image_name from the config and opens that asset as the loader animation; a
    * blank name changes nothing, and a missing key or asset is logged.
    */
   public final void loadGif(JSONObject config) {
      try {
         String imageName = config.getJSONObject("gif_image").getString("image_name");
         if (!imageName.trim().isEmpty()) {
            GifDrawable drawable = gifDrawable = new GifDrawable(resources.getAssets().open(imageName));
            gifImageView.setImageDrawable(drawable);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Styles the loader text from the "text_loader" object; if that object is missing the outer
    * catch logs it and nothing changes. Each setting falls back on its own: size to 24 or 16 dp,
    * font to CaptureUtil.loadFont, colour to whatever the view already has.
    */
   public final void styleLoaderText(JSONObject config) {
      try {
         JSONObject loaderConfig = config.getJSONObject("text_loader");
         boolean large = this.largeScreenMode;
         int textSize = large ? 24 : 16;
         try {
            // textSizeLarge is read only on extra-large screens; textSizeNormal applies otherwise,
            // including extra-large screens without textSizeLarge. Unit 1 passed to setTextSize is
            // TypedValue.COMPLEX_UNIT_DIP.
            if (large && loaderConfig.has("textSizeLarge")) {
               textSize = loaderConfig.getInt("textSizeLarge");
            } else if (loaderConfig.has("textSizeNormal")) {
               textSize = loaderConfig.getInt("textSizeNormal");
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
         loaderTextView.setTextSize(1, textSize);
         Typeface typeface = null;
         if (loaderConfig.has("textFont")) {
            try {
               typeface = Typeface.createFromAsset(getAssets(), loaderConfig.getString("textFont"));
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
         Typeface font = typeface == null ? CaptureUtil.loadFont(getApplicationContext()) : typeface;
         loaderTextView.setTypeface(font);
         if (loaderConfig.has("textColor")) {
            try {
               int color = Color.parseColor(loaderConfig.getString("textColor"));
               loaderTextView.setTextColor(color);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Applies per-control styles for the keys "hold_untill_flash", "tap_to_capture" and
    * "cancel_button"; each key is optional, and an error in one leaves the others unaffected.
    */
   public final void styleButtons(JSONObject config) {
      if (config.has("hold_untill_flash")) {
         try {
            styleHoldUntilFlash(config.getJSONObject("hold_untill_flash"));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      if (config.has("tap_to_capture")) {
         try {
            styleTapToCapture(config.getJSONObject("tap_to_capture"));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      if (config.has("cancel_button")) {
         try {
            styleCancelButton(config.getJSONObject("cancel_button"));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Styles the title view. Its background must be a GradientDrawable because it is cast to one to
    * recolour it. The background is always set, to white unless a parseable background_color is
    * given; text size defaults to 38 or 36 dp.
    */
   public final void styleTitle(JSONObject config) {
      int backgroundColor = Color.parseColor("#ffffff");
      TextView view = (TextView) findViewById(R.id.titleView);
      GradientDrawable background = (GradientDrawable) view.getBackground();
      boolean large = this.largeScreenMode;
      int textSize = large ? 38 : 36;
      try {
         if (large && config.has("textSizeLarge")) {
            textSize = config.getInt("textSizeLarge");
         } else if (config.has("textSizeNormal")) {
            textSize = config.getInt("textSizeNormal");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      view.setTextSize(1, textSize);
      Typeface typeface = null;
      if (config.has("textFont")) {
         try {
            typeface = Typeface.createFromAsset(getAssets(), config.getString("textFont"));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      view.setTypeface(typeface == null ? CaptureUtil.loadFont(getApplicationContext()) : typeface);
      if (config.has("textColor")) {
         try {
            view.setTextColor(Color.parseColor(config.getString("textColor")));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      try {
         if (config.has("background_color")) {
            backgroundColor = Color.parseColor(config.getString("background_color"));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      background.setColor(backgroundColor);
   }

   /**
    * Keeps the screen on and sets the window fullscreen flag; onWindowFocusChanged reapplies the
    * same UI visibility flags.
    */
   public final void enterFullScreen() {
      // immersive sticky, fullscreen, hidden navigation
      getWindow().getDecorView().setSystemUiVisibility(5894);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
   }

   /**
    * Click handler for the capture hint layout shown by onManualTimerFinished: it hides that
    * layout, re-enables the hint button disabled there, and switches to manual capture.
    */
   public void disableCaptureHint(View view) {
      findViewById(R.id.capture_hint_layout).setVisibility(View.GONE);
      hintDialogShowing = false;
      findViewById(R.id.btnHint).setEnabled(true);
      if (statusViewEnabled) {
         captureStatusView.setVisibility(View.VISIBLE);
      }
      switchToManualCapture();
   }

   /**
    * Click handler that forwards to hideOverlay.
    */
   public void disableOverlay(View view) {
      hideOverlay();
   }

   /**
    * The cancel button text defaults to 24 or 16 dp in a bold typeface (style 1 is Typeface.BOLD);
    * a configured size, font or colour overrides each default independently.
    */
   public final void styleCancelButton(JSONObject config) {
      boolean large = this.largeScreenMode;
      int textSize = large ? 24 : 16;
      try {
         if (large && config.has("textSizeLarge")) {
            textSize = config.getInt("textSizeLarge");
         } else if (config.has("textSizeNormal")) {
            textSize = config.getInt("textSizeNormal");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      cancelButton.setTextSize(1, textSize);
      Typeface typeface = null;
      if (config.has("textFont")) {
         try {
            typeface = Typeface.createFromAsset(getAssets(), config.getString("textFont"));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      Typeface font = typeface == null ? CaptureUtil.loadFont(getApplicationContext()) : typeface;
      cancelButton.setTypeface(font, 1);
      if (config.has("textColor")) {
         try {
            int color = Color.parseColor(config.getString("textColor"));
            cancelButton.setTextColor(color);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Same pattern as styleCancelButton for the tap-to-capture text, with defaults of 32 or 28 dp.
    */
   public final void styleTapToCapture(JSONObject config) {
      boolean large = this.largeScreenMode;
      int textSize = large ? 32 : 28;
      try {
         if (large && config.has("textSizeLarge")) {
            textSize = config.getInt("textSizeLarge");
         } else if (config.has("textSizeNormal")) {
            textSize = config.getInt("textSizeNormal");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      tapToCaptureView.setTextSize(1, textSize);
      Typeface typeface = null;
      if (config.has("textFont")) {
         try {
            typeface = Typeface.createFromAsset(getAssets(), config.getString("textFont"));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      Typeface font = typeface == null ? CaptureUtil.loadFont(getApplicationContext()) : typeface;
      tapToCaptureView.setTypeface(font, 1);
      if (config.has("textColor")) {
         try {
            int color = Color.parseColor(config.getString("textColor"));
            tapToCaptureView.setTextColor(color);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Same pattern for the hold-until-flash text, with defaults of 32 or 28 dp.
    */
   public final void styleHoldUntilFlash(JSONObject config) {
      boolean large = this.largeScreenMode;
      int textSize = large ? 32 : 28;
      try {
         if (large && config.has("textSizeLarge")) {
            textSize = config.getInt("textSizeLarge");
         } else if (config.has("textSizeNormal")) {
            textSize = config.getInt("textSizeNormal");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      holdUntilFlashView.setTextSize(1, textSize);
      Typeface typeface = null;
      if (config.has("textFont")) {
         try {
            typeface = Typeface.createFromAsset(getAssets(), config.getString("textFont"));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      Typeface font = typeface == null ? CaptureUtil.loadFont(getApplicationContext()) : typeface;
      holdUntilFlashView.setTypeface(font, 1);
      if (config.has("textColor")) {
         try {
            int color = Color.parseColor(config.getString("textColor"));
            holdUntilFlashView.setTextColor(color);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Click handler that opens the document hint overlay. It hides the bubble and tap prompt,
    * cancels both timers without discarding them so hideOverlay can restart them, and fills either
    * the GIF layout or up to three text lines.
    */
   public void onClickDocHint(View view) {
      overlayShowing = true;
      bubbleView.setVisibility(View.INVISIBLE);
      bubbleTextView.setVisibility(View.GONE);
      tapToCaptureView.setVisibility(View.GONE);
      captureStatusView.setVisibility(View.VISIBLE);
      CountDownTimer autoTimer = this.autoCaptureTimer;
      if (autoTimer != null) {
         autoTimer.cancel();
      }
      CountDownTimer manual = this.manualTimer;
      if (manual != null) {
         manual.cancel();
      }
      findViewById(R.id.toastUIView).setVisibility(View.VISIBLE);
      if (gifHintEnabled) {
         findViewById(R.id.overlayBackground).setVisibility(View.GONE);
         findViewById(R.id.gifLayout).setVisibility(View.VISIBLE);
      } else {
         findViewById(R.id.gifLayout).setVisibility(View.GONE);
         overlayLine1View.setVisibility(View.VISIBLE);
         overlayLine2View.setVisibility(View.VISIBLE);
         overlayLine3View.setVisibility(View.VISIBLE);
         if (cropperActive) {
            overlayLine1View.setText(resources.getString(R.string.cropper_overlay_text_line));
            overlayLine2View.setText("");
            overlayLine3View.setText("");
         } else {
            if (!bubbleEnabled || captureMode != 2 && manualMode && hideBubbleOnManual) {
               overlayLine2View.setVisibility(View.GONE);
            }
            gotItButton.setText(resources.getString(R.string.doc_overlay_gotit_button));
            // Flash wording is used only when the device reports a camera flash and flashEnabled
            // is set. Passports (type 2) get the landscape lines, licences (type 1) pick front or
            // back lines from documentSide, and other types keep the lines' current text.
            if (getPackageManager().hasSystemFeature("android.hardware.camera.flash") && flashEnabled) {
               int type = this.documentType;
               if (type == 2) {
                  overlayLine1View.setText(resources.getString(R.string.first_overlay_passport_landscape_flash_text_line1));
                  overlayLine2View.setText(resources.getString(R.string.first_overlay_passport_landscape_flash_text_line2));
                  overlayLine3View.setText(resources.getString(R.string.first_overlay_passport_landscape_flash_text_line3));
               } else if (type == 1) {
                  if (d_2.l(documentSide).equalsIgnoreCase("front")) {
                     overlayLine1View.setText(resources.getString(R.string.first_overlay_licence_flash_front_text_line1));
                     overlayLine2View.setText(resources.getString(R.string.first_overlay_licence_flash_front_text_line2));
                     overlayLine3View.setText(resources.getString(R.string.first_overlay_licence_flash_front_text_line3));
                  } else {
                     overlayLine1View.setText(resources.getString(R.string.first_overlay_licence_flash_back_text_line1));
                     overlayLine2View.setText(resources.getString(R.string.first_overlay_licence_flash_back_text_line2));
                     overlayLine3View.setText(resources.getString(R.string.first_overlay_licence_flash_back_text_line3));
                  }
               }
            } else {
               int type = this.documentType;
               if (type == 2) {
                  overlayLine1View.setText(resources.getString(R.string.first_overlay_passport_landscape_text_line1));
                  overlayLine2View.setText(resources.getString(R.string.first_overlay_passport_landscape_text_line2));
                  overlayLine3View.setText(resources.getString(R.string.first_overlay_passport_landscape_text_line3));
               } else if (type == 1) {
                  if (d_2.l(documentSide).equalsIgnoreCase("front")) {
                     overlayLine1View.setText(resources.getString(R.string.first_overlay_licence_front_text_line1));
                     overlayLine2View.setText(resources.getString(R.string.first_overlay_licence_front_text_line2));
                     overlayLine3View.setText(resources.getString(R.string.first_overlay_licence_front_text_line3));
                  } else {
                     overlayLine1View.setText(resources.getString(R.string.first_overlay_licence_back_text_line1));
                     overlayLine2View.setText(resources.getString(R.string.first_overlay_licence_back_text_line2));
                     overlayLine3View.setText(resources.getString(R.string.first_overlay_licence_back_text_line3));
                  }
               }
            }
         }
         // Any line left empty is hidden so it takes no space.
         if (overlayLine1View.getText().toString().isEmpty()) {
            overlayLine1View.setVisibility(View.GONE);
         }
         if (overlayLine2View.getText().toString().isEmpty()) {
            overlayLine2View.setVisibility(View.GONE);
         }
         if (overlayLine3View.getText().toString().isEmpty()) {
            overlayLine3View.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Stops capture: captureStopped makes a running manual timer cancel itself on its next tick,
    * and frameState becomes -1. Both timers are cancelled, but the auto timer reference is kept
    * while the doc overlay or hint dialog is up, so dismissing them can start it again; the manual
    * timer reference is always kept.
    */
   @Override
   public void onPause() {
      captureStopped = true;
      frameState = -1;
      CountDownTimer autoTimer = this.autoCaptureTimer;
      if (autoTimer != null) {
         autoTimer.cancel();
         if (!overlayShowing && !hintDialogShowing) {
            this.autoCaptureTimer = null;
         }
      }
      CountDownTimer manual = this.manualTimer;
      if (manual != null) {
         manual.cancel();
      }
      super.onPause();
   }

   @Override
   public final void onStop() {
      super.onStop();
   }

   /**
    * Reapplies the immersive flags on every focus change, including focus loss.
    */
   @Override
   public final void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      getWindow().getDecorView().setSystemUiVisibility(5894);
   }

   /**
    * Reverse of showLoader; it also expects gifDrawable to be loaded.
    */
   public final void hideLoader() {
      gifDrawable.stop();
      gifImageView.setVisibility(View.GONE);
      gifContainer.setVisibility(View.GONE);
   }

   /**
    * Enters manual capture: sets manualMode, resets the bracket colour, hides its message and
    * shows the tap-to-capture text. The bubble is hidden when hideBubbleOnManual is set, or shown
    * when bubbles are enabled.
    */
   public final void switchToManualCapture() {
      manualMode = true;
      resetBrackets(true);
      if (hideBubbleOnManual) {
         bubbleView.setVisibility(View.INVISIBLE);
         bubbleTextView.setVisibility(View.GONE);
      } else if (bubbleEnabled) {
         bubbleView.setVisibility(View.VISIBLE);
         bubbleTextView.setVisibility(View.VISIBLE);
      }
      tapToCaptureView.setVisibility(View.VISIBLE);
   }

   /**
    * Crops the main image and the optional flash image to the bracket area, stores both crops as
    * JPEG bytes and records their dpi for compressImage. It then routes the main crop to barcode
    * decoding or text recognition.
    */
   public final void processCapturedImages(byte[] image, byte[] flashImage) {
      Bitmap bitmap = CaptureUtil.decodeBitmap(image);
      Bitmap cropped = cropToBrackets(image);
      frontCroppedBytes = CaptureUtil.bitmapToJpeg(cropped);
      Bitmap flashCropped;
      if (flashImage != null) {
         flashCropped = cropToBrackets(flashImage);
         backCroppedBytes = CaptureUtil.bitmapToJpeg(flashCropped);
      } else {
         flashCropped = null;
      }
      int type = this.documentType;
      double documentWidthInches;
      // dpi is crop width divided by the document width in inches, 3.370079 for type 1 and 4.921
      // for type 2: a 1348-pixel-wide licence crop gives 1348 / 3.370079 ≈ 400 dpi. Other types
      // leave both dpi fields unchanged, and backDpi changes only when a flash image was given.
      if (type == 1) {
         documentWidthInches = 3.370079;
         frontDpi = cropped.getWidth() / 3.370079;
         if (flashCropped != null) {
            backDpi = flashCropped.getWidth() / documentWidthInches;
         }
      } else if (type == 2) {
         documentWidthInches = 4.921;
         frontDpi = cropped.getWidth() / 4.921;
         if (flashCropped != null) {
            backDpi = flashCropped.getWidth() / documentWidthInches;
         }
      }
      bitmap.setHasAlpha(false);
      int currentType = this.documentType;
      boolean textMode;
      // Licences with licenceBarcodeEnabled go to decodeBarcode, or to detectText when
      // useTextRecognition is set. Passports go to detectText only when passportOcrEnabled is set,
      // and everything else is not analysed.
      if (currentType == 1 && licenceBarcodeEnabled) {
         textMode = this.useTextRecognition;
         if (!textMode) {
            decodeBarcode(cropped);
            return;
         }
      } else {
         if (currentType != 2 || !passportOcrEnabled) {
            return;
         }
         textMode = this.useTextRecognition;
      }
      detectText(cropped, textMode);
   }

   /**
    * Bracket coordinates are in scan-view pixels, so after the optional 90-degree rotation they
    * are scaled to image pixels separately on each axis. For a 3840 x 2160 image over a 1920 x
    * 1080 scan area both scales are 2, and the 1387.75 x 875 bracket at (226, 142) becomes a 2775
    * x 1750 crop at (452, 284).
    */
   public final Bitmap cropToBrackets(byte[] image) {
      Bitmap bitmap = CaptureUtil.decodeBitmap(image);
      if (rotated90) {
         bitmap = CaptureUtil.rotateBitmap(bitmap, 90);
      }
      float scaleY = (float) bitmap.getHeight() / scanHeight;
      float scaleX = (float) bitmap.getWidth() / scanWidth;
      Point topLeft = this.topLeftPoint;
      return Bitmap.createBitmap(bitmap, (int) (topLeft.x * scaleX), (int) (topLeft.y * scaleY),
            (int) (bracketWidth * scaleX), (int) (bracketHeight * scaleY));
   }

   /**
    * Builds, but does not start, a manual countdown of manualTimerDuration milliseconds that ticks
    * once a second. Both timer fields are cleared first, so the auto timer reference is dropped
    * too and later restarts in hideOverlay take the manual path.
    */
   public final void createManualTimer() {
      manualTimer = null;
      autoCaptureTimer = null;
      manualTimer = new CountDownTimer(manualTimerDuration, 1000L) {
         // On finish the timeout is handled first, then manualTimerDuration is reset to the full
         // manualTimeout so a timer built later starts fresh.
         @Override
         public final void onFinish() {
            Log.v("CFABaseActivity", "onFinishInitialManual " + IdCaptureActivity.this.autoCaptureDuration);
            IdCaptureActivity.this.onManualTimerFinished();
            IdCaptureActivity activity = IdCaptureActivity.this;
            activity.manualTimerDuration = activity.manualTimeout;
         }

         // Each tick records the time left so a paused countdown can resume from it. The timer
         // cancels itself once the cropper is active, capture is done or capture was stopped.
         @Override
         public final void onTick(long millisUntilFinished) {
            Log.v("CFABaseActivity", "onTickInitialManual " + IdCaptureActivity.this.manualRemaining);
            IdCaptureActivity activity = IdCaptureActivity.this;
            activity.manualRemaining = millisUntilFinished;
            if (activity.cropperActive || activity.captureDone || activity.captureStopped) {
               cancel();
            }
         }
      };
   }

   /**
    * With closeOnTimeout, captureCallback is notified and the activity finishes, so
    * captureCallback must be set in that case. Otherwise, unless the cropper is active or capture
    * is done, capture is stopped. If both hint flags are set, the capture hint layout is shown
    * with the hint button disabled until disableCaptureHint runs; if not, manual capture starts
    * directly.
    */
   public final void onManualTimerFinished() {
      if (!closeOnTimeout) {
         if (!cropperActive && !captureDone) {
            captureStopped = true;
            if (showHintOnTimeout && captureHintConfigured) {
               hintDialogShowing = true;
               bubbleView.setVisibility(View.INVISIBLE);
               tapToCaptureView.setVisibility(View.GONE);
               bubbleTextView.setVisibility(View.GONE);
               captureStatusView.setVisibility(View.VISIBLE);
               ((LinearLayout) findViewById(R.id.capture_hint_layout)).setVisibility(View.VISIBLE);
               findViewById(R.id.btnHint).setEnabled(false);
               return;
            }
            switchToManualCapture();
         }
      } else {
         captureCallback.onCaptureTimeout();
         finish();
      }
   }

   /**
    * Receives onCaptureTimeout from onManualTimerFinished just before the activity finishes, when
    * closeOnTimeout is set.
    */
   public interface CaptureCallback {
      void onCaptureTimeout();
   }

   /**
    * Notified when the device turns far enough to change the display rotation.
    */
   public interface OrientationCallback {
      void onRotationChanged();
   }
}
