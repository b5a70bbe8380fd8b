/*
 * Builds and shows a branded notification dialog near the top of the screen, then schedules a
 * follow-up task five seconds later. It runs on the UI thread when posted by
 * NotificationViews.showNotification. The title, description and optional details link are styled
 * from BrandingConfig. The close icon and the details link get listeners that receive the dialog,
 * and the details link also passes the activity, title and linked accounts to
 * DetailsClickListener.
 */
package com.ixdevik.kernel.utils;

import android.view.Gravity;
import android.view.View;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.ixdevik.kernel.blockid.R;

import java.util.List;

import app.capture.ConsentScreenTask;
import branding.BrandingConfig;

public final class ShowNotificationTask implements Runnable {
    public final Activity activity;
    public final boolean showDetails;
    public final List linkedAccounts;
    public final String title;
    public final String description;

    public ShowNotificationTask(Activity activity, String title, String description, boolean showDetails, List linkedAccounts) {
        this.activity = activity;
        this.title = title;
        this.description = description;
        this.showDetails = showDetails;
        this.linkedAccounts = linkedAccounts;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Activity activity = this.activity;
        String title = this.title;
        String description = this.description;
        boolean showDetails = this.showDetails;
        List linkedAccounts = this.linkedAccounts;
        // A fresh dialog is built on every run, so each notification is a separate window.
        Dialog dialog = new Dialog(activity);
        // It must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_notification);
        // getWindow can return null, in which case the dialog keeps its default placement and
        // size.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // y moves the dialog 300 px down from the top.
            attributes.gravity = Gravity.TOP;
            attributes.y = 300;
            window.setAttributes(attributes);
            // The width fills the screen and the height fits the content.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Views are kept in local variables, so nothing outlives the dialog.
        AppCompatTextView titleView = dialog.findViewById(R.id.tv_notification_title);
        AppCompatTextView descriptionView = dialog.findViewById(R.id.tv_notification_description);
        ((AppCompatImageView) dialog.findViewById(R.id.img_notification_close)).setOnClickListener(new com.ixdevik.kernel.ui.applicationhome.subviews.DialogCloseListener(dialog, 2));
        // The title, description and details link all use the semibold font from the assets;
        // createFromAsset throws if that path is missing.
        titleView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary1()));
        titleView.setTypeface(Typeface.createFromAsset(activity.getAssets(), BrandingConfig.instance.fonts.getSemiBold()));
        descriptionView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary2()));
        descriptionView.setTypeface(Typeface.createFromAsset(activity.getAssets(), BrandingConfig.instance.fonts.getSemiBold()));
        AppCompatTextView detailsView = dialog.findViewById(R.id.tv_see_details);
        detailsView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getMisc2()));
        detailsView.setTypeface(Typeface.createFromAsset(activity.getAssets(), BrandingConfig.instance.fonts.getSemiBold()));
        // A gone details link takes no space and cannot be clicked.
        if (showDetails) {
            detailsView.setVisibility(View.VISIBLE);
        } else {
            detailsView.setVisibility(View.GONE);
        }
        // The details listener is attached whatever showDetails is, so the dialog, activity, title
        // and accounts reach DetailsClickListener whenever the link is visible.
        detailsView.setOnClickListener(new DetailsClickListener(dialog, activity, title, linkedAccounts));
        titleView.setText(title);
        descriptionView.setText(description);
        dialog.show();
        // Handler() binds to the looper of the calling thread, here the UI thread. After 5000 ms
        // it runs a task holding the activity and this dialog, whether or not the user has already
        // closed it.
        new Handler().postDelayed(new ConsentScreenTask(activity, dialog, 8), 5000);
    }
}
