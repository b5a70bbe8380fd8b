/*
 * Handles a tap on a notification's details link. It dismisses the notification dialog first.
 * Then, if the application still holds a live current activity, it posts a NotificationTask to
 * that activity's UI thread, carrying the original activity, the linked accounts, the current
 * activity and the title.
 */
package com.ixdevik.kernel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.ixdevik.kernel.MainApplication;

import java.lang.ref.Reference;
import java.util.List;

import app.callbacks.NotificationTask;

public final class DetailsClickListener implements View.OnClickListener {
    public final Activity activity;
    public final String title;
    public final List linkedAccounts;
    public final Dialog dialog;

    public DetailsClickListener(Dialog dialog, Activity activity, String title, List linkedAccounts) {
        this.dialog = dialog;
        this.activity = activity;
        this.title = title;
        this.linkedAccounts = linkedAccounts;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        Activity activity = this.activity;
        String title = this.title;
        List linkedAccounts = this.linkedAccounts;
        dialog.dismiss();
        Reference<Activity> reference = MainApplication.currentActivity;
        // The current activity is read at click time, not at construction, so the screen showing
        // when the user taps receives the task. A null or cleared reference silently drops it.
        Activity currentActivity = reference != null ? reference.get() : null;
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new NotificationTask(activity, linkedAccounts, currentActivity, title));
        }
    }
}
