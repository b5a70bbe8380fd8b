package com.yubico.yubikit.android.ui;

import android.widget.TextView;

import com.yubico.yubikit.core.YubiKeyDevice;
import com.yubico.yubikit.core.application.CommandState;

/**
 * Not a yubikit class: a synthetic helper in the library's own package through which own code
 * that copies YubiKeyPromptActivity's listeners reaches its protected members.
 */
public final class PromptActivityAccess {

    private PromptActivityAccess() {
    }

    public static CommandState getCommandState(YubiKeyPromptActivity activity) {
        return activity.getCommandState();
    }

    public static boolean isNfcEnabled(YubiKeyPromptActivity activity) {
        return activity.isNfcEnabled();
    }

    public static TextView getHelpTextView(YubiKeyPromptActivity activity) {
        return activity.helpTextView;
    }

    public static void onYubiKeyDevice(YubiKeyPromptActivity activity, YubiKeyDevice device, Runnable onDone) {
        activity.onYubiKeyDevice(device, onDone);
    }
}
