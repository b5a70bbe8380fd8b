/*
 * Bundles many unrelated single-method callbacks into one class: each instance holds a target
 * object and an int kind, and every callback casts target to the type it needs before acting on
 * it. Only apply, attachCompleter and apiResponse switch on kind; the other methods ignore it and
 * assume target already has their expected type. Whoever constructs an instance must therefore
 * pair the target with the interface the handler is registered under, or the cast fails with
 * ClassCastException when that callback runs.
 */
package app.callbacks;

import android.view.Gravity;
import android.view.View;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.camera2.CaptureRequest;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.fragment.app.Fragment;

import app.push.BaseActivity;
import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.sessions.EventGDTLogger;
import com.google.firebase.sessions.SessionEvent;
import com.google.firebase.sessions.SessionEvents;
import com.dravelia.catfishair.activity.CFACaptureCardNativeActivityX;
import com.dravelia.catfishair.activity.FaceDetectionTask;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.messageGateway.MessageGateway;
import com.ixdevik.blockid.sdk.BIDAPIs.tenantInfo.TenantInfoApi;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.authentication.BIDAuthProvider;
import com.ixdevik.blockid.sdk.cameramodule.QRCodeScanner.QRScannerHelper;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.document.BIDDocumentProvider;
import com.ixdevik.blockid.sdk.fido2.FIDO2PINManagementActivity;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.UserNotRegisterActivity;
import com.ixdevik.kernel.ui.applicationhome.subviews.DialogActionListener;
import com.ixdevik.kernel.ui.applicationhome.subviews.UserHomeFragment;
import com.ixdevik.kernel.ui.applicationhome.subviews.WorkstationOtpFragment;
import com.ixdevik.kernel.ui.restore.AccountRestorationActivity;
import com.ixdevik.kernel.ui.restore.VerifyWalletLiveIDActivity;
import com.ixdevik.kernel.ui.restore.viaLiveID.RestoreWalletWithLiveIDInfo;
import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.RestoreWalletActivity;
import com.ixdevik.kernel.ui.simbindingworkflow.SimSelectionActivity;
import com.ixdevik.kernel.ui.userconsent.ScanQRCodeActivity;
import com.ixdevik.kernel.ui.verifiedcredentials.VCDetailActivity;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.PermissionUtils;
import com.ixdevik.kernel.utils.ResetSDKMessages;
import com.ixdevik.kernel.utils.ToastManager;
import config.ConfigHolder;
import androidx.camera.core.CameraControl.OperationCanceledException;
import dialogs.CancelDialogListener;
import java.util.function.Predicate;
import androidx.camera.core.impl.CaptureConfig;
import impl.GradientWrapper;
import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.camera2.impl.Camera2ImplConfig;
import androidx.camera.camera2.interop.CaptureRequestOptions;
import eventlog.EventLogger;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import app.nfc.NfcTagSession;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import resources.ResourceHelper;
import scheduling.UploadScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import app.functional.ValueCallback;
import com.google.android.gms.tasks.OnFailureListener;
import theme.ThemeApplier;
import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Transformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Random;

import org.json.JSONObject;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.rx.JsonRpc2_0Rx;
import app.util.PrivateAccess;

public final class MultiCallbackHandler implements CallbackToFutureAdapter.Resolver, SynchronizationGuard.CriticalSection,  BreadcrumbSource, Transformer, Predicate, ApiResponseCallback, ValueCallback, ConfigHolder.Listener, BlockIDSDK.SCEPCertificateCallback, BlockIDSDK.TenantCallback, BlockIDSDK.FetchDocumentsCallback, BlockIDSDK.MessageGatewaysCallback, ActivityResultCallback, BIDDocumentProvider.IDocumentUnEnrollmentListener, OnFailureListener {
    // Selects which of the merged callbacks the shared methods run
    public final int kind;
    /**
     * The object the callbacks act on; its runtime type must match the callback being invoked and,
     * for the switching methods, also the kind value.
     */
    public final Object target;

    /**
     * Handles the tenant lookup during selfie-based wallet restore. On success it opens
     * AccountRestorationActivity flagged as coming from the selfie route and calls finishAffinity,
     * which also finishes the activities below this one in the task that share its affinity. On
     * failure it hides progress, then shows the offline dialog for a connection error or an error
     * dialog with the server message otherwise. errorResponse is read without a null check, so it
     * must be present whenever z is false.
     */
    @Override
    public final void onTenantResponse(boolean z, ErrorManager.ErrorResponse errorResponse, BIDTenant bIDTenant) {
        RestoreWalletWithLiveIDInfo restoreWalletWithLiveIDInfo = (RestoreWalletWithLiveIDInfo) this.target;
        // Fails with NullPointerException straight away if the handler was built with a null
        // target.
        Objects.requireNonNull(restoreWalletWithLiveIDInfo);
        if (z) {
            Intent intent = new Intent(restoreWalletWithLiveIDInfo, AccountRestorationActivity.class);
            intent.putExtra("K_IS_FROM_RESTORE_WITH_SELFIE", true);
            restoreWalletWithLiveIDInfo.startActivity(intent);
            restoreWalletWithLiveIDInfo.finishAffinity();
            restoreWalletWithLiveIDInfo.animateForward();
            return;
        }
        restoreWalletWithLiveIDInfo.hideProgress();
        if (errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
            restoreWalletWithLiveIDInfo.showOfflineDialog();
            return;
        }
        String message = errorResponse.getMessage();
        ErrorDialog errorDialog = new ErrorDialog(restoreWalletWithLiveIDInfo);
        errorDialog.showErrorWithButton(null, restoreWalletWithLiveIDInfo.getString(R.string.label_error), message, restoreWalletWithLiveIDInfo.getString(R.string.label_ok), new CancelDialogListener(restoreWalletWithLiveIDInfo, errorDialog, 6));
    }

    /**
     * Shared entry point: kind 3 records dropped events from a cursor, kind 5 encodes a session
     * event, and every other kind looks up an Ethereum transaction, so the target and argument
     * types must match the branch chosen.
     */
    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 3: {
                SQLiteEventStore eventStore = (SQLiteEventStore) this.target;
                Cursor cursor = (Cursor) obj;
                Encoding encoding = Encoding.of("proto");
                Objects.requireNonNull(eventStore);
                // Walks the cursor from its current position to the end; each row gives an int in
                // column 0 and a string in column 1 and is recorded as one drop with reason
                // MAX_RETRIES_REACHED, so two rows give two recordLogEventDropped calls. Null is
                // returned because only the side effect matters.
                while (cursor.moveToNext()) {
                    int i = cursor.getInt(0);
                    eventStore.recordLogEventDropped(i, LogEventDropped.Reason.MAX_RETRIES_REACHED, cursor.getString(1));
                }
                return null;
            }
            case 5:
                // Encodes the event with the shared session-event encoder and returns the
                // resulting text as UTF-8 bytes.
                return SessionEvents.INSTANCE.getSESSION_EVENT_ENCODER$com_google_firebase_firebase_sessions().encode((SessionEvent) obj).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            default:
                // Reads the target's field named web3j through PrivateAccess, then requests the
                // transaction whose hash is obj and returns that request as a Flowable.
                return PrivateAccess.<Web3j>get((JsonRpc2_0Rx) this.target, "web3j").ethGetTransactionByHash((String) obj).flowable();
        }
    }

    /**
     * Supplies the completer for a future built through CallbackToFutureAdapter; the returned
     * string becomes that future's debug tag. Kind 0 starts an auto-exposure precapture, and every
     * other kind stores the completer on a GradientWrapper.
     */
    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        switch (this.kind) {
            case 0: {
                CapturePipeline.PreCaptureTask preCaptureTask = (CapturePipeline.PreCaptureTask) this.target;
                CaptureControl captureControl = preCaptureTask.cameraControl.captureControl;
                // With the camera inactive, the future fails at once with
                // OperationCanceledException and no request is sent.
                if (!captureControl.active) {
                    completer.setException(new OperationCanceledException("Camera is not active."));
                } else {
                    CaptureConfig.Builder builder = new CaptureConfig.Builder();
                    builder.setTemplateType(captureControl.template);
                    builder.setUseRepeatingSurface(true);
                    MutableOptionsBundle optionsBundle = MutableOptionsBundle.create();
                    // Sets CONTROL_AE_PRECAPTURE_TRIGGER to 1, camera2's
                    // CONTROL_AE_PRECAPTURE_TRIGGER_START, through the Camera2 interop options
                    // bundle on a single request built from the control's template.
                    optionsBundle.insertOption(Camera2ImplConfig.createCaptureRequestOption(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER), 1);
                    builder.addImplementationOptions(new CaptureRequestOptions(OptionsBundle.from(optionsBundle)));
                    // The completer goes to the request's capture callback; nothing on this path
                    // completes the future directly.
                    builder.addCameraCaptureCallback(new AdManager(completer));
                    captureControl.cameraControl.onCameraControlCaptureRequests(Collections.singletonList(builder.build()));
                }
                // Marked as triggered on both paths, even when the camera was inactive and the
                // future has already failed.
                preCaptureTask.state.triggered = true;
                return "AePreCapture";
            }
            default: {
                GradientWrapper gradientWrapper = (GradientWrapper) this.target;
                // The completer is stored under the wrapper's lock so that code reading
                // closeCompleter under that lock sees it; this branch never completes the future
                // itself.
                synchronized (gradientWrapper.lock) {
                    gradientWrapper.closeCompleter = completer;
                }
                return "DeferrableSurface-close(" + gradientWrapper + ")";
            }
        }
    }

    /**
     * Handles the document fetch during mnemonic restore, dismissing the loading dialog first on
     * every path. A failure is logged under the restore event, then shows the offline dialog for a
     * connection error or a generic error dialog otherwise; both carry the fetch-wallet-failed
     * message built from the error code and text. On success, the fetched documents decide between
     * LiveID verification and the normal account restoration.
     */
    @Override
    public final void onFetchDocumentsCallback(boolean z, LinkedHashMap linkedHashMap, ErrorManager.ErrorResponse errorResponse) {
        RestoreWalletActivity restoreWalletActivity = (RestoreWalletActivity) this.target;
        restoreWalletActivity.loadingDialog.dismiss();
        if (!z) {
            String str = null;
            // Only a non-null error carrying the connection-error code takes the offline path.
            if (errorResponse != null && errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                EventLogger eventLogger = EventLogger.getInstance(restoreWalletActivity);
                StringBuilder builder = android.support.v4.media.a_2.f("Fail (Code: ");
                ThemeApplier.appendAndLog(builder, !androidx.core.app.b_2.i(errorResponse, builder, ", Message: ") ? errorResponse.getMessage() : str, ")", eventLogger, "Restoration via Mnemonic ");
                restoreWalletActivity.showOfflineDialog(ResetSDKMessages.FETCH_WALLET_FAILED_RESTORE_MNEMONIC_SCR.getMessage(errorResponse.getCode(), errorResponse.getMessage()));
            } else {
                EventLogger eventLogger = EventLogger.getInstance(restoreWalletActivity);
                StringBuilder builder = android.support.v4.media.a_2.f("Fail (Code: ");
                ThemeApplier.appendAndLog(builder, !androidx.core.app.b_2.i(errorResponse, builder, ", Message: ") ? errorResponse.getMessage() : str, ")", eventLogger, "Restoration via Mnemonic ");
                restoreWalletActivity.showErrorDialog(ResetSDKMessages.FETCH_WALLET_FAILED_RESTORE_MNEMONIC_SCR.getMessage(errorResponse.getCode(), errorResponse.getMessage()), restoreWalletActivity.getString(R.string.label_error_occured_while_processing_the_request));
            }
        } else {
            // The label lets a parse failure break out of this block and fall through to
            // openAccountRestoration below.
            parse:
            if (linkedHashMap != null) {
                String string;
                String str;
                try {
                    // Only the first element of the docs array is inspected. A map with an empty
                    // docs array makes getJSONObject(0) throw, and a missing id or data key makes
                    // getString throw; both land in the catch.
                    JSONObject jSONObject = new JSONObject(linkedHashMap).getJSONArray("docs").getJSONObject(0);
                    string = jSONObject.getString("id");
                    str = jSONObject.getString("data");
                } catch (Exception unused) {
                    break parse;
                }
                // LiveID verification is chosen only when id and data are both non-empty and id
                // matches the LiveID document id ignoring case. A first doc with that id but empty
                // data still goes to account restoration. Returning here skips
                // openAccountRestoration.
                if (!TextUtils.isEmpty(string) && !TextUtils.isEmpty(str) && string.equalsIgnoreCase(BIDAuthProvider.K_LIVEID_DOCUMENT_ID)) {
                    Intent intent = new Intent(restoreWalletActivity, VerifyWalletLiveIDActivity.class);
                    intent.putExtra("K_IS_FROM_MNEMONIC_ROUTE", true);
                    restoreWalletActivity.startActivity(intent);
                    restoreWalletActivity.animateForward();
                    return;
                }
            }
            // Reached for a null map, a parse failure, or a first document that is not a usable
            // LiveID entry.
            restoreWalletActivity.openAccountRestoration();
        }
    }

    /**
     * Handles the message-gateway lookup during phone enrolment, hiding progress first. A
     * connection error is logged and shows the offline dialog. Any other failure, and a success
     * with a null or empty list, is logged and shows the verification error. Otherwise one gateway
     * is picked and its SMS service number is stored on the activity.
     */
    @Override
    public final void onMessageGatewaysResponse(boolean z, ArrayList arrayList, ErrorManager.ErrorResponse errorResponse) {
        SimSelectionActivity simSelectionActivity = (SimSelectionActivity) this.target;
        int i = SimSelectionActivity.DEFAULT_CODE;
        simSelectionActivity.hideProgress();
        if (!z) {
            String str = null;
            if (errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                EventLogger eventLogger = EventLogger.getInstance(simSelectionActivity);
                StringBuilder builder = android.support.v4.media.a_2.f("Fail (Code: ");
                if (!androidx.core.app.b_2.i(errorResponse, builder, ", Message: ")) {
                    str = errorResponse.getMessage();
                }
                ThemeApplier.appendAndLog(builder, str, ")", eventLogger, "Phone Enrolment");
                simSelectionActivity.showOfflineDialog();
                return;
            }
            EventLogger.getInstance(simSelectionActivity).logEvent("Phone Enrolment", "Fail (Message: setting phoneVerification true");
            simSelectionActivity.showVerificationError(true);
        } else if (arrayList == null || arrayList.size() == 0) {
            EventLogger.getInstance(simSelectionActivity).logEvent("Phone Enrolment", "Fail (Message: result is null");
            simSelectionActivity.showVerificationError(true);
        } else {
            // Picks a gateway uniformly at random: with three gateways, nextInt(3) returns 0, 1 or
            // 2. The empty-list check above keeps nextInt from receiving 0, which would throw.
            simSelectionActivity.smsServiceNumber = ((MessageGateway) arrayList.get(new Random().nextInt(arrayList.size()))).smsServiceNumber;
        }
    }

    /**
     * Handles the SCEP certificate response on the workstation OTP screen. The OTP views are shown
     * on every path, and a success needs nothing more. Failures split into connection error, code
     * 401 and everything else, each with its own dialog. errorResponse must be non-null whenever z
     * is false.
     */
    @Override
    public final void onSCEPCertificateResponse(boolean z, ErrorManager.ErrorResponse errorResponse) {
        WorkstationOtpFragment workstationOtpFragment = (WorkstationOtpFragment) this.target;
        int i = WorkstationOtpFragment.DEFAULT_FLAG;
        workstationOtpFragment.showOtpViews();
        if (!z) {
            if (errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                workstationOtpFragment.showErrorDialog(ResourceHelper.getDrawable(workstationOtpFragment.requireActivity(), 2131230977), workstationOtpFragment.getString(R.string.label_your_are_offline), workstationOtpFragment.getString(R.string.label_please_check_your_internet_connection));
            } else if (errorResponse.getCode() == 401) {
                workstationOtpFragment.showErrorDialog(ResourceHelper.getDrawable(workstationOtpFragment.requireActivity(), 2131231019), workstationOtpFragment.getString(R.string.label_account_disabled), workstationOtpFragment.getString(R.string.label_Please_contact_your_administrator));
                // After the account-disabled dialog, the parent fragment is looked up. A missing
                // parent throws IllegalStateException, worded by whether the fragment has a
                // context at all. A parent that is not a UserHomeFragment is left alone.
                Fragment parentFragment = workstationOtpFragment.getParentFragment();
                if (parentFragment == null) {
                    if (workstationOtpFragment.getContext() == null) {
                        throw new IllegalStateException("Fragment " + workstationOtpFragment + " is not attached to any Fragment or host");
                    }
                    throw new IllegalStateException("Fragment " + workstationOtpFragment + " is not a child Fragment, it is directly attached to " + workstationOtpFragment.getContext());
                } else if (parentFragment instanceof UserHomeFragment) {
                    UserHomeFragment userHomeFragment = (UserHomeFragment) parentFragment;
                    userHomeFragment.onResume();
                    userHomeFragment.refreshPagerTabs();
                }
            } else {
                workstationOtpFragment.showErrorDialog(ResourceHelper.getDrawable(workstationOtpFragment.requireActivity(), 2131231019), workstationOtpFragment.getString(R.string.label_error), errorResponse.getMessage());
            }
        }
    }

    /**
     * Handles the result of removing a verified credential. The content layout is shown again and
     * the progress bar and wait text are hidden before the result is examined. Success finishes
     * the activity. Unauthorized access shows a bottom error toast and redirects to login, a
     * connection error shows the offline dialog, and any other error shows a dialog with the
     * server message.
     */
    @Override
    public final void onUnEnrollment(boolean z, ErrorManager.ErrorResponse errorResponse) {
        VCDetailActivity vCDetailActivity = (VCDetailActivity) this.target;
        vCDetailActivity.childLayout.setVisibility(View.VISIBLE);
        vCDetailActivity.progressBar.setVisibility(View.GONE);
        vCDetailActivity.waitText.setVisibility(View.GONE);
        if (!z) {
            if (errorResponse.getCode() == ErrorManager.CustomErrors.K_UNAUTHORIZED_ACCESS.getCode()) {
                ToastManager.getInstance().show(vCDetailActivity, errorResponse.getMessage(), ToastManager.ToastType.TOAST_TYPE_ERROR, Gravity.BOTTOM);
                BaseActivity.redirectToLogin(vCDetailActivity);
            } else if (errorResponse.getCode() == ErrorManager.CustomErrors.K_CONNECTION_ERROR.getCode()) {
                ErrorDialog errorDialog = new ErrorDialog(vCDetailActivity);
                errorDialog.showError(ResourceHelper.getDrawable(vCDetailActivity, 2131230977), vCDetailActivity.getString(R.string.label_your_are_offline), vCDetailActivity.getString(R.string.label_please_check_your_internet_connection), new DialogActionListener(vCDetailActivity, errorDialog, 6));
            } else {
                String message = errorResponse.getMessage();
                ErrorDialog errorDialog2 = new ErrorDialog(vCDetailActivity);
                errorDialog2.showErrorWithButton(null, vCDetailActivity.getString(R.string.label_error), message, vCDetailActivity.getString(R.string.label_ok), new CancelDialogListener(vCDetailActivity, errorDialog2, 8));
            }
        } else {
            vCDetailActivity.finish();
        }
    }

    /**
     * Gates QR scanning for an unregistered user. Without the camera permissions it requests them
     * with request code 1007, and the permission result comes back to the activity tagged with
     * that code. With permissions granted and the SDK not yet ready, it swaps the register layout
     * for the scanner and starts scanning. With the SDK already ready, it does nothing.
     */
    @Override
    public final void onProceed() {
        UserNotRegisterActivity userNotRegisterActivity = (UserNotRegisterActivity) this.target;
        if (!PermissionUtils.hasPermissions(userNotRegisterActivity.cameraPermissions, userNotRegisterActivity)) {
            userNotRegisterActivity.requestPermissions(userNotRegisterActivity.cameraPermissions, 1007);
        } else if (!BlockIDSDK.getInstance().isReady()) {
            userNotRegisterActivity.qrLayout.setVisibility(View.VISIBLE);
            userNotRegisterActivity.scannerView.setVisibility(View.VISIBLE);
            userNotRegisterActivity.registerLayout.setVisibility(View.GONE);
            // A fresh helper is created on each pass along this path and stored on the activity
            // before scanning starts.
            userNotRegisterActivity.qrScannerHelper = new QRScannerHelper(userNotRegisterActivity, userNotRegisterActivity, userNotRegisterActivity.scannerView);
            userNotRegisterActivity.qrScannerHelper.startQRScanning();
        }
    }

    /**
     * Stores both values without checking that target suits kind; a mismatch appears only as a
     * ClassCastException when a callback runs.
     */
    public MultiCallbackHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Forwards all four response values unchanged to a static BlockIDSDK handler chosen by kind: 7
     * for tenant info with a BlockIDSDK target, 8 for account-info updates with an update-callback
     * target, and any other kind for the IAL response with an IAL-callback target.
     */
    @Override
    public final void apiResponse(boolean z, String str, ErrorManager.ErrorResponse errorResponse, Object obj) {
        switch (this.kind) {
            case 7:
                BlockIDSDK.fetchAppTenantInfo2((BlockIDSDK) this.target, z, str, errorResponse, (TenantInfoApi.FetchTenantInfoResponse) obj);
                return;
            case 8:
                BlockIDSDK.updateAccountInfo2((BlockIDSDK.UpdateAccountInfoCallback) this.target, z, str, errorResponse, (String) obj);
                return;
            default:
                BlockIDSDK.dispatchIALResponse((BlockIDSDK.IALCallback) this.target, z, str, errorResponse, (String) obj);
                return;
        }
    }

    /**
     * The activity result is not inspected: whatever result code comes back, the activity returns
     * home.
     */
    @Override
    public final void onActivityResult(Object obj) {
        ScanQRCodeActivity scanQRCodeActivity = (ScanQRCodeActivity) this.target;
        ActivityResult activityResult = (ActivityResult) obj;
        int i = ScanQRCodeActivity.NO_TAG;
        scanQRCodeActivity.openHome();
    }

    /**
     * The exception is not inspected; a face-detection failure still delivers the capture result
     * through the host callback, whose activity must be non-null.
     */
    @Override
    public final void onFailure(Exception exc) {
        CFACaptureCardNativeActivityX.CaptureCallback captureCallback = ((FaceDetectionTask) this.target).host;
        Objects.requireNonNull(captureCallback.activity);
        CFACaptureCardNativeActivityX.CaptureCallback.deliverResult(captureCallback);
    }

    /**
     * Passes the NFC tag session to the FIDO2 PIN activity to request the connection.
     */
    @Override
    public final void invoke(Object obj) {
        FIDO2PINManagementActivity.callRequestConnection((FIDO2PINManagementActivity) this.target, (NfcTagSession) obj);
    }

    /**
     * As a critical section, it resets the client metrics in the target's metrics store and
     * returns null because there is no value to hand back.
     */
    @Override
    public final Object execute() {
        ((UploadScheduler) this.target).metricsStore.resetClientMetrics();
        return null;
    }

    /**
     * Delegates registration to the deferred breadcrumb source, which is fetched from the
     * analytics proxy on each call rather than kept here.
     */
    @Override
    public final void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler) {
        ((AnalyticsDeferredProxy) this.target).getDeferredBreadcrumbSource().registerBreadcrumbHandler(breadcrumbHandler);
    }

    /**
     * Uses the target as the reference date and tests each JSONObject with
     * BIDAuthProvider.isCurrentFaceValid.
     */
    @Override
    public final boolean test(Object obj) {
        return BIDAuthProvider.isCurrentFaceValid((Date) this.target, (JSONObject) obj);
    }
}
