/*
 * Holds one process-wide helper that carries the values of a FIDO2 request and routes NFC tags to
 * whichever key manager and listener were registered last. A caller runs init on the main thread
 * with its activity, then registerCallback with a lifecycle owner, so that reader mode turns on at
 * resume and off at pause. NFC intents pass through onNfcIntent to the tag manager.
 * handleTagDiscovered takes a discovered transmission, lets the manager filter and connect it, and
 * hands the listener either the key or the error. When the owner is destroyed, the activity and
 * the managed tags are dropped, and the registration is dropped too if it has not been replaced.
 */
package com.ixdevik.fido2authenticator.securitykey;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.ixdevik.fido2authenticator.keyinfo.SecurityKeyORCardsDetails;
import com.ixdevik.fido2authenticator.nfc.BIDNFCTagManager;
import com.ixdevik.fido2authenticator.nfc.NFCConnectionDispatchManager;
import com.ixdevik.fido2authenticator.nfc.NFCTransmission;
import com.ixdevik.fido2authenticator.utils.FidoErrorManager;

import java.io.IOException;

import app.adapters.CallbackDispatcher;

/**
 * Shared state of one FIDO2 request (method, options JSON, origin, client PIN) and the bridge from
 * discovered NFC tags to the registered security key manager and listener.
 */
public class BIDSecurityKeyHelper {

    private static final String TAG = "BIDSecurityKeyHelper";

    /**
     * Created lazily by getInstance, and every caller shares this one instance, so request values
     * set on one screen can be read on another.
     */
    private static BIDSecurityKeyHelper mSharedInstance;

    /**
     * One config object lasts for the helper's lifetime: its sound flag is read when the dispatch
     * manager is built, its multiple-connection flag on each NFC intent, and the whole object is
     * passed to trySecurityKeyConnection.
     */
    private final SecurityKeyORCardsDetails.SecurityKeyConfig mSecurityKeyConfig = new SecurityKeyORCardsDetails.SecurityKeyConfig();
    /**
     * Bound to the main looper no matter which thread constructs the helper.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Request values are stored as given, with no checks, and the ON_DESTROY cleanup leaves them
     * in place, so a new request has to overwrite each one it relies on.
     */
    private Fido2Method fido2Method;
    private String assertionJsonString;
    private String attestationJsonString;
    private String currentOrigin;
    private String clientKeyPin;

    private Activity mActivity;
    private NFCConnectionDispatchManager mNFCConnectionDispatchManager;
    private SecurityKeyConnectionManager<? extends ConnectedSecurityKeyManager> mSecurityKeyConnectionManager;
    private SecurityKeyListener mSecurityKeyListener;

    private BIDSecurityKeyHelper() {
    }

    /**
     * Synchronized so that two threads calling for the first time at once cannot each build an
     * instance.
     */
    public static synchronized BIDSecurityKeyHelper getInstance() {
        if (mSharedInstance == null) {
            mSharedInstance = new BIDSecurityKeyHelper();
        }
        return mSharedInstance;
    }

    /**
     * Binds the helper to the activity that receives NFC tags. Must run on the main thread.
     */
    public void init(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException(FidoErrorManager.Error.ACTIVITY_CANNOT_BE_NULL.getMessage());
        }
        // The check compares loopers, so a background thread that has no looper also fails here.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(FidoErrorManager.Error.INIT_SHOULD_BE_CALLED_FROM_MAIN_THREAD.getMessage());
        }
        // A second call with the same activity keeps the existing dispatch manager, while a
        // different activity, or any activity after ON_DESTROY has cleared mActivity, builds a new
        // one.
        if (mActivity != activity) {
            mActivity = activity;
            mNFCConnectionDispatchManager = new NFCConnectionDispatchManager(activity, BIDNFCTagManager.getInstance(),
                    mSecurityKeyConfig.isNfcDiscoverySoundRequired);
        }
    }

    public boolean isNfcHardwareAvailable() {
        // Returns false before init and after the owner's ON_DESTROY, since both leave mActivity
        // null.
        return mActivity != null && NFCConnectionDispatchManager.isNFCHardwareAvailable(mActivity);
    }

    /**
     * Hands an NFC intent (the launching one or a foreground-dispatch one) to the tag manager.
     */
    public void onNfcIntent(Intent intent) {
        // Uses the tag manager singleton directly, so it does not depend on init, and it reads the
        // multiple-connection flag afresh on each intent.
        BIDNFCTagManager.getInstance().onNFCIntent(intent, mMainHandler,
                mSecurityKeyConfig.isMultipleNFCConnectionRequired, new CallbackDispatcher(this, 0));
    }

    /**
     * Registers the manager that builds keys from transmissions and the listener that gets them.
     * Reader mode follows the owner's lifecycle; everything is dropped when the owner is destroyed.
     */
    public <T extends ConnectedSecurityKeyManager> void registerCallback(SecurityKeyConnectionManager<T> securityKeyConnectionManager,
                                                                         SecurityKeyListener<? super T> securityKeyListener,
                                                                         LifecycleOwner lifecycleOwner) {
        // A second registration replaces the first, so only one manager and one listener are
        // active at a time.
        mSecurityKeyConnectionManager = securityKeyConnectionManager;
        mSecurityKeyListener = securityKeyListener;
        lifecycleOwner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                // Before init there is no dispatch manager, so every event is ignored, ON_DESTROY
                // included.
                if (mNFCConnectionDispatchManager == null) {
                    return;
                }
                if (event == Lifecycle.Event.ON_RESUME) {
                    mNFCConnectionDispatchManager.onActive();
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    mNFCConnectionDispatchManager.onInactive();
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    // Clears the registration only if no later call has replaced this listener;
                    // for example, if screen A registers, then screen B registers, and then A is
                    // destroyed, B's manager and listener stay.
                    if (mSecurityKeyListener == securityKeyListener) {
                        mSecurityKeyConnectionManager = null;
                        mSecurityKeyListener = null;
                    }
                    // The tags and the activity are cleared whatever the listener check found.
                    BIDNFCTagManager.getInstance().clearManagedNfcTags();
                    mActivity = null;
                }
            }
        });
    }

    /**
     * Tries to build a key from a newly discovered transmission and reports it to the listener.
     */
    @SuppressWarnings("unchecked")
    public static void handleTagDiscovered(BIDSecurityKeyHelper helper, NFCTransmission nfcTransmission) {
        // The fields are copied into locals once, so a registration change during the call cannot
        // pair one manager with another listener.
        SecurityKeyConnectionManager<? extends ConnectedSecurityKeyManager> manager = helper.mSecurityKeyConnectionManager;
        SecurityKeyListener listener = helper.mSecurityKeyListener;
        if (manager == null || listener == null) {
            Log.d(TAG, "No security key listener registered, tag ignored");
            return;
        }
        // A transmission the manager rejects is dropped silently, with no failure callback.
        if (!manager.isCorrectTransmission(nfcTransmission)) {
            return;
        }
        // The ping runs before any connection attempt, and a false result is reported as a tag
        // without ISO-DEP support.
        if (!nfcTransmission.ping()) {
            listener.onSecurityKeyDiscoveryFailed(new IOException(FidoErrorManager.Error.TAG_DOES_NOT_SUPPORT_ISO_DEP.getMessage()));
            return;
        }
        try {
            // Only an IOException becomes onSecurityKeyDiscoveryFailed; any other exception from
            // the manager or the listener propagates out of this method.
            listener.onSecurityKeyDiscovered(manager.trySecurityKeyConnection(helper.mSecurityKeyConfig, nfcTransmission));
        } catch (IOException e) {
            listener.onSecurityKeyDiscoveryFailed(e);
        }
    }

    public Fido2Method getFido2Method() {
        return fido2Method;
    }

    public void setFido2Method(Fido2Method fido2Method) {
        this.fido2Method = fido2Method;
    }

    public String getAssertionJsonString() {
        return assertionJsonString;
    }

    public void setAssertionJsonString(String assertionJsonString) {
        this.assertionJsonString = assertionJsonString;
    }

    public String getAttestationJsonString() {
        return attestationJsonString;
    }

    public void setAttestationJsonString(String attestationJsonString) {
        this.attestationJsonString = attestationJsonString;
    }

    public String getCurrentOrigin() {
        return currentOrigin;
    }

    public void setCurrentOrigin(String currentOrigin) {
        this.currentOrigin = currentOrigin;
    }

    public String getClientKeyPin() {
        return clientKeyPin;
    }

    public void setClientKeyPin(String clientKeyPin) {
        this.clientKeyPin = clientKeyPin;
    }

    public enum Fido2Method {
        REGISTER, AUTHENTICATE
    }

    /**
     * Builds a connected key of type T from a transmission it accepts.
     */
    public abstract static class SecurityKeyConnectionManager<T extends ConnectedSecurityKeyManager> {

        public abstract boolean isCorrectSecurityKey(ConnectedSecurityKeyManager connectedSecurityKeyManager);

        /**
         * Decides whether handleTagDiscovered goes on with a transmission; false means the
         * listener gets no callback at all.
         */
        public abstract boolean isCorrectTransmission(NFCTransmission nfcTransmission);

        /**
         * An IOException thrown here is passed to the listener's failure callback.
         */
        public abstract T trySecurityKeyConnection(SecurityKeyORCardsDetails.SecurityKeyConfig securityKeyConfig,
                                                   NFCTransmission nfcTransmission) throws IOException;
    }
}
