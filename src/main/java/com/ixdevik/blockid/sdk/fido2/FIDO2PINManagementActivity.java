/*
 * Runs one FIDO2 PIN operation on an NFC security key behind a non-cancelable tap prompt and
 * reports the outcome through FIDO2PinManagementHelper's stored callback. The operation comes from
 * the helper's shared PINMethod and the PINs from intent extras, both read in onCreate. On each
 * resume the presenter is connected with requestConnection, which opens a SmartCardConnection on
 * the tag session's executor; FIDO2PinCallbackAdapter hands the result to handleConnectionResult,
 * which runs the CTAP2 command and posts one outcome handler to the UI thread. Each success or
 * error handler plays a result animation, reports to the helper and closes the activity a second
 * later.
 */
package com.ixdevik.blockid.sdk.fido2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.yubico.yubikit.core.application.ApplicationNotAvailableException;
import com.yubico.yubikit.core.application.CommandException;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.R;
import com.ixdevik.blockid.sdk.utils.AnimationLoader;

import app.surface.OpenConnectionTask;

import com.yubico.yubikit.fido.ctap.Ctap2Session;

import java.io.IOException;

import app.nfc.NfcTagSession;

import com.yubico.yubikit.fido.ctap.ClientPin;
import com.yubico.yubikit.fido.ctap.PinUvAuthProtocolV1;

import presenter.PinPresenter;

import request.ConnectionRequest;

import com.yubico.yubikit.core.util.Result;

import com.yubico.yubikit.core.smartcard.SmartCardConnection;

public class FIDO2PINManagementActivity extends AppCompatActivity {

    private PinPresenter pinPresenter;

    private BottomSheetDialog bottomSheetDialog;
    private AppCompatTextView cancelButton;
    private LottieAnimationView animationView;
    private View sheetView;

    /**
     * Copied from the helper at creation, so the helper's setter must run before the activity
     * starts; any value other than the three checked in handleConnectionResult runs a reset.
     */
    private FIDO2PinManagementHelper.PINMethod pinMethod;

    /**
     * oldPin carries the only PIN for SET_PIN, since the helper's setPIN puts its code in the
     * old-PIN extra; both are null for the check and reset operations.
     */
    private String oldPin, newPin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bottomSheetDialog = new BottomSheetDialog(this);
        // Shown first so animationView exists by the time any result handler calls playAnimation.
        setupBottomSheet();

        oldPin = getIntent().getStringExtra("securityKeyOldPIN");
        newPin = getIntent().getStringExtra("securityKeyNewPIN");
        pinMethod = FIDO2PinManagementHelper.getInstance().getPinMethod();

        pinPresenter = new PinPresenter(this);
    }

    @SuppressLint("InflateParams")
    private void setupBottomSheet() {
        sheetView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bottom_sheet_layout, null);
        animationView = sheetView.findViewById(R.id.tap_bg);
        cancelButton = sheetView.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this::onCancelClicked);
        animationView.setComposition(AnimationLoader.getInstance().loadComposition("Phone_tap.json", this));
        bottomSheetDialog.setContentView(sheetView);
        // Neither a touch outside nor back dismisses the prompt, so the cancel button is the only
        // way out before a result arrives.
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.show();
    }

    private void onCancelClicked(View v) {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
            // Dismissal gets 500 ms before finish; the CANCELED report below is sent right away,
            // before the activity finishes.
            new Handler().postDelayed(this::finish, 500);
        } else {
            finish();
        }

        FIDO2PinManagementHelper.getInstance().fido2PinManagementActivityCallback(false, null,
                new ErrorManager.ErrorResponse(ErrorManager.FIDO2.CANCELED.getCode(),
                        ErrorManager.FIDO2.CANCELED.getMessage()));
    }

    private void onResetSuccess() {
        playAnimation("Success_anim.json");
        FIDO2PinManagementHelper.getInstance().fido2PinManagementActivityCallback(true,
                FIDO2PinManagementHelper.PINMethod.RESET,
                null);
    }

    private void onConnectionError(Exception ex) {
        playAnimation("Error_anim.json");
        FIDO2PinManagementHelper.getInstance().fido2PinManagementActivityCallback(false,
                null,
                new ErrorManager.ErrorResponse(ErrorManager.FIDO2.PIN_MANAGEMENT_FAILED.getCode(),
                        ex.getMessage()));
    }

    private void onSetPinSuccess() {
        playAnimation("Success_anim.json");
        FIDO2PinManagementHelper.getInstance().fido2PinManagementActivityCallback(true,
                FIDO2PinManagementHelper.PINMethod.SET_PIN,
                null);
    }

    private void onPinCommandError(Exception ex) {
        playAnimation("Error_anim.json");
        FIDO2PinManagementHelper.getInstance().fido2PinManagementActivityCallback(false,
                null,
                new ErrorManager.ErrorResponse(ErrorManager.FIDO2.PIN_MANAGEMENT_FAILED.getCode(),
                        ex.getMessage()));
    }

    private void onChangePinSuccess() {
        playAnimation("Success_anim.json");
        FIDO2PinManagementHelper.getInstance().fido2PinManagementActivityCallback(true,
                FIDO2PinManagementHelper.PINMethod.CHANGE_PIN,
                null);
    }

    private void onPinManagementError(Exception ex) {
        playAnimation("Error_anim.json");
        FIDO2PinManagementHelper.getInstance().fido2PinManagementActivityCallback(false,
                null,
                new ErrorManager.ErrorResponse(ErrorManager.FIDO2.PIN_MANAGEMENT_FAILED.getCode(),
                        ex.getMessage()));
    }

    private void onPinConfiguredResult(Ctap2Session ctap2Session) {
        playAnimation("Success_anim.json");
        // The success flag carries the answer: true only when the cached info's clientPin option
        // is Boolean TRUE, so an absent option reads as false; errorResponse stays null either
        // way, so false here is not a failure.
        FIDO2PinManagementHelper.getInstance().fido2PinManagementActivityCallback(Boolean.TRUE.equals(ctap2Session.getCachedInfo().getOptions().get("clientPin")),
                FIDO2PinManagementHelper.PINMethod.IS_PIN_CONFIGURED,
                null);
    }

    private void handleConnectionResult(Result<SmartCardConnection, IOException> result) {
        try {
            try {
                // A failed connection rethrows the result's stored exception here, and the catches
                // below sort it.
                SmartCardConnection fidoTransport = result.getValue();
                // We got a transport to talk with the device.
                // Now perform an action over the transport (e.g. communicate with a device)!
                Ctap2Session ctap2Session = new Ctap2Session(fidoTransport);
                ClientPin clientPin = new ClientPin(ctap2Session, new PinUvAuthProtocolV1());
                Runnable r;
                if (pinMethod.equals(FIDO2PinManagementHelper.PINMethod.IS_PIN_CONFIGURED)) {
                    r = () -> onPinConfiguredResult(ctap2Session);
                } else if (pinMethod.equals(FIDO2PinManagementHelper.PINMethod.SET_PIN)) {
                    // SET_PIN installs oldPin as the new PIN; no current PIN is sent.
                    clientPin.setPin(oldPin.toCharArray());
                    r = this::onSetPinSuccess;
                } else if (pinMethod.equals(FIDO2PinManagementHelper.PINMethod.CHANGE_PIN)) {
                    clientPin.changePin(oldPin.toCharArray(), newPin.toCharArray());
                    r = this::onChangePinSuccess;
                } else {
                    // Reset: sends authenticator command 0x07
                    ctap2Session.reset(null);
                    r = this::onResetSuccess;
                }
                // The command ran on the connection thread; the outcome handler touches views, so
                // it is posted to the UI thread.
                runOnUiThread(r);
            } catch (ApplicationNotAvailableException | IOException ex) {
                runOnUiThread(() -> onConnectionError(ex));
            } catch (CommandException ex) {
                runOnUiThread(() -> onPinCommandError(ex));
            }
        } catch (Throwable throwable) {
            // Any other error, including the failure held by the result, propagates unchanged
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Static bridges giving code outside this class access to the private handlers;
     * FIDO2PinCallbackAdapter reaches handleConnectionResult through this one.
     */
    public static void callHandleConnectionResult(FIDO2PINManagementActivity activity, Result<SmartCardConnection, IOException> result) {
        activity.handleConnectionResult(result);
    }

    public static void callOnPinManagementError(FIDO2PINManagementActivity activity, Exception ex) {
        activity.onPinManagementError(ex);
    }

    public static void callRequestConnection(FIDO2PINManagementActivity activity, NfcTagSession nfcTagSession) {
        activity.requestConnection(nfcTagSession);
    }

    /**
     * Replaces the tap prompt with the result animation and schedules dismissAndFinish after 1000
     * ms, so each outcome closes the activity on its own.
     */
    private void playAnimation(String animationFile) {
        animationView.setComposition(AnimationLoader.getInstance().loadComposition(animationFile, FIDO2PINManagementActivity.this));
        animationView.playAnimation();
        new Handler().postDelayed(this::dismissAndFinish, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Connects on every resume because onPause releases the presenter; an exception from
            // connect is reported like any other management failure.
            pinPresenter.connect(new ConnectionRequest(), this, this::requestConnection);
        } catch (Exception ex) {
            runOnUiThread(() -> onPinManagementError(ex));
        }
    }

    private void requestConnection(NfcTagSession nfcTagSession) {
        FIDO2PinCallbackAdapter callback = new FIDO2PinCallbackAdapter(this);

        // A removed tag session fails at once with an IOException result, which
        // handleConnectionResult routes to onConnectionError.
        if (nfcTagSession.removed.get()) {
            callback.invoke(Result.failure(new IOException("Can't requestConnection after calling remove()")));
        } else {
            // Otherwise the connection is opened on the session's executor, and the adapter
            // receives the Result there.
            nfcTagSession.executor.submit(new OpenConnectionTask(
                    nfcTagSession,
                    SmartCardConnection.class,
                    callback,
                    1
            ));
        }
    }

    @Override
    public void onPause() {
        // Pairs with the connect in onResume, so the presenter is attached only while the activity
        // is resumed.
        pinPresenter.release(this);
        super.onPause();
    }

    private void dismissAndFinish() {
        // Dismisses only a dialog that is still showing before finishing.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        finish();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
