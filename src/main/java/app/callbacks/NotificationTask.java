/*
 * Runnable with two unrelated jobs, picked by which constructor built it and recorded in kind.
 * Kind 0 marks a camera use case active in the attach state and then recomputes the capture
 * session config. Kind 1 builds and shows a top-anchored dialog listing linked accounts grouped by
 * origin, styled with the brand's primary colour and semi-bold font.
 */
package app.callbacks;

import android.view.Gravity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.utils.NotificationViews;
import androidx.camera.core.impl.SessionConfig;
import androidx.camera.core.impl.UseCaseConfig;

import java.util.Collections;
import app.listeners.DeviceAuthClickListener;
import app.notifications.LinkedAccountAdapter;
import app.notifications.LinkedAccountGroup;
import branding.BrandingConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A block of code to be executed asynchronously (as a Runnable).
 */
public final class NotificationTask
implements Runnable {
    /**
     * Set to 0 by the camera constructor and 1 by the dialog constructor; run treats any non-zero
     * value as the dialog job.
     */
    public final int kind;
    /**
     * These untyped slots change meaning with kind; run casts them back, so they must hold the
     * types given to the matching constructor.
     */
    public final Object source;
    public final Object data;
    public final Object extra;
    public final String text;

    public NotificationTask(CameraImpl cameraManager, String useCaseId, SessionConfig sessionSetup, UseCaseConfig useCaseSetup) {
        this.kind = 0;
        this.source = cameraManager;
        this.text = useCaseId;
        this.data = sessionSetup;
        this.extra = useCaseSetup;
    }

    public NotificationTask(Context context, List list, Activity activity, String title) {
        this.kind = 1;
        this.source = context;
        this.data = list;
        this.extra = activity;
        this.text = title;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                CameraImpl cameraManager = (CameraImpl)this.source;
                String useCaseId = this.text;
                SessionConfig sessionSetup = (SessionConfig)this.data;
                UseCaseConfig useCaseSetup = (UseCaseConfig)this.extra;
                cameraManager.debugLog("Use case " + useCaseId + " ACTIVE", null);
                // The use case is set active and then updated with the same configs and its
                // capture type, so the attach state is current before the session config is
                // rebuilt from it.
                cameraManager.useCaseAttachState.setUseCaseActive(useCaseId, sessionSetup, useCaseSetup, null, Collections.singletonList(useCaseSetup.getCaptureType()));
                cameraManager.useCaseAttachState.updateUseCase(useCaseId, sessionSetup, useCaseSetup, null, Collections.singletonList(useCaseSetup.getCaptureType()));
                cameraManager.updateCaptureSessionConfig();
                return;
            }
            default: 
        }
        Context context = (Context)this.source;
        List list = (List)this.data;
        Activity activity = (Activity)this.extra;
        String title = this.text;
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_notification_see_details);
        Window window = dialog.getWindow();
        // A null window leaves the dialog with default placement and background.
        if (window != null) {
            window.setBackgroundDrawableResource(17170445);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Anchored to the top with a 300 pixel offset, full width and content height.
            layoutParams.gravity = Gravity.TOP;
            layoutParams.y = 300;
            window.setAttributes(layoutParams);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Views are kept in local variables, so nothing outlives the dialog.
        AppCompatTextView titleView = (AppCompatTextView)dialog.findViewById(R.id.tv_notification_details_title);
        ((AppCompatImageView)dialog.findViewById(R.id.img_notification_details_close)).setOnClickListener(new DeviceAuthClickListener(dialog, 7));
        // Colour and font come from the static branding config, which must already be loaded or
        // this dereference fails.
        titleView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getPrimary1()));
        titleView.setTypeface(Typeface.createFromAsset(context.getAssets(), BrandingConfig.instance.fonts.getSemiBold()));
        RecyclerView recyclerView = (RecyclerView)dialog.findViewById(R.id.rv_notification);
        // A null or empty list leaves the recycler view with no layout manager or adapter, so only
        // the title and close button show.
        if (!(list == null || list.isEmpty())) {
            // Group the linked user ids by their origin.
            HashMap hashMap = new HashMap();
            for (BIDLinkedAccount linkedAccount : (List<BIDLinkedAccount>) list) {
                BIDOrigin origin = linkedAccount.getOrigin();
                String userId = linkedAccount.getUserId();
                if (!hashMap.containsKey(origin)) {
                    hashMap.put(origin, new ArrayList());
                }
                // User ids keep list order within an origin, and duplicates are kept; origins are
                // matched through BIDOrigin's equals and hashCode.
                Objects.requireNonNull((List)hashMap.get(origin)).add(userId);
            }
            ArrayList arrayList = new ArrayList();
            // Groups come out in HashMap iteration order, not in the order their origins appear in
            // the list.
            Iterator iterator = hashMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                arrayList.add(new LinkedAccountGroup((BIDOrigin)entry.getKey(), (List)entry.getValue()));
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            LinkedAccountAdapter adapter = new LinkedAccountAdapter(arrayList, activity);
            recyclerView.setAdapter(adapter);
        }
        titleView.setText(title);
        // The dialog does not close on touches outside it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
