package com.ixdevik.fido2authenticator.fido2;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import com.ixdevik.fido2authenticator.fido2.ctap2.CTap2CommandAndResponseManager;
import com.ixdevik.fido2authenticator.fido2.ctap2.CTap2Fido2Thread;
import com.ixdevik.fido2authenticator.fido2.json.JsonPublicKeyCredential;
import com.ixdevik.fido2authenticator.fido2.json.WebAuthnOptionsJsonParser;
import com.ixdevik.fido2authenticator.fido2.webauthn.CreatePublicKeyCredential;
import com.ixdevik.fido2authenticator.fido2.webauthn.CreatePublicKeyCredentialOptions;
import com.ixdevik.fido2authenticator.fido2.webauthn.CredentialPublicKey;
import com.ixdevik.fido2authenticator.fido2.webauthn.GetPublicKeyCredential;
import com.ixdevik.fido2authenticator.fido2.webauthn.PublicKeyCredentialRequestOptions;
import com.ixdevik.fido2authenticator.fido2.webauthn.WebAuthnCommand;
import com.ixdevik.fido2authenticator.fido2.webauthn.WebAuthnFido2KeyManager;
import com.ixdevik.fido2authenticator.fido2.webauthn.WebAuthnFido2Thread;
import com.ixdevik.fido2authenticator.keyinfo.SecurityKeyORCardsDetails;
import com.ixdevik.fido2authenticator.nfc.NFCTransmission;
import com.ixdevik.fido2authenticator.securitykey.ConnectedSecurityKeyManager;
import com.ixdevik.fido2authenticator.utils.FidoErrorManager;

import java.io.IOException;

import org.json.JSONException;

/**
 * High Level Class to interface with a Fido 2 security
 * key.
 */
public class Fido2Key extends ConnectedSecurityKeyManager {

    /**
     * Every async operation started here, raw CTAP2 or WebAuthn, is given this same 250 ms user
     * presence check delay. Changing it changes both paths.
     */
    private static final int K_USER_PRESENCE_CHECK_DELAY_MS = 250;
    /**
     * Static, so one instance is shared by all Fido2Key objects. It is also used on the callback
     * thread when async results are turned into JSON.
     */
    private static final JsonPublicKeyCredential mJsonPublicKeyCredential = new JsonPublicKeyCredential();
    /**
     * Static parser shared by all instances. Every create and get entry point parses through it
     * before anything is sent to the key.
     */
    private static final WebAuthnOptionsJsonParser mWebAuthnOptionsJsonParser = new WebAuthnOptionsJsonParser();
    private final Fido2ConnectionManager mFido2ConnectionManager;
    private final Fido2AsyncTaskManager mFido2AsyncTaskManager;
    private final WebAuthnFido2KeyManager mWebAuthnFido2KeyManager;

    public Fido2Key(SecurityKeyORCardsDetails.SecurityKeyConfig securityKeyConfig, NFCTransmission nfcTransmission,
             Fido2ConnectionManager fido2ConnectionManager,
             Fido2AsyncTaskManager fido2AsyncTaskManager,
             WebAuthnFido2KeyManager webAuthnFido2KeyManager) {
        super(securityKeyConfig, nfcTransmission);
        mFido2ConnectionManager = fido2ConnectionManager;
        mFido2AsyncTaskManager = fido2AsyncTaskManager;
        mWebAuthnFido2KeyManager = webAuthnFido2KeyManager;
    }

    /**
     * Returns the shared static instance, not a new one per call.
     */
    public static JsonPublicKeyCredential getJsonPublicKeyCredential() {
        return mJsonPublicKeyCredential;
    }

    /**
     * Send a raw ctap 2 command. This will block until operation completed
     *
     * @param ctap2CommandAndResponseManager the command to send
     * @param <CR>                           the response class expected
     * @return the response
     */
    public <CR extends CTap2CommandAndResponseManager.CTap2ResponseManager> CR cTap2RawCommand(CTap2CommandAndResponseManager<CR> ctap2CommandAndResponseManager) {
        // Runs on the calling thread until the key answers. Failures reach the caller as
        // exceptions, not through a listener.
        return mFido2ConnectionManager.cTap2GetResponseOrThrowException(ctap2CommandAndResponseManager);
    }

    /**
     * Send a raw ctap 2 command. This will operate async and return
     * on the user supplied handler
     *
     * @param ctap2CommandAndResponseManager the command to send
     * @param cTap2Listener                  the callback for when completed
     * @param mainHandler                    the handler in which the callbacks will be performed
     * @param <CR>                           the response class expected
     */
    public <CR extends CTap2CommandAndResponseManager.CTap2ResponseManager> void cTap2RawCommandAsync(
            CTap2CommandAndResponseManager<CR> ctap2CommandAndResponseManager,
            CTap2Fido2Thread.CTap2Listener<CR> cTap2Listener,
            Handler mainHandler, LifecycleOwner lifecycleOwner) {
        // The listener is called on mainHandler's thread, not on the thread that runs the command.
        CTap2Fido2Thread<CR> fido2Thread = new CTap2Fido2Thread<>(mainHandler, K_USER_PRESENCE_CHECK_DELAY_MS,
                mFido2ConnectionManager,
                ctap2CommandAndResponseManager,
                cTap2Listener);

        // Ownership of the running thread passes to the task manager, tied to lifecycleOwner.
        // clearAsyncOperation acts through this same manager.
        mFido2AsyncTaskManager.startAsyncOperation(lifecycleOwner, fido2Thread);
    }

    /**
     * Send a raw ctap 2 command. This will operate async and return
     * on the main thread
     *
     * @param ctap2CommandAndResponseManager the command to send
     * @param cTap2Listener                  the callback for when completed
     * @param <CR>                           the response class expected
     */
    public <CR extends CTap2CommandAndResponseManager.CTap2ResponseManager> void cTap2RawCommandAsync(
            CTap2CommandAndResponseManager<CR> ctap2CommandAndResponseManager,
            CTap2Fido2Thread.CTap2Listener<CR> cTap2Listener,
            LifecycleOwner lifecycleOwner) {
        // A new Handler on the main looper is made per call, so listener callbacks always land on
        // the main thread.
        cTap2RawCommandAsync(ctap2CommandAndResponseManager, cTap2Listener, new Handler(Looper.getMainLooper()), lifecycleOwner);
    }

    /**
     * Clear the async operations through the async task manager.
     */
    public void clearAsyncOperation() {
        // Only affects operations started through this key's task manager.
        mFido2AsyncTaskManager.clearAsyncOperation();
    }

    /**
     * Send a webAuthn command and receive a response.
     *
     * @param webAuthnCommand a raw webauthn command
     * @param <T>             java object results
     * @return a webauthn response or throws an Exception
     */
    public <T, WC extends WebAuthnCommand> T webAuthnCommand(
            WC webAuthnCommand
    ) {
        // The operation is chosen from the command object. T is inferred from the caller's
        // assignment and must match what that operation produces, as CredentialPublicKey does for
        // create and get below.
        final WebAuthnFido2KeyManager.WebAuthnOperation<T, WC> webAuthnOperation =
                mWebAuthnFido2KeyManager.getOperation(webAuthnCommand);
        // Runs on the calling thread, like the raw CTAP2 path.
        return webAuthnOperation.startWebAuthnFido2KeyManager(mFido2ConnectionManager, webAuthnCommand);
    }

    /**
     * Send a webAuthn command and receive a response asynchronously
     *
     * @param webAuthnCommand  a raw webauthn command
     * @param WebAuthnListener the callback thread with the op response
     * @param mainHandler      the handler to use
     * @param <T>              java object results
     */
    public <T, WC extends WebAuthnCommand> void webAuthnCommandAsync(
            WC webAuthnCommand,
            WebAuthnListener<T> WebAuthnListener,
            Handler mainHandler, LifecycleOwner lifecycleOwner) {

        // Uses the same presence delay and connection as the synchronous path. Only the delivery
        // thread differs.
        final WebAuthnFido2Thread<T, WC> webAuthnFido2Thread = new WebAuthnFido2Thread<>(
                mFido2ConnectionManager,
                mWebAuthnFido2KeyManager,
                mainHandler, webAuthnCommand,
                WebAuthnListener,
                K_USER_PRESENCE_CHECK_DELAY_MS);

        // Started under lifecycleOwner by the task manager, as with raw CTAP2 commands.
        mFido2AsyncTaskManager.startAsyncOperation(lifecycleOwner, webAuthnFido2Thread);
    }

    /**
     * Send a webAuthn command and receive a response asynchronously.
     * The callback will be on the main thread.
     *
     * @param webAuthnCommand  a raw webauthn command
     * @param WebAuthnListener the callback thread with the op response
     * @param <T>              java object results
     */
    public <T> void webAuthnCommandAsync(
            WebAuthnCommand webAuthnCommand,
            WebAuthnListener<T> WebAuthnListener,
            LifecycleOwner lifecycleOwner) {
        // WC is inferred as plain WebAuthnCommand here. The operation is still chosen from the
        // runtime command object.
        webAuthnCommandAsync(webAuthnCommand, WebAuthnListener, new Handler(Looper.getMainLooper()), lifecycleOwner);
    }

    /**
     * Perform Create operation using webAuthn.
     *
     * @param optionsJsonString a match directly to spec of json returned with these
     *                          parameters
     * @param origin            website this is supposed to originate from
     * @return same thing as a normal webAuthn web request
     */
    public String webAuthnCreatePublicKeyCredential(String optionsJsonString, String origin) throws IOException {
        final CreatePublicKeyCredentialOptions createPublicKeyCredentialOptions;
        try {
            // Parsing comes first, so malformed options never reach the key.
            createPublicKeyCredentialOptions = mWebAuthnOptionsJsonParser.fromOptionsJsonMakeCredential(optionsJsonString);
        } catch (JSONException e) {
            // JSON errors are rethrown as IOException with the INVALID_INPUT_PARAMETERS message
            // and the original exception kept as the cause.
            throw new IOException(FidoErrorManager.Error.INVALID_INPUT_PARAMETERS.getMessage(), e);
        }
        final CreatePublicKeyCredential createPublicKeyCredential = CreatePublicKeyCredential.create(origin,
                createPublicKeyCredentialOptions);
        // Runs on the calling thread. The result is turned into JSON by the shared static
        // converter.
        final CredentialPublicKey credentialPublicKey = webAuthnCommand(createPublicKeyCredential);
        return getJsonPublicKeyCredential().publicKeyCredentialToJsonString(credentialPublicKey);
    }


    /**
     * Perform Create operation using webAuthn.
     *
     * @param optionsJsonString a match directly to spec of json returned with these
     *                          parameters
     * @param origin            website this is supposed to originate from
     * @param webAuthnResponse  the callback for when this operation is completed
     * @param mainHandler       the handler in which to do this callback (defaults to main looper)
     */
    public void webAuthnCreatePublicKeyCredentialAsync(String optionsJsonString, String origin,
                                                       WebAuthnJsonListener webAuthnResponse, Handler mainHandler, LifecycleOwner lifecycleOwner) throws IOException {
        final CreatePublicKeyCredentialOptions createPublicKeyCredentialOptions;
        try {
            // Parsing happens on the caller's thread before any async work. Malformed JSON
            // therefore throws IOException from this call and never reaches the listener.
            createPublicKeyCredentialOptions = mWebAuthnOptionsJsonParser.fromOptionsJsonMakeCredential(optionsJsonString);
        } catch (JSONException e) {
            throw new IOException(FidoErrorManager.Error.INVALID_INPUT_PARAMETERS.getMessage(), e);
        }
        final CreatePublicKeyCredential createPublicKeyCredential = CreatePublicKeyCredential.create(origin,
                createPublicKeyCredentialOptions);
        // The listener is wrapped so it receives a JSON string rather than a CredentialPublicKey.
        webAuthnCommandAsync(
                createPublicKeyCredential,
                webauthnResponseToJsonCallback(webAuthnResponse), mainHandler, lifecycleOwner);
    }

    /**
     * Perform Create operation using webAuthn.
     *
     * @param optionsJsonString a match directly to spec of json returned with these
     *                          parameters
     * @param origin            website this is supposed to originate from
     * @param webAuthnResponse  the callback for when this operation is completed
     */
    public void webAuthnCreatePublicKeyCredentialAsync(String optionsJsonString, String origin,
                                                       WebAuthnJsonListener webAuthnResponse, LifecycleOwner lifecycleOwner) throws IOException {
        // Callbacks default to the main looper.
        webAuthnCreatePublicKeyCredentialAsync(optionsJsonString, origin, webAuthnResponse,
                new Handler(Looper.getMainLooper()), lifecycleOwner);
    }

    /**
     * Perform Get operation using webAuthn.
     *
     * @param optionsJsonString a match directly to spec of json returned with these
     *                          parameters
     * @param origin            website this is supposed to originate from
     * @return same thing as a normal webAuthn web request
     */
    public String webAuthnGetPublicKeyCredential(String optionsJsonString, String origin) throws IOException {
        final PublicKeyCredentialRequestOptions publicKeyCredentialRequestOptions;
        try {
            // Same parse-then-wrap rule as create: a JSONException becomes IOException and nothing
            // is sent.
            publicKeyCredentialRequestOptions = mWebAuthnOptionsJsonParser.fromOptionsJsonGetAssertion(optionsJsonString);
        } catch (JSONException e) {
            throw new IOException(FidoErrorManager.Error.INVALID_INPUT_PARAMETERS.getMessage(), e);
        }
        final GetPublicKeyCredential getPublicKeyCredential = GetPublicKeyCredential.create(origin,
                publicKeyCredentialRequestOptions);
        // Assertions are returned as CredentialPublicKey too, so create and get share one JSON
        // conversion.
        final CredentialPublicKey credentialPublicKey = webAuthnCommand(getPublicKeyCredential);
        return getJsonPublicKeyCredential().publicKeyCredentialToJsonString(credentialPublicKey);
    }

    /**
     * Perform Get operation using webAuthn.
     *
     * @param optionsJsonString a match directly to spec of json returned with these
     *                          parameters
     * @param origin            website this is supposed to originate from
     * @param webAuthnResponse  the callback for when this operation is completed
     * @param mainHandler       the handler in which to do this callback (defaults to main looper)
     */
    public void webAuthnGetPublicKeyCredentialAsync(String optionsJsonString, String origin,
                                                    WebAuthnJsonListener webAuthnResponse, Handler mainHandler, LifecycleOwner lifecycleOwner) throws IOException {
        final PublicKeyCredentialRequestOptions publicKeyCredentialRequestOptions;
        try {
            // Parsing is synchronous, so bad input throws from this call instead of going to the
            // listener.
            publicKeyCredentialRequestOptions = mWebAuthnOptionsJsonParser.fromOptionsJsonGetAssertion(optionsJsonString);
        } catch (JSONException e) {
            throw new IOException(FidoErrorManager.Error.INVALID_INPUT_PARAMETERS.getMessage(), e);
        }
        final GetPublicKeyCredential getPublicKeyCredential = GetPublicKeyCredential.create(origin,
                publicKeyCredentialRequestOptions);
        // Same JSON-wrapping listener as the create path.
        webAuthnCommandAsync(
                getPublicKeyCredential,
                webauthnResponseToJsonCallback(webAuthnResponse), mainHandler, lifecycleOwner);
    }

    /**
     * Perform Get operation using webAuthn.
     *
     * @param optionsJsonString a match directly to spec of json returned with these
     *                          parameters
     * @param origin            website this is supposed to originate from
     * @param webAuthnResponse  the callback for when this operation is completed
     */
    public void webAuthnGetPublicKeyCredentialAsync(String optionsJsonString, String origin,
                                                    WebAuthnJsonListener webAuthnResponse, LifecycleOwner lifecycleOwner) throws IOException {
        // Callbacks default to the main looper.
        webAuthnGetPublicKeyCredentialAsync(optionsJsonString, origin, webAuthnResponse,
                new Handler(Looper.getMainLooper()), lifecycleOwner);
    }

    /**
     * Adapter from typed results to JSON strings. The conversion runs on whichever thread delivers
     * onResponse, that is, the handler's thread.
     */
    private WebAuthnListener<CredentialPublicKey> webauthnResponseToJsonCallback(WebAuthnJsonListener callback) {
        return new WebAuthnListener<CredentialPublicKey>() {
            @Override
            public void onException(Exception e) {
                // Exceptions are passed through unchanged and unwrapped.
                callback.onException(e);
            }

            @Override
            public void onResponse(CredentialPublicKey response) {
                final String jsonResponse = getJsonPublicKeyCredential().publicKeyCredentialToJsonString(response);
                callback.onResponse(jsonResponse);
            }
        };
    }

    /**
     * Listener for the JSON-string entry points. One of its two methods is called per operation,
     * by the wrapper above.
     */
    public interface WebAuthnJsonListener {
        /**
         * What to do when a webauthn request has completed
         *
         * @param webAuthnResponseInJson the json in a raw string
         */
        void onResponse(String webAuthnResponseInJson);

        /**
         * Exceptions during execution
         *
         * @param e must be carefully handled
         */
        void onException(Exception e);
    }

    /**
     * Typed listener. R must match the result type of the operation chosen for the command.
     */
    public interface WebAuthnListener<R> {
        /**
         * What to do when a webauthn request has completed
         *
         * @param webauthnResponse the webauthn response
         */
        void onResponse(R webauthnResponse);

        /**
         * Exceptions during execution
         *
         * @param e must be carefully handled
         */
        void onException(Exception e);
    }
}
