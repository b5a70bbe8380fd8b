/*
 * Drives a passport chip read over NFC from an Activity. startRFIDScanning checks the id, dob and
 * doe fields, stores the map, enables foreground dispatch for IsoDep tags and arms a timeout. A
 * Tag passed to onNewIntent gets a BAC key built from the same fields and is handed to
 * PassportReadTask. That task's result returns through handleNewIntentResult, which stops
 * dispatch, checks the expiry date against a grace period and reports to the
 * IRFIDScanResponseListener. mRFIDInProgress and mScanId are shared by the start, stop and timeout
 * paths, so only a scan that is still running is reported as timed out.
 */
package com.ixdevik.blockid.sdk.rfidScanner;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.analytics.AnalyticsEvent;
import com.ixdevik.blockid.sdk.analytics.AnalyticsHelper;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.security.Security;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.jmrtd.BACKey;
import org.spongycastle.jce.provider.BouncyCastleProvider;

@Keep
@SuppressWarnings("unused")
public class RFIDScannerHelper implements IRFIDResponseListener {

    /**
     * Default timeout, used by the one-argument start and whenever the caller passes zero or a
     * negative value.
     */
    private static final int K_RFID_SCAN_TIMEOUT = 15; // Seconds
    private final Context mContext;
    private final IRFIDScanResponseListener mRFIDListener;
    /**
     * True from enabling foreground dispatch until stopRFIDScanning disables it; the timeout
     * reports only while it is true.
     */
    private boolean mRFIDInProgress;
    /**
     * Incremented on each start that enables dispatch; a timeout fires only if no newer start has
     * happened since it was armed.
     */
    private int mScanId;
    /**
     * Map from the last start that passed validation; onNewIntent builds its BAC key from it, and
     * several failure callbacks return it.
     */
    private LinkedHashMap<String, Object> mPassportData;
    /**
     * When true, most failure callbacks carry the input map instead of null.
     */
    private boolean mIsDataRequiredOnFail = false;
    /**
     * Days before expiry within which a successfully read document is flagged as about to expire.
     */
    private int mExpiryDateGracePeriod = 0;

    /**
     * The four constructors differ only in which of mIsDataRequiredOnFail (default false) and the
     * grace period (default 0) they set. mContext must be an Activity for scanning, because start
     * and stop cast it.
     */
    public RFIDScannerHelper(Context mContext, IRFIDScanResponseListener mRFIDListener) {
        this.mContext = mContext;
        this.mRFIDListener = mRFIDListener;
    }

    public RFIDScannerHelper(Context mContext, boolean mIsDataRequiredOnFail, IRFIDScanResponseListener mRFIDListener) {
        this.mContext = mContext;
        this.mRFIDListener = mRFIDListener;
        this.mIsDataRequiredOnFail = mIsDataRequiredOnFail;
    }

    public RFIDScannerHelper(Context mContext, boolean mIsDataRequiredOnFail, int gracePeriod, IRFIDScanResponseListener mRFIDListener) {
        this.mContext = mContext;
        this.mRFIDListener = mRFIDListener;
        this.mIsDataRequiredOnFail = mIsDataRequiredOnFail;
        this.mExpiryDateGracePeriod = gracePeriod;
    }

    public RFIDScannerHelper(Context mContext, int gracePeriod, IRFIDScanResponseListener mRFIDListener) {
        this.mContext = mContext;
        this.mRFIDListener = mRFIDListener;
        this.mExpiryDateGracePeriod = gracePeriod;
    }

    /**
     * Returns K_PP_ALREADY_EXPIRED when now is after expiry, K_PP_ABOUT_TO_EXPIRE when the whole
     * days left are at most the grace period, and otherwise null. toDays truncates, so with a
     * grace of 30 and 30 days 20 hours left the count is 30 and the warning is returned. With the
     * default 0, a document expiring in under a day, or at this exact moment, is flagged.
     */
    private ErrorManager.ErrorResponse checkExpiry(Date currentDate, Date expiryDate) {

        if (currentDate.after(expiryDate)) { //Document has Expired
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_PP_ALREADY_EXPIRED;
            return new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage());
        }
        // check for grace period
        long diff = expiryDate.getTime() - currentDate.getTime();
        if (TimeUnit.MILLISECONDS.toDays(diff) <= mExpiryDateGracePeriod)  {
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_PP_ABOUT_TO_EXPIRE;
            return new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage());
        }
        return null;
    }

    /**
     * Stops dispatch first, which clears mRFIDInProgress so the armed timeout stays silent. An
     * expired document sends its data only if mIsDataRequiredOnFail is set. An about-to-expire or
     * valid document is logged to analytics and delivered with its data and the warning, which may
     * be null.
     */
    public void handleNewIntentResult(@Nullable LinkedHashMap<String, Object> passportData, @Nullable ErrorManager.ErrorResponse error) {
        stopRFIDScanning();
        // A null result sends the stored input map, not chip data, when failure data is requested.
        if (passportData == null)
            mRFIDListener.onRFIDResponse((mIsDataRequiredOnFail ? mPassportData : null), error);
        else {
            Date currentDate = BIDUtil.getCurrentDate();
            // The chip result must contain doe; if the value is missing, requireNonNull throws
            // NullPointerException.
            Object doe = Objects.requireNonNull(passportData.get("doe"));
            Date expiryDate = BIDUtil.getFormattedDate(doe.toString());
            ErrorManager.ErrorResponse errorResponse = checkExpiry(Objects.requireNonNull(currentDate), expiryDate);
            if (errorResponse != null && errorResponse.getCode() == ErrorManager.CustomErrors.K_PP_ALREADY_EXPIRED.getCode())
                mRFIDListener.onRFIDResponse((mIsDataRequiredOnFail ? passportData : null), errorResponse);
            else {
                AnalyticsHelper.getInstance().logDocumentEvent(AnalyticsEvent.E_DOC_RFID_SCANNED, passportData);
                mRFIDListener.onRFIDResponse(passportData, errorResponse);
            }
        }
    }

    /**
     * Runs on the Handler after the delay; if a result has already stopped the scan,
     * mRFIDInProgress is false and nothing is sent.
     */
    private void handleScanTimeout(LinkedHashMap<String, Object> passportData) {
        if (mRFIDInProgress) {
            stopRFIDScanning();
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_PP_RFID_TIMEOUT;
            mRFIDListener.onRFIDResponse((mIsDataRequiredOnFail ? passportData : null), new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
        }
    }

    @Override
    public void onNewIntent(Tag tag) {
        if (tag != null) {
            List<String> list = Arrays.asList(tag.getTechList());
            if (list.contains(IsoDep.class.getName())) {

                String passportNo = Objects.requireNonNull(mPassportData.get("id")).toString();
                String doe = Objects.requireNonNull(mPassportData.get("doe")).toString();
                String dob = Objects.requireNonNull(mPassportData.get("dob")).toString();

                // Dates are held as yyyyMMdd, but the BAC key takes six-digit yyMMdd dates; for
                // example, dob 19940318 becomes 940318 and doe 20220319 becomes 220319.
                DateFormat inputDateFormatter = new SimpleDateFormat("yyMMdd", Locale.US);
                DateFormat outputDateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
                Date dobDate, doeDate;
                try {
                    dobDate = outputDateFormatter.parse(dob);
                    dob = inputDateFormatter.format(Objects.requireNonNull(dobDate));

                    doeDate = outputDateFormatter.parse(doe);
                    doe = inputDateFormatter.format(Objects.requireNonNull(doeDate));
                } catch (ParseException e) {
                    ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_INVALID_PP_BIO_DATA;
                    mRFIDListener.onRFIDResponse(mIsDataRequiredOnFail ? mPassportData : null, new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
                }

                if (TextUtils.isEmpty(passportNo) || TextUtils.isEmpty(doe) || TextUtils.isEmpty(dob)) {
                    ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_INVALID_PP_BIO_DATA;
                    mRFIDListener.onRFIDResponse(mIsDataRequiredOnFail ? mPassportData : null, new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
                } else {

                    // Puts the Spongy Castle provider first in the JCA list so that cryptographic
                    // lookups during the chip session resolve to it; if a provider of that name is
                    // already installed, the list is left unchanged.
                    Security.insertProviderAt(new BouncyCastleProvider(), 1);

                    BACKey bacKey = new BACKey(passportNo, dob, doe);
                    // The task's callback sends the read result or error to handleNewIntentResult,
                    // which ends the scan.
                    PassportReadTask task = new PassportReadTask(IsoDep.get(tag), bacKey, mPassportData,
                            (passportData, error) -> handleNewIntentResult(passportData, error));
                    task.execute();
                }
            }
        }
    }

    public void startRFIDScanning(LinkedHashMap<String, Object> passportData) {
        startRFIDScanning(passportData, K_RFID_SCAN_TIMEOUT);
    }

    /**
     * This function starts the scanning for RFID
     *
     * @param passportData    {
     *                        "id" : NTN/Passport Number [EX: "A1234567"]
     *                        "dob": Date of birth of Passport holder  [EX: "19940318"]
     *                        "doe": Date of expiry of the Passport  [EX: "20220319"]
     *                        }
     * @param rfIDScanTimeout timeout in seconds for RFID Scanning
     */
    public void startRFIDScanning(LinkedHashMap<String, Object> passportData, long rfIDScanTimeout) {
        // Non-positive timeouts fall back to the 15-second default.
        if (rfIDScanTimeout <= 0) {
            rfIDScanTimeout = K_RFID_SCAN_TIMEOUT;
        }

        // Checks run in order: empty input, then id, dob and doe, then both dates through
        // BIDUtil.validateDate. The first failure is reported and nothing is started. The
        // empty-input error always passes null data, whatever the flag says.
        if (passportData == null || passportData.isEmpty()) {
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_INVALID_PP_BIO_DATA;
            mRFIDListener.onRFIDResponse(null, new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
        } else if (BIDUtil.validateMapKeys(passportData, "id")) {
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_ID_IS_MANDATORY;
            mRFIDListener.onRFIDResponse((mIsDataRequiredOnFail ? passportData : null), new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
        } else if (BIDUtil.validateMapKeys(passportData, "dob")) {
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_DOB_IS_MANDATORY;
            mRFIDListener.onRFIDResponse((mIsDataRequiredOnFail ? passportData : null), new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
        } else if (BIDUtil.validateMapKeys(passportData, "doe")) {
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_DOE_IS_MANDATORY;
            mRFIDListener.onRFIDResponse((mIsDataRequiredOnFail ? passportData : null), new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
        } else if (BIDUtil.validateDate(Objects.requireNonNull(passportData.get("dob")).toString())
                && BIDUtil.validateDate(Objects.requireNonNull(passportData.get("doe")).toString())) {
            // Stored only after both dates validate, so a rejected call leaves the map from an
            // earlier start in place.
            mPassportData = passportData;
            // dob and doe stay null when parsing fails, so the emptiness check below then takes
            // its error branch.
            String passportNo = Objects.requireNonNull(mPassportData.get("id")).toString(), dob = null, doe = null;
            DateFormat inputDateFormatter = new SimpleDateFormat("yyMMdd", Locale.US);
            DateFormat outputDateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
            Date dobDate, doeDate;
            try {
                dobDate = outputDateFormatter.parse(Objects.requireNonNull(mPassportData.get("dob")).toString());
                dob = inputDateFormatter.format(Objects.requireNonNull(dobDate));


                doeDate = outputDateFormatter.parse(Objects.requireNonNull(mPassportData.get("doe")).toString());
                doe = inputDateFormatter.format(Objects.requireNonNull(doeDate));
            } catch (ParseException e) {
                ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_INVALID_PP_BIO_DATA;
                mRFIDListener.onRFIDResponse(mIsDataRequiredOnFail ? passportData : null, new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
            }
            if (TextUtils.isEmpty(passportNo) || TextUtils.isEmpty(doe) || TextUtils.isEmpty(dob)) {
                ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_INVALID_PP_BIO_DATA;
                mRFIDListener.onRFIDResponse((mIsDataRequiredOnFail ? mPassportData : null), new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
            } else {
                // A missing or disabled NFC adapter is thrown as a RuntimeException rather than
                // reported through the listener.
                NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(mContext);
                if (mAdapter == null) {
                    throw new RuntimeException("Device do not have NFC");
                }
                if (!mAdapter.isEnabled()) {
                    throw new RuntimeException("Device NFC is disable");
                }
                Security.insertProviderAt(new BouncyCastleProvider(), 1);

                // Relaunches the current Activity class with SINGLE_TOP so that a discovered tag
                // goes to the running instance instead of a new one. Android 12 and later require
                // a mutability flag, and FLAG_MUTABLE lets the system add the tag extras.
                Intent i = new Intent(mContext, mContext.getClass());
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
                // Dispatch is limited to tags that expose IsoDep, the technology onNewIntent
                // reads; Android requires the Activity to be in the foreground when dispatch is
                // enabled.
                String[][] techList = {{IsoDep.class.getName()}};
                mAdapter.enableForegroundDispatch((Activity) mContext, pendingIntent, null, techList);
                mRFIDInProgress = true;

                // Each start takes a new id, and the delayed check compares it with the latest
                // one. After start (id 1), stop, and start again (id 2), the first timer finds 1
                // is not 2 and does nothing. The no-argument Handler posts to the calling thread's
                // Looper, and a 15-second timeout is posted as 15000 ms.
                final int scanId = ++mScanId;
                new Handler().postDelayed(() -> {
                    if (scanId == mScanId) handleScanTimeout(passportData);
                }, rfIDScanTimeout * 1000);
            }
        } else {
            ErrorManager.CustomErrors customErrors = ErrorManager.CustomErrors.K_INVALID_PP_BIO_DATA;
            mRFIDListener.onRFIDResponse((mIsDataRequiredOnFail ? passportData : null), new ErrorManager.ErrorResponse(customErrors.getCode(), customErrors.getMessage()));
        }
    }

    /**
     * Disables foreground dispatch and clears mRFIDInProgress; without an NFC adapter it changes
     * nothing and leaves the flag as it was.
     */
    public void stopRFIDScanning() {
        NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(mContext);
        if (mAdapter != null) {
            mAdapter.disableForegroundDispatch((Activity) mContext);
            mRFIDInProgress = false;
        }
    }
}
