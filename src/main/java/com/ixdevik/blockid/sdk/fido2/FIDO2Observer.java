/*
 * Wraps an IntentSender result launcher inside an activity's lifecycle. The constructor attaches
 * the observer to the activity, and when the lifecycle reaches onCreate it registers the launcher
 * under the key "fido". setFIDO2Launch then launches requests, and their results flow through
 * onActivityResult to whatever LaunchCallback is current at that moment.
 */
package com.ixdevik.blockid.sdk.fido2;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.IntentSenderRequest;
import androidx.annotation.Keep;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult;

@Keep
@Deprecated
public class FIDO2Observer implements DefaultLifecycleObserver {
    private final ActivityResultRegistry mRegistry;
    private LaunchCallback mCallback = null;
    private ActivityResultLauncher<IntentSenderRequest> launcher;

    /**
     * The activity must be a ComponentActivity, or the cast throws. It must also be created before
     * the activity is started, since registering with a lifecycle owner is rejected once that
     * owner is STARTED. The no-op callback drops any result that arrives before a callback is set.
     */
    public FIDO2Observer(Activity activity) {
        this.mCallback = (result) -> {
        };
        ComponentActivity activity1 = (ComponentActivity) activity;
        this.mRegistry = activity1.getActivityResultRegistry();
        activity1.getLifecycle().addObserver(this);
    }

    /**
     * Nothing launches until onCreate has registered the launcher. The callback is replaced after
     * the launch call; the result arrives later and reads mCallback at that time.
     */
    public void setFIDO2Launch(IntentSenderRequest intent, LaunchCallback mCallback) {
        if (launcher != null)
            launcher.launch(intent);
        this.mCallback = mCallback;
    }

    public static void handleActivityResult(FIDO2Observer observer, ActivityResult result) {
        observer.onActivityResult(result);
    }

    public void onActivityResult(ActivityResult result) {
        this.mCallback.onLaunchResult(result);
    }

    @Override
    public void onCreate(LifecycleOwner source) {
        launcher =
                mRegistry.register("fido", source, new StartIntentSenderForResult(), this::onActivityResult);
    }

    @Override
    public void onStart(LifecycleOwner owner) {

    }

    @Override
    public void onResume(LifecycleOwner owner) {

    }

    @Override
    public void onPause(LifecycleOwner owner) {

    }

    @Override
    public void onStop(LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {

    }

    public interface LaunchCallback {
        void onLaunchResult(ActivityResult result);
    }
}
