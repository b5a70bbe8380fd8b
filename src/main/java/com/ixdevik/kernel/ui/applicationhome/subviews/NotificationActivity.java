/*
 * Shows a notifications screen whose background, header text colour and header font come from
 * BrandingConfig. onCreate inflates the layout, looks up the root, back image and header views,
 * and sets the header label. It also wires the back image so that tapping it runs onBackPressed.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.push.BaseActivity;
import branding.BrandingConfig;
import theme.ThemeApplier;

import com.ixdevik.kernel.blockid.R;

public class NotificationActivity extends BaseActivity {

    public static final int initialValue = 0;
    public ConstraintLayout rootLayout;
    public AppCompatImageView backImageView;
    public AppCompatTextView headerTextView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);
        rootLayout = findViewById(R.id.constraint_notification_parent);
        backImageView = findViewById(R.id.img_back);
        headerTextView = findViewById(R.id.txt_header);
        rootLayout.setBackgroundColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));
        headerTextView.setText(getString(R.string.label_notifications));
        ThemeApplier.apply(BrandingConfig.current.colors, headerTextView);
        s0_2.g(BrandingConfig.current.fonts, getAssets(), headerTextView);
        // Tapping the back image behaves the same as the system back action.
        backImageView.setOnClickListener(view -> onBackPressed());
    }
}
