/*
 * Shows a tap-to-scan QR tile that switches between an online and an offline look as connectivity
 * changes. onCreateView builds the views, applies branding and makes the tile image and its text
 * the click targets. The connectivity receiver is registered in onResume and unregistered in
 * onPause, and it reports to onNetworkChanged, which stores the online flag and swaps the images
 * and text. A tap opens AuthenticatorActivity while online and otherwise shows an offline error
 * dialog.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.userconsent.AuthenticatorActivity;
import com.ixdevik.kernel.utils.ErrorDialog;
import com.ixdevik.kernel.utils.NetworkStateReceiver;

import branding.BrandingConfig;
import resources.ResourceHelper;
import theme.ThemeApplier;

public class QrScanFragment extends androidx.fragment.app.Fragment implements View.OnClickListener, NetworkStateReceiver.NetworkStateListener {
    public static final int defaultIndex = 0;
    /**
     * Created once in onCreateView and reused by every onResume and onPause pair.
     */
    public NetworkStateReceiver connectivityReceiver = null;
    public ConstraintLayout qrParent;
    public AppCompatImageView barcodeImage;
    public AppCompatImageView qrBackground;
    public AppCompatTextView scanText;
    public AppCompatImageView offlineImage;
    /**
     * Starts false and is set only by onNetworkChanged, so a tap before the receiver's first
     * report takes the offline path.
     */
    public boolean online;
    public View rootView;
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_qr_scan, container, false);
        this.connectivityReceiver = new NetworkStateReceiver(this);
        this.qrParent = (ConstraintLayout) this.rootView.findViewById(R.id.constraint_qr_parent);
        this.barcodeImage = (AppCompatImageView) this.rootView.findViewById(R.id.img_barcode);
        this.qrBackground = (AppCompatImageView) this.rootView.findViewById(R.id.img_bg_qr_code);
        this.scanText = (AppCompatTextView) this.rootView.findViewById(R.id.txt_scanqr);
        this.offlineImage = (AppCompatImageView) this.rootView.findViewById(R.id.img_offline_login);
        this.qrParent.setBackgroundColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));
        ThemeApplier.applyTheme(BrandingConfig.current.colors, this.scanText);
        s0_2.g(BrandingConfig.current.fonts, requireActivity().getAssets(), this.scanText);
        this.scanText.setOnClickListener(this);
        this.qrBackground.setOnClickListener(this);
        return this.rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // This matches the registration in onResume. Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered, so the two calls must stay paired.
        requireActivity().unregisterReceiver(this.connectivityReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The receiver hears the connectivity-change broadcast action only while the fragment is
        // resumed.
        requireActivity().registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        // Only the background image and the scan text have this listener, and both are handled the
        // same way.
        if (id == R.id.img_bg_qr_code || id == R.id.txt_scanqr) {
            if (this.online) {
                Intent intent = new Intent(getActivity(), AuthenticatorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                return;
            }
            ErrorDialog dialog = new ErrorDialog(requireActivity());
            // The dialog is given DismissActionListener2 of kind 0, which dismisses this same
            // dialog when it is called.
            dialog.showErrorWithButton(ResourceHelper.getDrawable(requireActivity(), 2131230977), getString(R.string.label_your_are_offline), getString(R.string.label_please_use_otp_to_log_in), getString(R.string.label_ok), new DismissActionListener2(dialog, 0));
        }
    }

    @Override
    public final void onNetworkChanged(boolean isNetworkAvailable) {
        this.online = isNetworkAvailable;
        // Offline hides the barcode, shows the offline image and sets the offline text and
        // background; online reverses each of these four changes.
        if (!isNetworkAvailable) {
            this.qrBackground.setImageResource(2131230881);
            this.barcodeImage.setVisibility(View.GONE);
            this.scanText.setText(getString(R.string.label_offline));
            this.offlineImage.setVisibility(View.VISIBLE);
            return;
        }
        this.qrBackground.setImageResource(2131231137);
        this.barcodeImage.setVisibility(View.VISIBLE);
        this.scanText.setText(getString(R.string.label_scan_qr));
        this.offlineImage.setVisibility(View.GONE);
    }
}
