/*
 * Posts an in-app notification onto the UI thread of the application's current activity, so
 * showNotification can be called from any thread. ShowNotificationTask builds and shows the
 * notification.
 */
package com.ixdevik.kernel.utils;

import android.app.Activity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.kernel.MainApplication;

import java.lang.ref.Reference;
import java.util.List;

public final class NotificationViews {
    public static AppCompatTextView descriptionView;
    public static AppCompatTextView detailsView;
    public static RecyclerView recyclerView;
    public static AppCompatTextView titleView;

    public static void showNotification(String title, String description, boolean showDetails, List<BIDLinkedAccount> linkedAccounts) {
        Reference<Activity> reference = MainApplication.currentActivity;
        Activity activity = reference != null ? reference.get() : null;
        // With no current activity, or with a reference that has been cleared, the notification is
        // silently dropped.
        if (activity != null) {
            activity.runOnUiThread(new ShowNotificationTask(activity, title, description, showDetails, linkedAccounts));
        }
    }
}
