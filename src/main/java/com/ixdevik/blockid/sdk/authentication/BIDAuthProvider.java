/*
 * Manages the SDK's local authentication assets (an app PIN, a face image called the live ID, and
 * a device-authentication marker) and an in-memory unlocked flag that successful verifications
 * set. PIN and live ID enrollment go to the server first through UserAPI.registerDocument. Only a
 * successful reply stores the asset locally through BIDDocumentProvider and sets the vault's
 * registered flags, which handlePreset later checks to re-send assets that exist locally but were
 * never registered. Face checks run through BlockIDSDK.verifyDocument, and the verified flags in
 * the reply's certifications array decide the outcome. While restore mode is on, the PIN and live
 * ID stay in memory until setPinInVault or setLiveIdInVault writes them. initialize must run to
 * load the stored PIN before isAuthAssetEnrolled or verifyPin can see it.
 */
package com.ixdevik.blockid.sdk.authentication;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Keep;

import app.biometric.BiometricAuthenticator;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.APIKeyPair;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.UserAPI;
import com.ixdevik.blockid.sdk.BIDVault.BIDVault;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.analytics.AnalyticsEvent;
import com.ixdevik.blockid.sdk.analytics.AnalyticsHelper;
import com.ixdevik.blockid.sdk.authentication.biometric.IBiometricResponseListener;
import com.ixdevik.blockid.sdk.cameramodule.BitmapUtils;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider.IDocumentEnrollmentListener;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider.IDocumentUnEnrollmentListener;
import com.ixdevik.blockid.sdk.document.RegisterDocType;
import com.ixdevik.blockid.sdk.utils.BIDUtil;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.stream.Collectors;

@Keep
public class BIDAuthProvider {

    /**
     * Stored PIN value that verifyPin compares against. enrollPin puts an md5HashV1 hash here, and
     * initializePin loads the "pin" field of the stored PIN document. An empty value is what
     * isAuthAssetEnrolled reports as no PIN.
     */
    private String appPin;
    /**
     * Who proofed the PIN; it is sent with registration and removal calls, and setPin defaults it
     * to "blockid" when none is given.
     */
    private String pinProofedBy;
    /**
     * Live ID document map (face, id, type, category, proofedBy, verifiedScan, token, proof) held
     * before it reaches the vault. While it is set, it takes precedence over the vault copy in the
     * face checks and in isAuthAssetEnrolled. setLiveIdInVault clears it after writing.
     */
    private LinkedHashMap<String, Object> tempLiveID;
    /**
     * In-memory session flag that starts false on each new instance and is not stored in the vault
     * by this class. unenrollPin and unEnrollDeviceAuth require it to be true.
     */
    private boolean isUnlocked;

    /**
     * Single process-wide instance; the static result handlers and the instance methods alike read
     * and write the fields through it.
     */
    private static BIDAuthProvider sharedInstance;

    private BIDAuthProvider() {
    }

    /**
     * Lazily creates the singleton; synchronized so two threads calling it first at the same
     * moment cannot create two instances whose fields would diverge.
     */
    public static synchronized BIDAuthProvider getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new BIDAuthProvider();
        }
        return sharedInstance;
    }

    public static int K_KEYGUARD_RESPONSE = 4003;
    public static String K_LIVEID_DOCUMENT_ID = "com.blockid.liveid";
    public static String K_PIN_DOCUMENT_ID = "com.blockid.pin";

    /**
     * Loads the stored PIN into memory. Without this call, isAuthAssetEnrolled(AUTH_PIN) and
     * verifyPin see no PIN until setPin runs.
     */
    public void initialize() {
        initializePin();
    }

    /**
     * Re-sends to the server any PIN or live ID that exists locally but whose vault registered
     * flag is still false, preferring a pending tempLiveID over the vault copy. The completion
     * callbacks are empty, so a failure is silent and the flag stays false, letting a later call
     * retry. On success the applyRegister handlers set the flag.
     */
    public void handlePreset(Context context, APIKeyPair keyPair, BIDTenant tenant, String enrollSerialNames, String orchId) {
        // re-register assets that are enrolled locally but not yet registered with the server
        if (isAuthAssetEnrolled(AUTH_ASSET_TYPE.AUTH_PIN) && !BIDVault.getInstance().isPinRegistered()) {
            registerPinHash(sharedInstance.appPin, sharedInstance.pinProofedBy, context, keyPair, tenant, enrollSerialNames, orchId, (success, e) -> {
            });
        }
        if (isAuthAssetEnrolled(AUTH_ASSET_TYPE.AUTH_LIVE_ID) && !BIDVault.getInstance().isLiveIdRegistered()) {
            registerLiveId(tempLiveID != null ? tempLiveID : getLiveIDFromVault(), context, keyPair, tenant, enrollSerialNames, orchId, (success, e) -> {
            });
        }
    }

    /**
     * Takes the first vault document-list entry whose id, type and category match the PIN
     * document. It reads that entry's stored value by uuid, then takes its "pin" field and the
     * list entry's "proofedBy". An empty list or a JSON failure (malformed list, missing uuid or
     * missing pin) clears both fields. When no entry matches, the existing values are left
     * untouched.
     */
    private void initializePin() {
        String docsList = BIDVault.getInstance().getDocsList();
        try {
            if (TextUtils.isEmpty(docsList)) {
                sharedInstance.appPin = null;
                sharedInstance.pinProofedBy = null;
                return;
            }
            JSONArray docsListArr = new JSONArray(docsList);

            List<JSONObject> fList = BIDUtil.convertArrayToList(docsListArr).stream()
                    .filter(BIDAuthProvider::checkPinDocument)
                    .collect(Collectors.toList());

            if ((fList != null) && (fList.size() > 0)) {
                JSONObject doc = fList.get(0);
                String uuid = doc.getString("uuid");
                String pinDoc = BIDVault.getInstance().getStoredValue(uuid);
                JSONObject pin_doc = new JSONObject(pinDoc);
                String loginPin = pin_doc.getString("pin");
                sharedInstance.appPin = loginPin;
                sharedInstance.pinProofedBy = fList.get(0).getString("proofedBy");
            }
        } catch (JSONException e) {
            sharedInstance.appPin = null;
            sharedInstance.pinProofedBy = null;
        }
    }

    /**
     * Clears the PIN and the pending live ID from memory only. Vault documents, registered flags
     * and isUnlocked are not touched, so initialize can reload the PIN afterwards.
     */
    public void reset() {
        sharedInstance.appPin = null;
        sharedInstance.pinProofedBy = null;
        sharedInstance.tempLiveID = null;
    }

    /**
     * The analytics event is logged only once the SDK reports ready, but the flag is set either
     * way, so unlocking takes effect even before then.
     */
    public void unlockSDK() {
        if (BlockIDSDK.getInstance().isReady()) {
            AnalyticsHelper.getInstance().logEvent(AnalyticsEvent.E_SDK_UNLOCK);
        }
        this.isUnlocked = true;
    }

    public void lockSDK() {
        if (BlockIDSDK.getInstance().isReady()) {
            AnalyticsHelper.getInstance().logEvent(AnalyticsEvent.E_SDK_LOCK);
        }
        this.isUnlocked = false;
    }

    public boolean isSDKUnLocked() {
        return this.isUnlocked;
    }


    /*****************************************************
     * PIN Attribute
     */

    public void setPin(String s, String p) {
        // The value is stored as given, not hashed. verifyPin compares against hashes of its
        // input, so callers must pass the hashed form, as applyEnrollPinResult does.
        sharedInstance.appPin = s;
        sharedInstance.pinProofedBy = TextUtils.isEmpty(p) ? "blockid" : p;

        // In restore mode the vault write is deferred, and the PIN lives only in memory until
        // setPinInVault is called.
        if (!BlockIDSDK.getInstance().isRestoreModeOn()) {
            setPinInVault();
        }

    }

    /**
     * Writes the in-memory PIN as a document. The id, type and category are the keys
     * checkPinDocument and unenrollPin match on, so changing them here would hide the document
     * from initializePin.
     */
    public void setPinInVault() {
        LinkedHashMap<String, Object> hashMap = new LinkedHashMap<>();
        hashMap.put("id", K_PIN_DOCUMENT_ID);
        hashMap.put("type", RegisterDocType.PIN.getValue());
        hashMap.put("category", BIDDocumentProvider.RegisterDocCategory.misc_document.name());
        hashMap.put("proofedBy", sharedInstance.pinProofedBy);
        hashMap.put("pin", sharedInstance.appPin);
        BIDDocumentProvider.getInstance().setDocument(hashMap);
    }

    /**
     * Registers the PIN hash with the server first and updates local state only in the success
     * callback, so a failed registration leaves no PIN stored. Throws AssertionError when a PIN is
     * already in memory, so an existing PIN must be unenrolled first.
     */
    public void enrollPin(String pin, String proofedBy, final Context mCtx, APIKeyPair keyPair, BIDTenant t, String enrollSerialNames, String orchId, IDocumentEnrollmentListener cb) {
        if (TextUtils.isEmpty(sharedInstance.appPin)) {
            // New PINs get only the V1 hash; verifyPin also accepts V0 hashes of stored values.
            String md5Pin = BIDUtil.md5HashV1(pin);
            registerPinHash(md5Pin, proofedBy, mCtx, keyPair, t, enrollSerialNames, orchId, new IDocumentEnrollmentListener() {
                @Override
                public void onEnrollment(boolean success, ErrorManager.ErrorResponse e) {
                    applyEnrollPinResult(md5Pin, proofedBy, cb, success, (e));
                }
            });
        } else {
            throw new AssertionError("pin already set.");
        }
    }

    /**
     * Requires the SDK to be unlocked; otherwise the listener gets K_UNAUTHORIZED_ACCESS at once.
     * The document is checked locally before any server call. On a successful server removal,
     * applyUnenrollPinResult drops the local copy and the in-memory PIN.
     */
    public void unenrollPin(final Context mCtx, APIKeyPair keyPair, BIDTenant t, String enrollSerialNames, String orchId, final IDocumentUnEnrollmentListener cb) {
        if (isSDKUnLocked()) {
            final LinkedHashMap<String, Object> hashMap = new LinkedHashMap<>();
            hashMap.put("id", K_PIN_DOCUMENT_ID);
            hashMap.put("type", RegisterDocType.PIN.getValue());
            hashMap.put("category", BIDDocumentProvider.RegisterDocCategory.misc_document.name());
            hashMap.put("proofedBy", pinProofedBy);
            //If already unenrolled then return onUnEnrollment() with false and K_DOCUMENT_NOT_EXISTS error
            if (!BIDDocumentProvider.getInstance().checkUserDocumentExist(hashMap)) {
                cb.onUnEnrollment(false, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_DOCUMENT_NOT_EXISTS.getCode(), ErrorManager.CustomErrors.K_DOCUMENT_NOT_EXISTS.getMessage()));
                return;
            }
            UserAPI.initialize(mCtx);
            // Removal sends the same id, type, category and proofedBy used in the existence check,
            // so the server and local entries correspond.
            UserAPI.getInstance().removeDocument(mCtx, keyPair, t, enrollSerialNames, orchId,
                    1, 1,
                    K_PIN_DOCUMENT_ID,
                    RegisterDocType.PIN.getValue(),
                    BIDDocumentProvider.RegisterDocCategory.misc_document.name(),
                    pinProofedBy,
                    (success, message, e, response) -> applyUnenrollPinResult(hashMap, cb, success, message, e, response));
        } else {
            cb.onUnEnrollment(false, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
        }
    }

    /**
     * Hashes the input both ways and succeeds when either hash equals the stored value, so PINs
     * stored with either hash version verify. For example, a stored V1 hash matches when md5HashV1
     * of the entered PIN equals it, even though the V0 comparison fails. An empty entry fails, as
     * does any entry when no PIN is stored. Success unlocks the SDK, and the login event is logged
     * on success and failure alike.
     */
    public boolean verifyPin(String pin) {
        boolean status;
        String md5Pin0 = BIDUtil.md5HashV0(pin);
        String md5Pin = BIDUtil.md5HashV1(pin);
        if ((TextUtils.isEmpty(pin) || (!(md5Pin0.equals(sharedInstance.appPin)) && !(md5Pin.equals(sharedInstance.appPin))))) {
            status = false;
        } else {
            status = true;
        }
        if (status && !isUnlocked) {
            unlockSDK();
        }
        AnalyticsHelper.getInstance().logEventWithValue(AnalyticsEvent.E_SDK_LOGIN, "authPin");
        return status;
    }


    /*****************************************************
     * Device Authentication Attribute
     */


    public void setDeviceAuth() {
        // Marks device authentication as enrolled without prompting. isAuthAssetEnrolled compares
        // this stored string with "true", ignoring case.
        BIDVault.getInstance().putValue(AUTH_ASSET_TYPE.getVaultKeyId(AUTH_ASSET_TYPE.AUTH_DEVICE), "true");
    }

    /**
     * Sets the device marker only if it is absent, then unlocks the SDK.
     */
    public void updateSDKAfterPatterUnlock() {
        if (!isAuthAssetEnrolled(AUTH_ASSET_TYPE.AUTH_DEVICE)) {
            BIDVault.getInstance().putValue(AUTH_ASSET_TYPE.getVaultKeyId(AUTH_ASSET_TYPE.AUTH_DEVICE), "true");
        }
        unlockSDK();
    }

    /**
     * Shows the authentication prompt. On success the SDK is unlocked and the device marker stored
     * before the caller's listener runs. onNonBiometricAuth is forwarded without touching any
     * state.
     */
    public void enrollDeviceAuth(Activity c, String tt, String et, boolean isAllowedDeviceSecurity, final IBiometricResponseListener cb) {
        BiometricAuthenticator.getInstance().authenticate(c, tt, et, isAllowedDeviceSecurity, new IBiometricResponseListener() {
            @Override
            public void onBiometricAuthResult(boolean isSuccess, ErrorManager.ErrorResponse e) {
                if (isSuccess) {
                    unlockSDK();
                    BIDVault.getInstance().putValue(AUTH_ASSET_TYPE.getVaultKeyId(AUTH_ASSET_TYPE.AUTH_DEVICE), "true");
                }
                cb.onBiometricAuthResult(isSuccess, e);
            }

            @Override
            public void onNonBiometricAuth(boolean isSuccess) {
                cb.onNonBiometricAuth(isSuccess);
            }
        });
    }

    /**
     * Needs an already unlocked SDK plus a fresh successful prompt, and only then removes the
     * device marker; a failed prompt leaves it in place. A locked SDK gets K_UNAUTHORIZED_ACCESS
     * through onBiometricAuthResult without any prompt being shown.
     */
    public void unEnrollDeviceAuth(Activity c, String tt, String et, boolean isAllowedDeviceSecurity, final IBiometricResponseListener cb) {
        if (isSDKUnLocked()) {
            BiometricAuthenticator.getInstance().authenticate(c, tt, et, isAllowedDeviceSecurity, new IBiometricResponseListener() {
                @Override
                public void onBiometricAuthResult(boolean isSuccess, ErrorManager.ErrorResponse e) {
                    if (isSuccess) {
                        BIDVault.getInstance().clearKey(AUTH_ASSET_TYPE.getVaultKeyId(AUTH_ASSET_TYPE.AUTH_DEVICE));
                    }
                    cb.onBiometricAuthResult(isSuccess, e);
                }

                @Override
                public void onNonBiometricAuth(boolean isSuccess) {
                    cb.onNonBiometricAuth(isSuccess);
                }
            });
        } else {
            cb.onBiometricAuthResult(false, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode(), ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getMessage()));
        }
    }

    /**
     * Unlocks on a successful prompt but neither reads nor changes the device marker, so it works
     * whether or not device auth was enrolled.
     */
    public void verifyDeviceAuth(Activity c, String tt, String et, boolean isAllowedDeviceSecurity, final IBiometricResponseListener cb) {
        BiometricAuthenticator.getInstance().authenticate(c, tt, et, isAllowedDeviceSecurity, new IBiometricResponseListener() {
            @Override
            public void onBiometricAuthResult(boolean isSuccess, ErrorManager.ErrorResponse e) {
                if (isSuccess) {
                    unlockSDK();
                }
                cb.onBiometricAuthResult(isSuccess, e);
            }

            @Override
            public void onNonBiometricAuth(boolean isSuccess) {
                cb.onNonBiometricAuth(isSuccess);
            }
        });
        // Logged right after the prompt starts rather than in the callback, so the event is
        // recorded whatever the outcome.
        AnalyticsHelper.getInstance().logEventWithValue(AnalyticsEvent.E_SDK_LOGIN, "authDevice");
    }


    /*****************************************************
     * LiveId Attribute
     */
    @Keep
    public interface IVerifyFaceWithLivenessCallback {
        /**
         * Receives the combined liveness and face-match outcome from verifyFaceWithLiveness; e is
         * null on success.
         */
        void onVerifyFaceWithLivenessResult(boolean status, ErrorManager.ErrorResponse e);
    }

    @Keep
    public interface IFaceComparisonListener {
        /**
         * Outcome of a face comparison. On a mismatch the error carries the raw server result.
         */
        void onFaceCompareResult(boolean isSuccess, ErrorManager.ErrorResponse e);
    }

    /**
     * Internal result of a liveness check. The token and proof JWT come from the first
     * certification and are null when absent or when the check fails.
     */
    public interface LivenessCallback {
        void onLivenessResult(boolean status, String livenessToken, String proofJwt, ErrorManager.ErrorResponse e);
    }

    /**
     * Chains two server calls. First comes a liveness check on the captured image, then a
     * face_compare against the enrolled face (the pending tempLiveID first, the vault copy
     * otherwise). The SDK unlocks only when applyVerifyLiveIdResult sees a match.
     */
    public void verifyLiveID(Bitmap bitmap, String liveScanResult, String flowId, String sessionToken, IFaceComparisonListener cb) {
        String b64Image = BitmapUtils.encodeBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
        // In restore mode the SDK is unlocked before any check, so it stays unlocked even if
        // verification then fails.
        if (BlockIDSDK.getInstance().isRestoreModeOn()) {
            unlockSDK();
        }
        // The compare runs only after liveness passes; the liveness tokens are not used in this
        // flow.
        checkLiveness(b64Image, liveScanResult, flowId, sessionToken, (status, livenessToken, liveScanToken, e) -> {
            if (!status) {
                cb.onFaceCompareResult(false, (e));
                return;
            }

            String srcFaceImg;
            // tempLiveID comes first, so a freshly enrolled face not yet written to the vault can
            // still be compared.
            if (tempLiveID != null) {
                srcFaceImg = tempLiveID.get("face").toString();
            } else
                srcFaceImg = getLiveIDb64Image();
            // A missing enrolled face is reported as K_LIVE_ID_NOT_MATCH, and no compare request
            // is sent.
            if (TextUtils.isEmpty(b64Image) || TextUtils.isEmpty(srcFaceImg)) {
                cb.onFaceCompareResult(false, new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_LIVE_ID_NOT_MATCH.getCode(), ErrorManager.CustomErrors.K_LIVE_ID_NOT_MATCH.getMessage()));
                return;
            }
            String did = BlockIDSDK.getInstance().getDID();

            // verify face compare
            LinkedHashMap<String, Object> param = new LinkedHashMap<>();
            param.put("id", did + ".face_compare");
            param.put("type", "face_compare");
            // Line breaks are stripped from both Base64 strings before they are sent.
            param.put("image1", b64Image.replace("\n", ""));
            param.put("image2", srcFaceImg.replace("\n", ""));
            param.put("purpose", "authentication");

            String[] types = {"face_compare"};
            BlockIDSDK.getInstance().verifyDocument(param, types, flowId, sessionToken,
                    (isSuccess, result, error) -> applyVerifyLiveIdResult(cb, isSuccess, result, error));
        });

        // Logged as soon as verification starts, ahead of the asynchronous result.
        AnalyticsHelper.getInstance().logEventWithValue(AnalyticsEvent.E_SDK_LOGIN, "authLiveId");
    }

    /**
     * Throws an unchecked exception instead of calling back, so a caller of verifyFaceWithLiveness
     * sees an exception when either image is empty.
     */
    private void doNotMatchThrowException(String b64Image, String srcFaceImg) {
        if ((TextUtils.isEmpty(b64Image))
                || (TextUtils.isEmpty(srcFaceImg))) {
            throw new RuntimeException();
        }
    }

    /**
     * Sends a single verifyDocument request that asks for both face_liveness and face_compare, and
     * applyVerifyFaceWithLivenessResult judges each certification. The cb string goes in the
     * position where verifyLiveID passes its session token.
     */
    public void verifyFaceWithLiveness(Bitmap bitmap, String flowId, String cb, IVerifyFaceWithLivenessCallback callback) {
        if (BlockIDSDK.getInstance().isRestoreModeOn()) {
            unlockSDK();
        }

        String b64Image = BitmapUtils.encodeBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
        b64Image = b64Image.replace("\n", "");

        String srcFaceImg = tempLiveID != null
                ? tempLiveID.get("face").toString()
                : getLiveIDb64Image();

        // The stored face is decoded and re-encoded as quality-100 JPEG, so the image sent has the
        // same encoding as the capture.
        String otherFaceImage = BitmapUtils.encodeBase64(BitmapUtils.decodeBase64(srcFaceImg), Bitmap.CompressFormat.JPEG, 100);
        otherFaceImage = otherFaceImage.replace("\n", "");

        // The raw stored string is read again for the emptiness check below, while the re-encoded
        // copy is what gets sent.
        srcFaceImg = tempLiveID != null
                ? tempLiveID.get("face").toString()
                : getLiveIDb64Image();

        doNotMatchThrowException(b64Image, srcFaceImg);
        String did = BlockIDSDK.getInstance().getDID();

        // verify face compare
        LinkedHashMap<String, Object> param = new LinkedHashMap<>();
        param.put("id", did + ".face_compare");
        param.put("type", "face_liveness_and_compare");
        param.put("liveId", b64Image);
        param.put("image2", otherFaceImage);
        param.put("purpose", "authentication");
        String[] types = {"face_liveness", "face_compare"};
        BlockIDSDK.getInstance().verifyDocument(param, types, flowId, cb,
                ((status, result, e) -> applyVerifyFaceWithLivenessResult(callback, status, result, e)));

        AnalyticsHelper.getInstance().logEventWithValue(AnalyticsEvent.E_SDK_LOGIN, "authLiveId");
    }

    /**
     * Compares the capture with the reference face chosen by getCurrentFace, for document
     * enrollment. When there is no reference face, the listener gets success with no error and no
     * request is sent.
     */
    public void verifyFace(Bitmap bitmap, String flowId, String cb, IFaceComparisonListener listener) {
        // fetch face
        String fetchImg = getCurrentFace();
        String b64Image = BitmapUtils.encodeBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
        if (TextUtils.isEmpty(fetchImg)) {
            listener.onFaceCompareResult(true, null);
            return;
        }

        // verify face compare
        LinkedHashMap<String, Object> param = new LinkedHashMap<>();
        param.put("id", BlockIDSDK.getInstance().getDID() + ".face_compare");
        param.put("type", "face_compare");
        param.put("image1", b64Image.replace("\n", ""));
        param.put("image2", fetchImg.replace("\n", ""));
        param.put("purpose", "doc_enrollment");
        String[] types = {"face_compare"};

        BlockIDSDK.getInstance().verifyDocument(param, types, flowId, cb,
                (isSuccess, result, e) -> applyVerifyFaceResult(listener, isSuccess, result, e));
    }


    /**
     * Steps run in order: precondition checks, liveness (server call or a supplied
     * liveScanResult), server registration via registerLiveId, and only then local storage through
     * applyEnrollLiveIdResult. A failure at any step reaches the listener and stores nothing
     * locally.
     */
    public void enrollLiveId(Bitmap bitmap, String proofedBy, String liveScanResult, boolean verifiedScan, Context context, APIKeyPair keyPair
            , BIDTenant tenant, String orchServiceName, String orchFlowId, String flowId, String cb, IDocumentEnrollmentListener listener) {
        // This precondition reads the AUTH_LIVE_ID vault key, whereas isAuthAssetEnrolled looks at
        // tempLiveID and the document list.
        if (!TextUtils.isEmpty(BIDVault.getInstance().getValue(AUTH_ASSET_TYPE.getVaultKeyId(AUTH_ASSET_TYPE.AUTH_LIVE_ID)))) {
            throw new AssertionError("LiveID already enrolled");
        }

        if (bitmap == null) {
            throw new AssertionError("invalid image received");
        }

        String b64Image = BitmapUtils.encodeBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
        checkLiveness(b64Image, liveScanResult, flowId, cb, (status, livenessToken, liveScanToken, e) -> {
            if (!status) {
                listener.onEnrollment(false, (e));
                return;
            }
            // These keys are the ones registerLiveId reads and checkLiveIdDocument matches.
            // "token" is kept locally but not sent, and "doe" is not set here, so registration
            // passes null for it.
            LinkedHashMap<String, Object> tempParam = new LinkedHashMap<>();
            tempParam.put("id", K_LIVEID_DOCUMENT_ID);
            tempParam.put("type", RegisterDocType.LIVE_ID.getValue());
            tempParam.put("category", BIDDocumentProvider.RegisterDocCategory.identity_document.name());
            tempParam.put("proofedBy", TextUtils.isEmpty(proofedBy) ? "blockid" : proofedBy);
            tempParam.put("face", b64Image);
            tempParam.put("verifiedScan", verifiedScan);

            tempParam.put("token", livenessToken);
            tempParam.put("proof", liveScanToken);

            registerLiveId(tempParam, context, keyPair, tenant, orchServiceName, orchFlowId, new IDocumentEnrollmentListener() {
                @Override
                public void onEnrollment(boolean success, ErrorManager.ErrorResponse e) {
                    applyEnrollLiveIdResult(tempParam, listener, success, e);
                }
            });
        });
    }

    /**
     * Returns the "face" entry of the stored live ID document, or null when none is stored;
     * tempLiveID is not consulted.
     */
    public String getLiveIDb64Image() {
        LinkedHashMap<String, Object> liveID = getLiveIDFromVault();
        return (liveID != null) ? liveID.get("face").toString() : null;
    }

    /**
     * PIN status is judged from memory, so it needs initialize or setPin first. Live ID status
     * comes from tempLiveID or the vault document list, and device status from the vault marker. A
     * null type returns false.
     */
    public boolean isAuthAssetEnrolled(AUTH_ASSET_TYPE type) {
        if (type == AUTH_ASSET_TYPE.AUTH_PIN) {
            return !TextUtils.isEmpty(sharedInstance.appPin);
        } else if (type == AUTH_ASSET_TYPE.AUTH_LIVE_ID) {
            if (sharedInstance.tempLiveID != null)
                return true;
            LinkedHashMap<String, Object> m = getLiveIDFromVault();
            return m != null;
        } else if (type == AUTH_ASSET_TYPE.AUTH_DEVICE) {
            return "true".equalsIgnoreCase(BIDVault.getInstance().getValue(AUTH_ASSET_TYPE.getVaultKeyId(type)));
        }

        return false;
    }

    /**
     * Chooses the reference face. First choice is the first identity document whose rfidFace is
     * present and whose doe is not before today, re-encoded to JPEG. If none qualifies or parsing
     * fails, it falls back to the live ID face re-encoded the same way, which is null or empty
     * when no live ID is stored.
     */
    private String getCurrentFace() {
        String fetchImg = getInstance().getLiveIDb64Image();
        if (!TextUtils.isEmpty(fetchImg)) {
            fetchImg = BitmapUtils.encodeBase64(
                    BitmapUtils.decodeBase64(fetchImg),
                    Bitmap.CompressFormat.JPEG, 100);
        }
        String userdoc = BIDDocumentProvider.getInstance().getUserDocument(
                "",
                "",
                BIDDocumentProvider.RegisterDocCategory.identity_document.name());

        JSONArray docs = null;

        try {

            if (!TextUtils.isEmpty(userdoc)) {
                docs = new JSONArray(userdoc);
            }

            if ((docs != null) && (docs.length() > 0)) {
                Date refDate = BIDUtil.getCurrentDate();
                JSONObject passport = BIDUtil.convertArrayToList(docs).stream()
                        .filter(document -> checkCurrentFaceValid(refDate, document))
                        .findFirst().orElse(null);

                // Throwing routes the no-match case into the catch below, which returns the live
                // ID face.
                if (passport == null)
                    throw new NoSuchElementException("No value present");

                String rfidFaceStr = passport.getString("rfidFace");
                if (TextUtils.isEmpty(rfidFaceStr))
                    return rfidFaceStr;

                return BitmapUtils.encodeBase64(BitmapUtils.decodeBase64(rfidFaceStr), Bitmap.CompressFormat.JPEG, 100);
            }

        } catch (Exception ignored) {
            return fetchImg;
        }

        return fetchImg;
    }

    /**
     * Returns true when the document has a non-empty rfidFace and its doe is on or after refDate.
     * For example, a doe one day before refDate makes after() true, so the document is rejected,
     * while a doe equal to refDate passes. A missing doe or any exception counts as invalid.
     */
    private static boolean checkCurrentFaceValid(Date refDate, JSONObject document) {
        try {
            Date doe = BIDUtil.getFormattedDate(document.getString("doe"));
            return document.has("rfidFace")
                    && !TextUtils.isEmpty(document.getString("rfidFace"))
                    && !refDate.after(doe);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Reads only the first certification's verified flag. An empty array, a missing flag or any
     * parse error counts as a mismatch and yields K_LIVEID_DOC_FACE_NOT_MATCH with the raw result,
     * while request failures pass the original error through. Unlike applyVerifyLiveIdResult, this
     * does not unlock the SDK.
     */
    private void applyVerifyFaceResult(IFaceComparisonListener listener, boolean isSuccess, String result, ErrorManager.ErrorResponse e) {
        boolean hasCompareSuccess = false;
        if (!isSuccess) {
            listener.onFaceCompareResult(isSuccess, (e));
        } else {
            try {
                UserAPI.DocuVerifyResult docResult = BIDUtil.JSONStringToObject(result, UserAPI.DocuVerifyResult.class);
                JSONObject jsonObject = new JSONObject(docResult.result);
                JSONArray jsonArray = jsonObject.getJSONArray("certifications");
                JSONObject verify_result = null;

                if (jsonArray.length() > 0)
                    verify_result = jsonArray.getJSONObject(0);

                if ((verify_result != null)
                        && (verify_result.has("verified"))) {
                    hasCompareSuccess = verify_result.getBoolean("verified");
                }
            } catch (Exception ignored) {
            }

            if (!hasCompareSuccess) {
                listener.onFaceCompareResult(false,
                        new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_LIVEID_DOC_FACE_NOT_MATCH.getCode(),
                                ErrorManager.CustomErrors.K_LIVEID_DOC_FACE_NOT_MATCH.getMessage(), result));
            } else {
                listener.onFaceCompareResult(isSuccess, (e));
            }
        }
    }

    /**
     * A non-empty liveScanResult is taken as an already obtained reply and parsed directly, with
     * no server call; it must have the same shape as a verifyDocument result. Otherwise the image
     * is sent for face_liveness alone.
     */
    private void checkLiveness(String b64Image, String liveScanResult, String flowId, String cb, LivenessCallback listener) {
        if (!TextUtils.isEmpty(liveScanResult)) {
            processLivenessResult(liveScanResult, listener);
            return;
        }
        // verify live id
        LinkedHashMap<String, Object> tempParam1 = new LinkedHashMap<>();
        tempParam1.put("id", K_LIVEID_DOCUMENT_ID);
        tempParam1.put("type", RegisterDocType.LIVE_ID.getValue());
        tempParam1.put("liveId", b64Image.replace("\n", ""));

        String[] types = {"face_liveness"};

        BlockIDSDK.getInstance().verifyDocument(tempParam1, types, flowId, cb, (status, result, e) -> {
            if (!status) {
                listener.onLivenessResult(false, null, null, (e));
                return;
            }
            processLivenessResult(result, listener);
        });
    }

    /**
     * Expects a JSON reply whose result field is itself a JSON string holding a certifications
     * array, and only the first element counts. For example, a first certification with verified
     * true, token "t" and no proof_jwt gives (true, "t", null). A false or missing verified flag,
     * an empty array or any parse error yields K_LIVENESS_CHECK_FAILED with the raw result and
     * null tokens.
     */
    private void processLivenessResult(String result, LivenessCallback listener) {
        boolean isFaceLive = false;
        String livenessToken = null;
        String liveScanToken = null;
        try {
            UserAPI.DocuVerifyResult tResult = BIDUtil.JSONStringToObject(result, UserAPI.DocuVerifyResult.class);
            JSONObject jsonObject = new JSONObject(tResult.result);
            JSONArray jsonArray = jsonObject.getJSONArray("certifications");
            JSONObject verifyResult = null;

            if (jsonArray.length() > 0)
                verifyResult = jsonArray.getJSONObject(0);

            if (verifyResult != null) {
                isFaceLive = verifyResult.has("verified")
                        && verifyResult.getBoolean("verified");

                livenessToken = verifyResult.has("token")
                        ? verifyResult.getString("token") : null;
                liveScanToken = verifyResult.has("proof_jwt")
                        ? verifyResult.getString("proof_jwt") : null;
            }
        } catch (Exception ignored) {
        }

        if (!isFaceLive) {
            listener.onLivenessResult(false,
                    null,
                    null,
                    new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_LIVENESS_CHECK_FAILED.getCode(),
                            ErrorManager.CustomErrors.K_LIVENESS_CHECK_FAILED.getMessage(), result));
        } else {
            listener.onLivenessResult(true, livenessToken, liveScanToken, null);
        }
    }

    /**
     * Sends the live ID map to the server as one document whose payload is the face image. proof
     * is wrapped in a one-element array and doe passed as a string, each null when absent. Both
     * enrollLiveId and the handlePreset retry use this path.
     */
    private void registerLiveId(LinkedHashMap<String, Object> liveID, Context applicationContext, APIKeyPair keyPair, BIDTenant tenant, String enrollSerialNames, String orchId, IDocumentEnrollmentListener cb) {
        UserAPI.initialize(applicationContext);
        UserAPI.getInstance().registerDocument(applicationContext,
                keyPair,
                tenant,
                enrollSerialNames,
                orchId,
                1, 1,
                liveID.get("face").toString(),
                liveID.get("id").toString(),
                liveID.get("type").toString(),
                liveID.get("category").toString(),
                liveID.get("proofedBy").toString(),
                ((liveID.get("proof") != null) ? new String[]{(String) liveID.get("proof")}
                        : null),
                ((liveID.get("doe") != null) ? liveID.get("doe").toString()
                        : null),
                (success, message, e, response) -> applyRegisterLiveIdResult(cb, success, message, e, response));
    }

    // Static bridges through which the callback classes reach the result handlers below.
    public static void registerLiveIdResult(IDocumentEnrollmentListener listener, boolean success, String message, ErrorManager.ErrorResponse e, UserAPI.RegisterUserDataResponse response) {
        getInstance().applyRegisterLiveIdResult(listener, success, message, e, response);
    }

    public static void deliverEnrollmentResult(IDocumentEnrollmentListener listener, boolean success, String message, ErrorManager.ErrorResponse e, UserAPI.RegisterUserDataResponse response) {
        getInstance().applyRegisterPinHashResult(listener, success, message, e, response);
    }

    public static void verifyLiveIdResult(BIDAuthProvider provider, IFaceComparisonListener listener, boolean isSuccess, String result, ErrorManager.ErrorResponse e) {
        provider.applyVerifyLiveIdResult(listener, isSuccess, result, e);
    }

    public static boolean isCurrentFaceValid(Date refDate, JSONObject document) {
        return checkCurrentFaceValid(refDate, document);
    }

    /**
     * Sets the vault's live ID registered flag that handlePreset checks, and stores the user IAL
     * when the reply carries one. The listener hears the outcome on success and failure alike.
     */
    private void applyRegisterLiveIdResult(IDocumentEnrollmentListener listener, boolean success, String message, ErrorManager.ErrorResponse e, UserAPI.RegisterUserDataResponse response) {
        if (success) {
            BIDVault.getInstance().setLiveIdRegistered(true);
            if ((response != null) && (response.ial != null) && (!TextUtils.isEmpty(response.ial.value))) {
                BIDVault.getInstance().setUserIal(response.ial.value);
            }
        }
        listener.onEnrollment(success, (e));
    }

    /**
     * Local storage happens only after the server has accepted the document.
     */
    public void applyEnrollLiveIdResult(LinkedHashMap<String, Object> param, IDocumentEnrollmentListener listener, boolean success, ErrorManager.ErrorResponse e) {
        if (success) {
            setLiveID(param);
        }
        listener.onEnrollment(success, (e));
    }

    /**
     * On a match the SDK is unlocked before the listener hears success. A mismatch, including an
     * unparsable reply, reports K_RESTORE_LIVE_ID_FAILED in restore mode and K_LIVE_ID_NOT_MATCH
     * otherwise, both with the raw result attached.
     */
    private void applyVerifyLiveIdResult(IFaceComparisonListener listener, boolean isSuccess, String result, ErrorManager.ErrorResponse e) {
        boolean hasCompareSuccess = false;
        if (!isSuccess) {
            listener.onFaceCompareResult(isSuccess, (e));
        } else {
            try {
                UserAPI.DocuVerifyResult docResult = BIDUtil.JSONStringToObject(result, UserAPI.DocuVerifyResult.class);
                JSONObject jsonObject = new JSONObject(docResult.result);
                JSONArray jsonArray = jsonObject.getJSONArray("certifications");
                JSONObject verify_result = null;

                if (jsonArray.length() > 0)
                    verify_result = jsonArray.getJSONObject(0);

                if ((verify_result != null)
                        && (verify_result.has("verified"))) {
                    hasCompareSuccess = verify_result.getBoolean("verified");
                }
            } catch (Exception ignored) {
            }

            if (!hasCompareSuccess) {
                listener.onFaceCompareResult(false,
                        BlockIDSDK.getInstance().isRestoreModeOn()
                                ? new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_RESTORE_LIVE_ID_FAILED.getCode(), ErrorManager.CustomErrors.K_RESTORE_LIVE_ID_FAILED.getMessage(), result)
                                : new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_LIVE_ID_NOT_MATCH.getCode(), ErrorManager.CustomErrors.K_LIVE_ID_NOT_MATCH.getMessage(), result));
            } else {
                unlockSDK();
                listener.onFaceCompareResult(isSuccess, null);
            }
        }
    }

    /**
     * Walks every certification and stops at the first failing face_liveness
     * (K_LIVENESS_CHECK_FAILED) or face_compare (K_LIVE_ID_NOT_MATCH). Other types are ignored,
     * and a missing verified flag counts as false. For example, liveness verified true followed by
     * compare verified false reports K_LIVE_ID_NOT_MATCH. Passing every entry unlocks the SDK and
     * reports success.
     */
    private void applyVerifyFaceWithLivenessResult(IVerifyFaceWithLivenessCallback listener, boolean isSuccess, String result, ErrorManager.ErrorResponse e) {
        if (!isSuccess) {
            listener.onVerifyFaceWithLivenessResult(isSuccess, e);
            return;
        }
        try {
            UserAPI.DocuVerifyResult docResult = BIDUtil.JSONStringToObject(result, UserAPI.DocuVerifyResult.class);
            JSONObject jsonObject = new JSONObject(docResult.result);
            JSONArray jsonArray = jsonObject.getJSONArray("certifications");
            // An empty array is forced into the catch, which reports K_SOMETHING_WENT_WRONG, so it
            // cannot fall through to success.
            if (jsonArray.length() == 0) throw new JSONException("certifications");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                String type = jsonObject1.optString("type");
                boolean verified = jsonObject1.optBoolean("verified", false);
                if ("face_liveness".equals(type)) {
                    if (!verified) {
                        listener.onVerifyFaceWithLivenessResult(false,
                                new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_LIVENESS_CHECK_FAILED.getCode(), ErrorManager.CustomErrors.K_LIVENESS_CHECK_FAILED.getMessage(), result));
                        return;
                    }
                } else if ("face_compare".equals(type) && !verified) {
                    listener.onVerifyFaceWithLivenessResult(false,
                            new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_LIVE_ID_NOT_MATCH.getCode(), ErrorManager.CustomErrors.K_LIVE_ID_NOT_MATCH.getMessage(), result));
                    return;
                }
            }
        } catch (Exception ignored) {
            listener.onVerifyFaceWithLivenessResult(false,
                    new ErrorManager.ErrorResponse(ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getCode(), ErrorManager.CustomErrors.K_SOMETHING_WENT_WRONG.getMessage(), result));
            return;
        }

        unlockSDK();
        listener.onVerifyFaceWithLivenessResult(true, null);
    }

    /**
     * Sets the vault's PIN registered flag read by handlePreset and updates the user IAL when one
     * is present; the listener hears the outcome either way.
     */
    private void applyRegisterPinHashResult(IDocumentEnrollmentListener listener, boolean success, String message, ErrorManager.ErrorResponse e, UserAPI.RegisterUserDataResponse response) {
        if (success) {
            BIDVault.getInstance().setPinRegistered(true);
            if ((response != null) && (response.ial != null) && (!TextUtils.isEmpty(response.ial.value))) {
                BIDVault.getInstance().setUserIal(response.ial.value);
            }
        }
        listener.onEnrollment(success, (e));
    }

    /**
     * The PIN hash itself is the registered document payload, and no proof or expiry is sent.
     */
    private void registerPinHash(String pinHash, String proofedBy, Context applicationContext, APIKeyPair keyPair, BIDTenant tenant, String enrollSerialNames, String orchId, IDocumentEnrollmentListener cb) {
        UserAPI.initialize(applicationContext);
        UserAPI.getInstance().registerDocument(applicationContext,
                keyPair,
                tenant,
                enrollSerialNames,
                orchId,
                1, 1,
                pinHash,
                K_PIN_DOCUMENT_ID,
                RegisterDocType.PIN.getValue(),
                BIDDocumentProvider.RegisterDocCategory.misc_document.name(),
                proofedBy,
                null, null,
                (success, message, e, response) -> applyRegisterPinHashResult(cb, success, message, e, response));
    }

    /**
     * Unlocks, then stores the hash through setPin, which also writes the vault document unless
     * restore mode is on. Nothing changes locally on failure.
     */
    public void applyEnrollPinResult(String s, String p, IDocumentEnrollmentListener listener, boolean success, ErrorManager.ErrorResponse e) {
        if (success) {
            unlockSDK();

            sharedInstance.appPin = s;
            setPin(s, p);
        }
        listener.onEnrollment(success, (e));
    }

    /**
     * All three fields must match, and a missing key throws JSONException, which counts as no
     * match. equals compares the stored objects, so a value of a different type from the constants
     * does not match.
     */
    private static boolean checkPinDocument(JSONObject document) {
        try {
            return document.get("id").equals(K_PIN_DOCUMENT_ID)
                    && document.get("type").equals(RegisterDocType.PIN.getValue())
                    && document.get("category").equals(BIDDocumentProvider.RegisterDocCategory.misc_document.name());
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The same three-field match as checkPinDocument, applied to the live ID document; a missing
     * key is printed and counts as no match.
     */
    private static boolean checkLiveIdDocument(JSONObject document) {
        try {
            return (document.get("id").equals(K_LIVEID_DOCUMENT_ID) == true && document.get("type").equals(RegisterDocType.LIVE_ID.getValue()) == true && document.get("category").equals(BIDDocumentProvider.RegisterDocCategory.identity_document.name()) == true);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Keeps the map in memory and, outside restore mode, writes it to the vault at once, which
     * also clears tempLiveID. In restore mode it stays pending until setLiveIdInVault runs.
     */
    public void setLiveID(LinkedHashMap<String, Object> licenseId) {
        tempLiveID = licenseId;

        if (!BlockIDSDK.getInstance().isRestoreModeOn()) {
            setLiveIdInVault();
        }
    }

    /**
     * Does nothing when no live ID is pending. Clearing tempLiveID after the write makes later
     * reads come from the vault.
     */
    public void setLiveIdInVault() {
        if (tempLiveID == null) return;

        BIDDocumentProvider.getInstance().setDocument(tempLiveID);
        tempLiveID = null;
    }

    /**
     * Finds the first document-list entry accepted by checkLiveIdDocument, loads its stored value
     * by uuid and parses it with Gson into an ordered map. An empty list, no match or a JSON error
     * returns null.
     */
    private LinkedHashMap<String, Object> getLiveIDFromVault() {
        LinkedHashMap<String, Object> returnValue = null;
        String docsList = BIDVault.getInstance().getDocsList();

        if (TextUtils.isEmpty(docsList)) return returnValue;

        try {
            JSONArray docsListArr = new JSONArray(docsList);
            List<JSONObject> fList = BIDUtil.convertArrayToList(docsListArr).stream().filter(BIDAuthProvider::checkLiveIdDocument)
                    .collect(Collectors.toList());
            if ((fList != null) && (fList.size() > 0)) {
                JSONObject doc = fList.get(0);
                String uuid = doc.getString("uuid");

                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                java.lang.reflect.Type gsonType = new TypeToken<LinkedHashMap<String, Object>>() {
                }.getType();
                String dataString = BIDVault.getInstance().getStoredValue(uuid);
                returnValue = gson.fromJson(dataString, gsonType);
            }
        } catch (JSONException ignored) {
        }
        return returnValue;
    }

    /**
     * Static so the removal callback can call it directly. On success it removes the local PIN
     * document and clears the in-memory PIN, after which isAuthAssetEnrolled(AUTH_PIN) is false
     * and verifyPin fails. It then updates the IAL if one is present.
     */
    public static void applyUnenrollPinResult(LinkedHashMap mDoc, IDocumentUnEnrollmentListener listener, boolean success, String message, ErrorManager.ErrorResponse e, UserAPI.RegisterUserDataResponse response) {
        if (success) {
            BIDDocumentProvider.getInstance().removeUserDocument(mDoc);
            sharedInstance.appPin = null;
            sharedInstance.pinProofedBy = null;
            if ((response != null) && (response.ial != null) && (!TextUtils.isEmpty(response.ial.value))) {
                BIDVault.getInstance().setUserIal(response.ial.value);
            }
        }
        listener.onUnEnrollment(success, (e));
    }

    /**
     * Each constant carries the vault key for its asset. AUTH_DEVICE's key holds the "true"
     * marker, and AUTH_LIVE_ID's key is checked by enrollLiveId.
     */
    @Keep
    public enum AUTH_ASSET_TYPE {
        AUTH_PIN("com.bid.auth.pin"),
        AUTH_LIVE_ID("com.bid.auth.liveid"),
        AUTH_DEVICE("com.bid.auth.device");

        private final String vaultKeyId;

        AUTH_ASSET_TYPE(String vaultKeyId) {
            this.vaultKeyId = vaultKeyId;
        }

        public static String getVaultKeyId(AUTH_ASSET_TYPE type) {
            return type.vaultKeyId;
        }
    }
}
