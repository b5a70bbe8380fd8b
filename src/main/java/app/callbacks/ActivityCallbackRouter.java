/*
 * Routes callbacks from camera futures, transport scheduling, SDK responses and activity results
 * to the object passed in as target, casting it to the type each callback expects. Where one
 * interface serves several targets, the kind field picks the cast and branch. The largest path
 * turns a scope response into consent rows on a UserConsentActivity, one row per kind of requested
 * data, then posts a follow-up task to the main thread. Activity results either finish the restore
 * screen or drive authentication, which may first request or check a SCEP certificate before
 * processAuthRequest runs. Each instance is fixed to one target and kind at construction.
 */
package app.callbacks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.document.RegisterDocType;
import com.ixdevik.blockid.sdk.documentScanner.DocumentScannerActivity;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.acr.DeepLinkActivity;
import com.ixdevik.kernel.ui.addaccount.AuthRequestModel;
import com.ixdevik.kernel.ui.liveid.LiveIDScanningActivity;
import com.ixdevik.kernel.ui.restore.viaQR.RestoreInfoPartTwoActivity;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;
import com.ixdevik.kernel.ui.userconsent.ConsentScreenViews;
import com.ixdevik.kernel.ui.userconsent.Scopes;
import com.ixdevik.kernel.ui.userconsent.UserConsentActivity;
import com.ixdevik.kernel.utils.SuccessDialog;
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;
import camerainfo.CharacteristicsSource;
import capture.CaptureRequestTracker;
import app.capture.ConsentScreenTask;
import app.consent.ScepResponseHandler;
import app.consent.ScepResponseRetryHandler;
import com.google.android.datatransport.runtime.TransportContext;
import focus.FocusResultWaiter;
import app.image.Base64BitmapDecoder;
import scheduling.SchedulerInitializer;
import surface.SurfaceOutputHolder;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import tasks.DismissDialogTask;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class implements eight callback interfaces, so each callback casts target to the type that
 * callback expects; a mismatched target fails with a ClassCastException on first use. Only
 * attachCompleter and onActivityResult read kind, and each sends any value it does not match to
 * its default branch.
 */
public final class ActivityCallbackRouter implements CallbackToFutureAdapter.Resolver,
        CharacteristicsSource,
        SynchronizationGuard.CriticalSection,
        ApiResponseCallback,
        BlockIDSDK.DocumentSessionCallback,
        BlockIDSDK.LiveIDCallback,
        ActivityResultCallback,
        BlockIDSDK.GetScopeCallback {
    /**
     * Selects the branch in attachCompleter (1, 3, otherwise default) and in onActivityResult (9,
     * otherwise default); the other callbacks ignore it.
     */
    public final int kind;
    /**
     * The receiver every callback works on; its required type depends on which interface method is
     * called and, for two of them, on kind.
     */
    public final Object target;

    /**
     * Both values are final, so one instance stays bound to a single receiver and branch for its
     * whole life.
     */
    public ActivityCallbackRouter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }


    // --- CallbackToFutureAdapter.Resolver ---
    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // The completer is stored on the target so that the target can later complete the future,
        // and the returned string serves as the future's debug description, which is why each
        // branch returns a different label.
        switch (kind) {
            case 1:
                ((FocusResultWaiter) target).completer = completer;
                return "waitFor3AResult";
            case 3:
                ((CaptureRequestTracker) target).completer = completer;
                return "RequestCompleteFuture";
            default:
                ((SurfaceOutputHolder) target).closeCompleter = completer;
                return "SurfaceOutputImpl close future complete";
        }
    }


    // --- BlockIDSDK.DocumentSessionCallback ---
    @Override
    public void onDocumentSessionResponse(boolean success, String message, ErrorManager.ErrorResponse errorResponse) {
        // Forwards the session outcome unchanged to the scanner activity's static handler, which
        // gets the activity as an explicit argument.
        DocumentScannerActivity.forwardSessionCreated(((DocumentScannerActivity)target), success, message, errorResponse);
    }


    // --- SynchronizationGuard.CriticalSection ---
    @Override
    public Object execute() {
        // Runs inside the synchronization guard, so loading the active contexts and scheduling
        // them happen as one critical section.
        SchedulerInitializer initializer = (SchedulerInitializer)target;
        // Each active transport context is handed to the work scheduler with the value 1; an empty
        // store schedules nothing.
        for (TransportContext item : initializer.eventStore.loadActiveContexts()) {
            initializer.workScheduler.schedule(item, 1);
        }
        // The critical section produces no result, so null is returned.
        return null;
    }


    // --- CharacteristicsSource ---
    @Override
    public Object get(CameraCharacteristics.Key key) {
        // Delegates the lookup straight to the compat characteristics wrapper, so the caller sees
        // whatever value or null it returns.
        return ((CameraCharacteristicsCompat)target).get(key);
    }


    // --- BlockIDSDK.GetScopeCallback ---
    @Override
    public void onGetScopeResponse(LinkedHashMap<String, Object> responseMap, ErrorManager.ErrorResponse errorResponse) {
        // Base64 strings in the response may contain newlines, which are stripped before every
        // image decode below.
        final String LINE_BREAK = "\n";
        UserConsentActivity userConsentActivity = (UserConsentActivity) target;
        // An unauthorized-access error skips building the screen entirely and only posts a
        // ConsentScreenTask to the main looper; any other error, or none, falls through to
        // building the rows.
        if (errorResponse != null && errorResponse.getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ConsentScreenTask(userConsentActivity, errorResponse, 7));

        } else {
            // userid is copied only when present, so an earlier value on the activity survives a
            // response without it.
            if (responseMap.containsKey("userid")) {
                userConsentActivity.userId = (String) responseMap.get("userid");
            }
            boolean showName = false;

            if (BIDDocumentProvider.getInstance().isDocumentEnrolled(RegisterDocType.PPT.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name()) ||
                    BIDDocumentProvider.getInstance().isDocumentEnrolled(RegisterDocType.DL.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name()) ||
                    BIDDocumentProvider.getInstance().isDocumentEnrolled(RegisterDocType.NATIONAL_ID.getValue(), BIDDocumentProvider.RegisterDocCategory.identity_document.name())) {
                // the name is only listed when an identity document is enrolled
                showName = true;
            }
            // A name row needs both an enrolled identity document and at least one name scope in
            // the response.
            if (showName && (responseMap.containsKey(Scopes.K_SCOPE_FIRST_NAME.getValue()) || responseMap.containsKey(Scopes.K_SCOPE_LAST_NAME.getValue()))) {
                String name = null;
                if (responseMap.containsKey(Scopes.K_SCOPE_FIRST_NAME.getValue()) && responseMap.containsKey(Scopes.K_SCOPE_LAST_NAME.getValue())) {
                    // With both parts present they are joined with one space, so "Ana" and "Li"
                    // give "Ana Li"; concatenation also turns non-string values into text, while
                    // the single-part branches cast to String.
                    name = responseMap.get(Scopes.K_SCOPE_FIRST_NAME.getValue()) + " " + responseMap.get(Scopes.K_SCOPE_LAST_NAME.getValue());
                } else if (responseMap.containsKey(Scopes.K_SCOPE_FIRST_NAME.getValue())) {
                    name = (String) responseMap.get(Scopes.K_SCOPE_FIRST_NAME.getValue());
                } else if (responseMap.containsKey(Scopes.K_SCOPE_LAST_NAME.getValue())) {
                    name = (String) responseMap.get(Scopes.K_SCOPE_LAST_NAME.getValue());
                }
                userConsentActivity.consentViews.add(new ConsentScreenViews(0, userConsentActivity.getString(R.string.label_name), name, null, null));
            }

            // The credential row is built only when the VC scope was requested and a credential
            // JSON string exists; the placeholder card is shown before parsing starts.
            if (userConsentActivity.scopes.contains(Scopes.K_SCOPE_VC.getValue()) && userConsentActivity.vcObject != null) {
                try {
                    userConsentActivity.placeholderCard.setVisibility(View.VISIBLE);
                    // A JSONException from parsing vcObject or its vc field jumps to the catch
                    // below, which still adds the credential row, so every path into this block
                    // adds exactly one credential row.
                    JSONObject jsonObject = new JSONObject(userConsentActivity.vcObject);
                    JSONObject vcJsonObject = new JSONObject(jsonObject.getString("vc"));

                    if (jsonObject.has("vcType")) {
                        userConsentActivity.credTypeText.setText(jsonObject.getString("vcType"));
                    }

                    if (jsonObject.has("vc")) {
                        if (vcJsonObject.has("issuer")) {
                            JSONObject issuerObject = vcJsonObject.getJSONObject("issuer");
                            // The logo is loaded only when the issuer has a non-empty logo value;
                            // Glide crops it to fill the logo view.
                            if (issuerObject.has("logo") && !TextUtils.isEmpty(issuerObject.getString("logo"))) {
                                Glide.with(userConsentActivity).load(issuerObject.getString("logo")).centerCrop().into(userConsentActivity.vcLogoView);
                            }
                        }
                        if (vcJsonObject.has("issuanceDate")) {
                            String issuanceDateValue = vcJsonObject.getString("issuanceDate");
                            String issuanceDate = null;
                            try {
                                // The trailing Z is matched as a literal, so the text is read in
                                // the default time zone and formatted again in that zone, keeping
                                // the same year, month and day.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                                Date date = simpleDateFormat.parse(issuanceDateValue);
                                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                String formattedDate = simpleDateFormat1.format(date.getTime());
                                issuanceDate = formattedDate;
                            } catch (Exception e) {
                                // an unparsable date leaves the field empty
                            }

                            userConsentActivity.issuedDateText.setText(issuanceDate);
                        }
                        if (vcJsonObject.has("credentialSubject")) {
                            JSONObject credentialSubjectObject = vcJsonObject.getJSONObject("credentialSubject");
                            if (credentialSubjectObject.has("companyName")) {
                                userConsentActivity.issuedNameText.setText(credentialSubjectObject.getString("companyName"));
                            }
                        }
                    }

                    // The row takes the activity's credentialSubject field, not the
                    // credentialSubject object parsed above.
                    userConsentActivity.consentViews.add(new ConsentScreenViews(3, userConsentActivity.credentialSubject));
                } catch (JSONException e) {
                    userConsentActivity.consentViews.add(new ConsentScreenViews(3, userConsentActivity.credentialSubject));
                }
            }

            if (!responseMap.containsKey(Scopes.K_SCOPE_LIVEID.getValue()) && !responseMap.containsKey(Scopes.K_SCOPE_LIVEID_OBJECT.getValue())) {
            } else {
                // If both LiveID keys are present, the face read from the LiveID object is decoded
                // last and replaces the plain LiveID image.
                Bitmap selfie = null;
                Bitmap base64Decode = null;
                if (responseMap.containsKey(Scopes.K_SCOPE_LIVEID.getValue())) {
                    selfie = Base64BitmapDecoder.decode(responseMap.get(Scopes.K_SCOPE_LIVEID.getValue()).toString().replace(LINE_BREAK, ""));
                    base64Decode = selfie;
                }

                if (responseMap.containsKey(Scopes.K_SCOPE_LIVEID_OBJECT.getValue())) {
                    selfie = Base64BitmapDecoder.decode(userConsentActivity.readJsonField(responseMap, Scopes.K_SCOPE_LIVEID_OBJECT.getValue(), "face"));
                    base64Decode = selfie;
                }

                // One LiveID row is added whenever either LiveID key exists, even if decoding
                // produced a null bitmap.
                userConsentActivity.consentViews.add(new ConsentScreenViews(1, base64Decode, userConsentActivity.getString(R.string.label_liveid)));
            }

            if (!responseMap.containsKey(Scopes.K_SCOPE_DL.getValue()) && !responseMap.containsKey(Scopes.K_SCOPE_DL_OBJECT.getValue()) && !responseMap.containsKey(Scopes.K_SCOPE_DL_BACK_IMG.getValue()) && !responseMap.containsKey(Scopes.K_SCOPE_DL_FRONT_IMG.getValue())) {
            } else {
                Bitmap dlBackImage = null;
                Bitmap dlFrontImage = null;
                String dlIdNumber = null;
                boolean hasImage = false;
                if (responseMap.containsKey(Scopes.K_SCOPE_DL.getValue())) {
                    // The plain DL scope takes priority over the DL object as the source of
                    // documentId; the object is read only when the plain scope is missing.
                    dlIdNumber = userConsentActivity.readJsonField(responseMap, Scopes.K_SCOPE_DL.getValue(), "documentId");
                } else if (responseMap.containsKey(Scopes.K_SCOPE_DL_OBJECT.getValue())) {
                    dlIdNumber = userConsentActivity.readJsonField(responseMap, Scopes.K_SCOPE_DL_OBJECT.getValue(), "documentId");
                }
                if (responseMap.containsKey(Scopes.K_SCOPE_DL_FRONT_IMG.getValue())) {
                    dlFrontImage = Base64BitmapDecoder.decode(responseMap.get(Scopes.K_SCOPE_DL_FRONT_IMG.getValue()).toString().replace(LINE_BREAK, ""));
                }
                if (responseMap.containsKey(Scopes.K_SCOPE_DL_BACK_IMG.getValue())) {
                    dlBackImage = Base64BitmapDecoder.decode(responseMap.get(Scopes.K_SCOPE_DL_BACK_IMG.getValue()).toString().replace(LINE_BREAK, ""));
                }

                // The image label is shown only if at least one side decoded to a non-null bitmap.
                if (dlFrontImage != null || dlBackImage != null) {
                    hasImage = true;
                }
                // The id label and value are both null when the document id is empty, so the row
                // can carry images without an id line.
                userConsentActivity.consentViews.add(new ConsentScreenViews(2, !TextUtils.isEmpty(dlIdNumber) ? userConsentActivity.getString(R.string.label_dl_id) : null,
                        !TextUtils.isEmpty(dlIdNumber) ? dlIdNumber : null, hasImage ? userConsentActivity.getString(R.string.label_dl_img) : null, dlFrontImage, dlBackImage));
            }

            if (!responseMap.containsKey(Scopes.K_SCOPE_PPT.getValue()) && !responseMap.containsKey(Scopes.K_SCOPE_PPT_OBJECT.getValue()) && !responseMap.containsKey(Scopes.K_SCOPE_PPT_IMG.getValue())) {
            } else {
                Bitmap pptImg = null;
                String pptIdNumber = null;
                // Same rule as for the DL: the plain passport scope is preferred over the passport
                // object for documentId.
                if (responseMap.containsKey(Scopes.K_SCOPE_PPT.getValue())) {
                    pptIdNumber = userConsentActivity.readJsonField(responseMap, Scopes.K_SCOPE_PPT.getValue(), "documentId");
                } else if (responseMap.containsKey(Scopes.K_SCOPE_PPT_OBJECT.getValue())) {
                    pptIdNumber = userConsentActivity.readJsonField(responseMap, Scopes.K_SCOPE_PPT_OBJECT.getValue(), "documentId");
                }
                if (responseMap.containsKey(Scopes.K_SCOPE_PPT_IMG.getValue())) {
                    pptImg = Base64BitmapDecoder.decode(responseMap.get(Scopes.K_SCOPE_PPT_IMG.getValue()).toString().replace(LINE_BREAK, ""));
                }

                // A passport has only one image, so the second image slot is always null and the
                // image label depends on that single bitmap.
                userConsentActivity.consentViews.add(new ConsentScreenViews(2, !TextUtils.isEmpty(pptIdNumber) ? userConsentActivity.getString(R.string.label_ppt_number) : null,
                        !TextUtils.isEmpty(pptIdNumber) ? pptIdNumber : null, pptImg != null ? userConsentActivity.getString(R.string.label_ppt_img) : null, pptImg, null));
            }

            if (!responseMap.containsKey(Scopes.K_SCOPE_NID.getValue()) && !responseMap.containsKey(Scopes.K_SCOPE_NID_OBJECT.getValue()) && !responseMap.containsKey(Scopes.K_SCOPE_NID_FRONT_IMG.getValue()) && !responseMap.containsKey(Scopes.K_SCOPE_NID_BACK_IMG.getValue())) {
            } else {
                Bitmap nationalIdFrontImg = null;
                Bitmap nationalIdBackImg = null;
                String nationalIdNumber = null;
                boolean hasImage = false;
                // The national ID row follows the DL pattern: id from the plain scope first, then
                // the object, with front and back images decoded separately.
                if (responseMap.containsKey(Scopes.K_SCOPE_NID.getValue())) {
                    nationalIdNumber = userConsentActivity.readJsonField(responseMap, Scopes.K_SCOPE_NID.getValue(), "documentId");
                } else if (responseMap.containsKey(Scopes.K_SCOPE_NID_OBJECT.getValue())) {
                    nationalIdNumber = userConsentActivity.readJsonField(responseMap, Scopes.K_SCOPE_NID_OBJECT.getValue(), "documentId");
                }
                if (responseMap.containsKey(Scopes.K_SCOPE_NID_FRONT_IMG.getValue())) {
                    nationalIdFrontImg = Base64BitmapDecoder.decode(responseMap.get(Scopes.K_SCOPE_NID_FRONT_IMG.getValue()).toString().replace(LINE_BREAK, ""));
                }
                if (responseMap.containsKey(Scopes.K_SCOPE_NID_BACK_IMG.getValue())) {
                    nationalIdBackImg = Base64BitmapDecoder.decode(responseMap.get(Scopes.K_SCOPE_NID_BACK_IMG.getValue()).toString().replace(LINE_BREAK, ""));
                }

                if (nationalIdFrontImg != null || nationalIdBackImg != null) {
                    hasImage = true;
                }
                userConsentActivity.consentViews.add(new ConsentScreenViews(2, !TextUtils.isEmpty(nationalIdNumber) ? userConsentActivity.getString(R.string.label_national_id) : null,
                        !TextUtils.isEmpty(nationalIdNumber) ? nationalIdNumber : null, hasImage ? userConsentActivity.getString(R.string.label_national_id_img) : null, nationalIdFrontImg, nationalIdBackImg));
            }

            // Any one of the three SSN keys produces a single row that can hold both the full
            // number and the last four digits.
            if (responseMap.containsKey(Scopes.K_SCOPE_SSN.getValue()) || responseMap.containsKey(Scopes.K_SCOPE_SSNL4.getValue()) ||
                    responseMap.containsKey(Scopes.K_SCOPE_SSN_OBJECT.getValue())) {

                String ssn = null;
                String ssnl4 = null;

                // The full number is read from the plain SSN scope when present, otherwise from
                // the SSN object, using the SSN field name in both cases.
                if (responseMap.containsKey(Scopes.K_SCOPE_SSN.getValue())) {
                    ssn = userConsentActivity.readJsonField(responseMap, Scopes.K_SCOPE_SSN.getValue(), Scopes.K_SCOPE_SSN.getValue());
                } else if (responseMap.containsKey(Scopes.K_SCOPE_SSN_OBJECT.getValue())) {
                    ssn = userConsentActivity.readJsonField(responseMap, Scopes.K_SCOPE_SSN_OBJECT.getValue(), Scopes.K_SCOPE_SSN.getValue());
                }

                if (responseMap.containsKey(Scopes.K_SCOPE_SSNL4.getValue())) {
                    ssnl4 = userConsentActivity.readJsonField(responseMap, Scopes.K_SCOPE_SSNL4.getValue(), Scopes.K_SCOPE_SSN.getValue());
                }

                // Each half of the row is filled only when its value is non-empty, and values go
                // through formatCode before display.
                userConsentActivity.consentViews.add(new ConsentScreenViews(0, !TextUtils.isEmpty(ssn) ? userConsentActivity.getString(R.string.label_ssn) : null,
                        !TextUtils.isEmpty(ssn) ? userConsentActivity.formatCode(ssn) : null, !TextUtils.isEmpty(ssnl4) ? userConsentActivity.getString(R.string.label_ssn) : null,
                        !TextUtils.isEmpty(ssnl4) ? userConsentActivity.formatCode(ssnl4) : null));
            }

            // Posted only after every row has been added, so the task sees the complete
            // consentViews list, and it runs on the main thread whichever thread delivered the
            // response.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new DelayedDismissRunnable(userConsentActivity, responseMap, 6));
        }
    }

    // --- ActivityResultCallback ---
    @Override
    public void onActivityResult(Object dataItem) {
        switch (kind) {
            case 9: {
                RestoreInfoPartTwoActivity restoreActivity = (RestoreInfoPartTwoActivity) target;
                ActivityResult result = (ActivityResult) dataItem;
                // The restore screen closes only on cancellation; any other result code leaves it
                // open.
                if (result.getResultCode() == Activity.RESULT_CANCELED) {
                    restoreActivity.finish();
                }
                return;
            }
            default: {
                AuthenticatorActivity authenticatorActivity = (AuthenticatorActivity) target;
                ActivityResult result = (ActivityResult) dataItem;
                int resultCode = result.getResultCode();
                // Authentication proceeds only when the result is OK and carries an Intent,
                // because every value below is read from it.
                if (resultCode == Activity.RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    // Progress is shown and the in-progress flag set before any network call,
                    // including the SCEP paths that return early.
                    authenticatorActivity.progressBar.setVisibility(View.VISIBLE);
                    authenticatorActivity.pleaseWaitText.setVisibility(View.VISIBLE);
                    authenticatorActivity.isRequestInProgress = true;
                    AuthRequestModel model = new Gson().fromJson(data.getStringExtra("authRequestModel"), AuthRequestModel.class);
                    // Missing coordinates default to 0.0 rather than failing.
                    double lat = data.getDoubleExtra("lat", 0.0);
                    double lon = data.getDoubleExtra("lon", 0.0);
                    String authFactor = data.getStringExtra("K_AUTH_FACTOR");
                    HashMap<String, Object> extras = new HashMap<>();
                    if (data.hasExtra("K_VC_TYPE")) {
                        try {
                            // The presentation is keyed by its type, so a K_VC_TYPE of "employee"
                            // is stored as "vp_employee" with the parsed K_VP_OBJECT as its value.
                            extras.put("vp_" + data.getStringExtra("K_VC_TYPE"), new JSONObject(data.getStringExtra("K_VP_OBJECT")));
                        } catch (JSONException e) {
                            // an invalid presentation is left out
                        }
                    }
                    if (data.hasExtra("K_SELECTED_NUMBER")) {
                        extras.put("challengeResponse", data.getStringExtra("K_SELECTED_NUMBER"));
                    }
                    // The SCEP certificate steps run only for requests whose scopes include
                    // scep_creds; all others go straight to processAuthRequest.
                    if (model.scopes.contains("scep_creds")) {
                        BIDLinkedAccount account = (BIDLinkedAccount) BlockIDSDK.getInstance().getSelectedAccount().getDataObject();
                        // Both the SCEP token and the smartcard hash must be non-empty; a null
                        // account also counts as having no credentials.
                        boolean hasScepCredentials = account != null && !TextUtils.isEmpty(account.getSceptoken())
                                && !TextUtils.isEmpty(account.getSmartcardhash());
                        if (!hasScepCredentials) {
                            // Without both the SCEP token and the smartcard hash the certificate
                            // is requested first; ScepResponseHandler carries everything needed to
                            // finish authentication later.
                            String userId = data.getStringExtra("user_id");
                            BIDLinkedAccount selectedAccount = (BIDLinkedAccount) BlockIDSDK.getInstance().getSelectedAccount().getDataObject();
                            BlockIDSDK.getInstance().requestSCEPCertificate(selectedAccount,
                                    new ScepResponseHandler(authenticatorActivity, userId, extras, model, lat, lon, authFactor));
                            return;
                        }
                        BIDLinkedAccount selectedAccount = (BIDLinkedAccount) BlockIDSDK.getInstance().getSelectedAccount().getDataObject();
                        // the certificate is checked when its expiry is unknown or within the next 30 days
                        boolean checkNeeded = true;
                        // An empty expiry leaves checkNeeded true, so the certificate is checked.
                        if (!TextUtils.isEmpty(selectedAccount.getScepExpiry())) {
                            // Unlike the issuance date above, this parser is set to UTC, so the
                            // expiry is read as a UTC instant.
                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.DATE, 30);
                            Date threshold = calendar.getTime();
                            try {
                                Date expiry = format.parse(selectedAccount.getScepExpiry());
                                if (expiry != null) {
                                    // The threshold is now plus 30 days: an expiry 10 days away is
                                    // before the threshold and triggers a check, while one 60 days
                                    // away skips it.
                                    checkNeeded = threshold.after(expiry);
                                }
                            } catch (ParseException e) {
                                // An unparsable expiry is treated like an unknown one and forces
                                // the check.
                                checkNeeded = true;
                            }
                        }
                        if (checkNeeded) {
                            String userId = data.getStringExtra("user_id");
                            BIDLinkedAccount linkedAccount = (BIDLinkedAccount) BlockIDSDK.getInstance().getSelectedAccount().getDataObject();
                            // The retry handler carries the same request data as the request path,
                            // so authentication can continue after the check; returning here keeps
                            // processAuthRequest from also running now.
                            BlockIDSDK.getInstance().checkSCEPCertificate(linkedAccount,
                                    new ScepResponseRetryHandler(authenticatorActivity, userId, extras, model, lat, lon, authFactor));
                            return;
                        }
                    }
                    // Reached when the request has no scep_creds scope, or when credentials exist
                    // and the expiry is more than 30 days away.
                    authenticatorActivity.processAuthRequest(data.getStringExtra("user_id"), extras, model, lat, lon, authFactor);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Intent data = result.getData();
                    String reason;
                    // An explicit cancel extra wins over a failure message; without either, or
                    // without an Intent, the logged reason is "Fail".
                    if (data != null && data.hasExtra("K_REQUEST_CANCELED")) {
                        reason = "Cancel Request";
                    } else {
                        reason = data != null && data.hasExtra("K_REQUEST_FAILED") ? data.getStringExtra("K_REQUEST_FAILED") : "Fail";
                    }
                    authenticatorActivity.logAuthEvent(reason);
                    // The stored deep link is cleared before closing, so a cancelled or failed
                    // request is not replayed.
                    DeepLinkActivity.deepLinkUrl = null;
                    authenticatorActivity.closeFlow();
                }
                return;
            }
        }
    }

    // --- BlockIDSDK.LiveIDCallback ---
    @Override
    public void onLiveIDResponse(boolean succeeded, String message, ErrorManager.ErrorResponse errorResponse) {
        LiveIDScanningActivity liveIDScanningActivity = (LiveIDScanningActivity) this.target;
        // Scanning is unlocked before branching, so both success and failure allow the next scan.
        liveIDScanningActivity.scanLocked = false;
        if (succeeded) {
            Dialog successDialog = new SuccessDialog(liveIDScanningActivity, liveIDScanningActivity.getResources().getString(R.string.label_liveid_enrollment_successful));
            successDialog.show();
            // The success dialog is dismissed by DismissDialogTask 2000 milliseconds later, on a
            // Handler bound to the calling thread's looper.
            new Handler().postDelayed(new DismissDialogTask(liveIDScanningActivity, successDialog, 5), 2000);
        } else {
            // On failure no dialog is shown; the error response is passed to the activity to
            // display.
            liveIDScanningActivity.showError(errorResponse);
        }
    }


    // --- ApiResponseCallback ---
    @Override
    public void apiResponse(boolean success, String message, ErrorManager.ErrorResponse error, Object extra) {
        // The untyped extra must be a tenant-info response and target a community-info callback;
        // both are cast before the static handler turns the result into that callback's response.
        BlockIDSDK.handleTenantInfoResponse((BlockIDSDK.CommunityInfoCallback) target, success, message, error, (TenantInfoApi.FetchTenantInfoResponse) extra);
    }
}
