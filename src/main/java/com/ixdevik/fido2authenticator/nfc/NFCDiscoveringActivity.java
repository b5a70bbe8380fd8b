/*
 * Runs one FIDO2 register or authenticate request against a security key tapped over NFC, showing
 * a non-cancelable bottom sheet with an animation throughout. onCreate reads the method, origin,
 * options JSON and optional PIN from the BIDSecurityKeyHelper singleton and validates them. It
 * then builds a WebAuthnCommand, hands the launch intent to the helper, registers itself as key
 * listener and prepares a pending intent for foreground dispatch, so later taps come back through
 * onNewIntent. When an NFC key is discovered, the command runs, and the result or error goes to
 * Fido2AuthenticatorHelper. The sheet then switches to a success or error animation, and the
 * activity finishes two seconds later.
 */
package com.ixdevik.fido2authenticator.nfc;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixdevik.fido2authenticator.fido2.Fido2AuthenticatorHelper;
import com.ixdevik.fido2authenticator.fido2.Fido2Key;
import com.ixdevik.fido2authenticator.fido2.Fido2SecurityKeyConnectionManager;
import com.ixdevik.fido2authenticator.fido2.json.JsonPublicKeyCredential;
import com.ixdevik.fido2authenticator.fido2.json.WebAuthnOptionsJsonParser;
import com.ixdevik.fido2authenticator.fido2.webauthn.CreatePublicKeyCredential;
import com.ixdevik.fido2authenticator.fido2.webauthn.CreatePublicKeyCredentialOptions;
import com.ixdevik.fido2authenticator.fido2.webauthn.CredentialPublicKey;
import com.ixdevik.fido2authenticator.fido2.webauthn.GetPublicKeyCredential;
import com.ixdevik.fido2authenticator.fido2.webauthn.PublicKeyCredentialRequestOptions;
import com.ixdevik.fido2authenticator.fido2.webauthn.WebAuthnCommand;
import com.ixdevik.fido2authenticator.securitykey.BIDSecurityKeyHelper;
import com.ixdevik.fido2authenticator.securitykey.SecurityKeyListener;
import com.ixdevik.fido2authenticator.utils.FidoErrorManager;
import com.ixdevik.fido2authenticator.utils.FileHelper;
import com.ixdevik.kernel.blockid.R;

import java.io.IOException;

import org.json.JSONException;

public class NFCDiscoveringActivity<T extends Fido2Key> extends AppCompatActivity implements SecurityKeyListener<Fido2Key> {

    private static final String K_HTTPS_URL = "https://";
    private static final String K_HTTPS = "https";
    /**
     * Static, so every instance shares one parser and one credential serializer.
     */
    private static final WebAuthnOptionsJsonParser mWebAuthnOptionsJsonParser = new WebAuthnOptionsJsonParser();
    private static final JsonPublicKeyCredential mJsonPublicKeyCredential = new JsonPublicKeyCredential();
    private static final String K_SUCCESS_ANIM = "Success_anim.json";
    private static final String K_ERROR_ANIM = "Error_anim.json";
    private static final String K_PHONE_TAP_ANIM = "Phone_tap.json";
    public BIDSecurityKeyHelper bidSecurityKeyHelper;
    public NfcAdapter mNFCAdapter;
    public PendingIntent mPendingIntent;

    private View mBottomSheetView;
    private BottomSheetDialog mBottomSheetDialog;
    private LottieAnimationView mLottieAnimationView;
    private PublicKeyCredentialRequestOptions assertionOptions;
    private CreatePublicKeyCredentialOptions attestationOptions;
    private WebAuthnCommand mWebAuthnCommand;

    private AppCompatTextView mTxtCancel;
    private static final String K_SECURITY_KEY_DISCONNECTED = "security key Disconnected";

    private String mCurrentOrigin;

    /**
     * Default Constructor
     */
    public NFCDiscoveringActivity() {
        bidSecurityKeyHelper = BIDSecurityKeyHelper.getInstance();
    }

    @Override
    @SuppressLint("UnspecifiedImmutableFlag")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog must exist before showDialog, which fills it and shows it.
        mBottomSheetDialog = new BottomSheetDialog(this);

        // showDialog sets the animation view that error and success transitions use, so it runs
        // before the first check.
        showDialog();

        // Without a method, neither branch below can be chosen, so the activity stops here after
        // reporting.
        if (BIDSecurityKeyHelper.getInstance().getFido2Method() == null) {
            throwError(FidoErrorManager.Error.FIDO_2_METHOD_CANNOT_BE_NULL.getMessage());
            return;
        }

        mNFCAdapter = NfcAdapter.getDefaultAdapter(this);

        if (mNFCAdapter == null) {
            FidoErrorManager.Error error = FidoErrorManager.Error.DOES_NOT_SUPPORT_NFC;
            throwError(error.getMessage());
        } else if (!mNFCAdapter.isEnabled()) {
            FidoErrorManager.Error error = FidoErrorManager.Error.NFC_DISABLED;
            throwError(error.getMessage());
        }

        // Only an https scheme is accepted, compared without case, so HTTPS passes and http fails.
        // The origin is rebuilt from the scheme prefix plus the URI authority, keeping host and
        // port but dropping any path, query or fragment.
        if (BIDSecurityKeyHelper.getInstance().getCurrentOrigin() != null) {
            Uri uri = Uri.parse(BIDSecurityKeyHelper.getInstance().getCurrentOrigin());
            if (!K_HTTPS.equalsIgnoreCase(uri.getScheme())) {
                throwError(FidoErrorManager.Error.CURRENT_ORIGIN_SHOULD_HAVE_HTTPS.getMessage());
                return;
            }
            mCurrentOrigin = K_HTTPS_URL + uri.getAuthority();
        } else {
            throwError(FidoErrorManager.Error.ORIGIN_CANNOT_BE_NULL.getMessage());
            return;
        }


        // REGISTER builds a create-credential command from the attestation JSON; every other
        // method is handled as an assertion with the request JSON.
        if (BIDSecurityKeyHelper.getInstance().getFido2Method().equals(BIDSecurityKeyHelper.Fido2Method.REGISTER)) {
            final String attestationJsonString = BIDSecurityKeyHelper.getInstance().getAttestationJsonString();
            if (TextUtils.isEmpty(attestationJsonString)) {
                throwError(FidoErrorManager.Error.ATTESTATION_OPTION_CANNOT_BE_NULL.getMessage());
                return;
            }
            try {
                attestationOptions = mWebAuthnOptionsJsonParser.fromOptionsJsonMakeCredential(attestationJsonString);
            } catch (JSONException e) {
                throwError(e.getMessage());
                return;
            }
            // A non-empty client PIN is attached to the command; it also makes executeCommand take
            // the blocking path.
            if (TextUtils.isEmpty(BIDSecurityKeyHelper.getInstance().getClientKeyPin())) {
                mWebAuthnCommand = CreatePublicKeyCredential.create(mCurrentOrigin, attestationOptions);
            } else {
                mWebAuthnCommand = CreatePublicKeyCredential.create(mCurrentOrigin, attestationOptions).withClientPin(BIDSecurityKeyHelper.getInstance().getClientKeyPin(), false);
            }
        } else {
            final String assertionJsonString = BIDSecurityKeyHelper.getInstance().getAssertionJsonString();
            if (TextUtils.isEmpty(assertionJsonString)) {
                throwError(FidoErrorManager.Error.ASSERTION_OPTION_CANNOT_BE_NULL.getMessage());
                return;
            }
            try {
                assertionOptions = mWebAuthnOptionsJsonParser.fromOptionsJsonGetAssertion(assertionJsonString);
            } catch (JSONException e) {
                throwError(e.getMessage());
                return;
            }
            if (TextUtils.isEmpty(BIDSecurityKeyHelper.getInstance().getClientKeyPin())) {
                mWebAuthnCommand = GetPublicKeyCredential.create(mCurrentOrigin, assertionOptions);
            } else {
                mWebAuthnCommand = GetPublicKeyCredential.create(mCurrentOrigin, assertionOptions).withClientPin(BIDSecurityKeyHelper.getInstance().getClientKeyPin(), false);
            }
        }

        // Handles the launching intent, so a tag that started this activity is processed without a
        // second tap.
        onNfcIntent(getIntent());

        bidSecurityKeyHelper.registerCallback(Fido2SecurityKeyConnectionManager.getInstance(), this, this);

        Intent nfcIntent;
        int flag;
        // Both branches build the same single-top intent, so a tag dispatched while this activity
        // is on top reaches onNewIntent instead of starting a new instance. On API 31 and later,
        // the pending intent must be mutable so the system can add the tag extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // API 31+ requires an explicit mutability flag; use FLAG_MUTABLE
            flag = PendingIntent.FLAG_MUTABLE;
            nfcIntent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
            nfcIntent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // Request code 0 with no extras; the NFC system fills in the tag data when it fires.
        mPendingIntent = PendingIntent.getActivity(this, 0, nfcIntent, flag);
    }

    /**
     * Runs the prepared command against a discovered key. If the command type does not match the
     * current method, including a null command after onCreate stopped early, nothing is sent and
     * no callback fires.
     */
    private void executeCommand(Fido2Key securityKey) {
        if (BIDSecurityKeyHelper.getInstance().getFido2Method().equals(BIDSecurityKeyHelper.Fido2Method.REGISTER)) {
            if (!(mWebAuthnCommand instanceof CreatePublicKeyCredential)) {
                return;
            }
            // A PIN selects the blocking executeWithPinCommand; without one, the asynchronous call
            // reports through the listener below.
            if (!TextUtils.isEmpty(BIDSecurityKeyHelper.getInstance().getClientKeyPin())) {
                executeWithPinCommand(securityKey);
            } else {
                securityKey.webAuthnCommandAsync(mWebAuthnCommand, new Fido2Key.WebAuthnListener<CredentialPublicKey>() {
                    @Override
                    public void onException(Exception e) {
                        reportError(NFCDiscoveringActivity.this, e.getMessage());
                    }

                    @Override
                    public void onResponse(CredentialPublicKey response) {
                        // NFC keys are released once the response arrives, before the JSON result
                        // is passed on and the success animation starts.
                        if (securityKey.isTransmissionNfc()) {
                            securityKey.release();
                        }
                        Fido2AuthenticatorHelper.getInstance().onNFCDiscoveryActivityResponseCallback(getJsonPublicKeyCredential().publicKeyCredentialToJsonString(response));
                        transitionToSuccess(NFCDiscoveringActivity.this);
                    }
                }, NFCDiscoveringActivity.this);
            }
        } else {
            if (!(mWebAuthnCommand instanceof GetPublicKeyCredential)) {
                return;
            }
            if (!TextUtils.isEmpty(BIDSecurityKeyHelper.getInstance().getClientKeyPin())) {
                executeWithPinCommand(securityKey);
            } else {
                securityKey.webAuthnCommandAsync(mWebAuthnCommand, new Fido2Key.WebAuthnListener<CredentialPublicKey>() {
                    @Override
                    public void onException(Exception e) {
                        reportError(NFCDiscoveringActivity.this, e.getMessage());
                    }

                    @Override
                    public void onResponse(CredentialPublicKey response) {
                        if (securityKey.isTransmissionNfc()) {
                            securityKey.release();
                        }
                        Fido2AuthenticatorHelper.getInstance().onNFCDiscoveryActivityResponseCallback(getJsonPublicKeyCredential().publicKeyCredentialToJsonString(response));
                        transitionToSuccess(NFCDiscoveringActivity.this);
                    }
                }, NFCDiscoveringActivity.this);
            }
        }
    }

    /**
     * Sends the command and blocks until the key answers, then casts the result to
     * CredentialPublicKey. A null result reports neither success nor error, so the sheet stays
     * open. Any exception, including a failed cast, goes to throwError, and an empty message is
     * replaced by the generic error text.
     */
    private void executeWithPinCommand(Fido2Key securityKey) {
        try {
            CredentialPublicKey publicKeyCredential = (CredentialPublicKey) securityKey.webAuthnCommand(mWebAuthnCommand);
            if (publicKeyCredential != null) {
                Fido2AuthenticatorHelper.getInstance().onNFCDiscoveryActivityResponseCallback(mJsonPublicKeyCredential.publicKeyCredentialToJsonString(publicKeyCredential));
                transitionOfDialog(K_SUCCESS_ANIM);
            }
        } catch (Exception e) {
            throwError(TextUtils.isEmpty(e.getMessage()) ? FidoErrorManager.Error.SOMETHING_WENT_WRONG.getMessage() : e.getMessage());
        }
    }

    /**
     * Static forwarders give listeners and lambdas one entry point to the instance's private
     * methods.
     */
    public static void onCancelButtonClick(final NFCDiscoveringActivity nfcDiscoveringActivity, View v) {
        nfcDiscoveringActivity.cancelAndFinish(v);
    }

    public static void dismissDialogAndFinish(final NFCDiscoveringActivity nfcDiscoveringActivity) {
        nfcDiscoveringActivity.dismissBottomSheetAndFinish();
    }

    private void cancelAndFinish(View v) {
        finish();
    }

    private void dismissBottomSheetAndFinish() {
        mBottomSheetDialog.dismiss();
        finish();
    }

    public static void reportError(final NFCDiscoveringActivity nfcDiscoveringActivity, final String message) {
        nfcDiscoveringActivity.throwError(message);
    }

    public static void transitionToSuccess(final NFCDiscoveringActivity nfcDiscoveringActivity) {
        nfcDiscoveringActivity.transitionOfDialog(K_SUCCESS_ANIM);
    }

    public static JsonPublicKeyCredential getJsonPublicKeyCredential() {
        return mJsonPublicKeyCredential;
    }

    /**
     * The helper is re-initialized with this activity before each intent, so it always works
     * against the current instance.
     */
    private void onNfcIntent(Intent intent) {
        bidSecurityKeyHelper.init(this);
        bidSecurityKeyHelper.isNfcHardwareAvailable();

        Log.d(this.getLocalClassName(), "Nfc Security Key connected!");
        bidSecurityKeyHelper.onNfcIntent(intent);
    }

    @SuppressLint("InflateParams")
    private void showDialog() {
        // Inflated without a parent because the dialog supplies the container when setContentView
        // runs.
        mBottomSheetView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bottom_sheet_layout, null);

        mLottieAnimationView = mBottomSheetView.findViewById(R.id.tap_bg);
        mTxtCancel = mBottomSheetView.findViewById(R.id.tv_cancel);
        // Cancel only finishes the activity; no error callback is sent to
        // Fido2AuthenticatorHelper.
        mTxtCancel.setOnClickListener(v -> onCancelButtonClick(this, v));

        mLottieAnimationView.setAnimationFromJson(FileHelper.getInstance().loadString(K_PHONE_TAP_ANIM, this));

        mBottomSheetDialog.setContentView(mBottomSheetView);
        // Outside touches and cancel requests cannot close the sheet, so from the sheet only the
        // cancel text, or the animation delay ending, closes it.
        mBottomSheetDialog.setCanceledOnTouchOutside(false);
        mBottomSheetDialog.setCancelable(false);
        mBottomSheetDialog.show();
    }

    /**
     * Maps the message to a known error when one matches, so the response carries that error's
     * code. An unknown message is sent on its own, and an empty one becomes the generic error
     * first. The error callback always fires before the error animation starts.
     */
    private void throwError(String errorMsg) {
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = FidoErrorManager.Error.SOMETHING_WENT_WRONG.getMessage();
        }
        Log.d("Error", errorMsg);
        FidoErrorManager.Error error = FidoErrorManager.getEnumFromErrorMessage(errorMsg);
        FidoErrorManager.FidoAuthnErrorResponse fidoAuthnErrorResponse = error != null ? new FidoErrorManager.FidoAuthnErrorResponse(error.getCode(), error.getMessage()) : new FidoErrorManager.FidoAuthnErrorResponse(errorMsg);
        Fido2AuthenticatorHelper.getInstance().onNFCDiscoveryActivityExceptionCallback(fidoAuthnErrorResponse);
        transitionOfDialog(K_ERROR_ANIM);
    }

    /**
     * Loads the named animation asset and plays it, then posts dismissal and finish 2000 ms later
     * on the current thread's looper, whether the animation shows success or error.
     */
    private void transitionOfDialog(final String error_anim) {
        mLottieAnimationView.setAnimationFromJson(FileHelper.getInstance().loadString(error_anim, this));

        mLottieAnimationView.playAnimation();
        new Handler().postDelayed(this::dismissBottomSheetAndFinish, 2000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called explicitly after the default back handling.
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onNfcIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Foreground dispatch may only stay enabled while the activity is resumed, so it is turned
        // off here and back on in onPostResume.
        if (mNFCAdapter != null) {
            mNFCAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        if (mNFCAdapter != null && mPendingIntent != null) {
            // Null filters and tech lists route every discovered tag to this activity while it is
            // in front.
            mNFCAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Override
    public void onSecurityKeyDisconnected(Fido2Key securityKey) {
        SecurityKeyListener.super.onSecurityKeyDisconnected(securityKey);
        // A lost key is reported through the normal error path, so the sheet shows the error
        // animation and closes.
        throwError(K_SECURITY_KEY_DISCONNECTED);
    }

    @Override
    public void onSecurityKeyDiscovered(Fido2Key securityKey) {
        // Keys found over other transports are ignored here.
        if (securityKey.isTransmissionNfc()) {
            executeCommand(securityKey);
        }
    }

    @Override
    public void onSecurityKeyDiscoveryFailed(IOException e) {
        SecurityKeyListener.super.onSecurityKeyDiscoveryFailed(e);
        // The IOException message is reported; an empty message falls back to the generic error in
        // throwError.
        throwError(e.getMessage());
    }
}
