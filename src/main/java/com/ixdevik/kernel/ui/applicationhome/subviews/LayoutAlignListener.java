/*
 * A one-shot global layout listener that positions the four section labels of the identity screen
 * once the cards have real positions. It unregisters itself first. Then, for each label, it sets
 * the top margin from its card's top, copies the card's elevation and sets the label text from
 * resources.
 */
package com.ixdevik.kernel.ui.applicationhome.subviews;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.cardview.widget.CardView;

import com.ixdevik.kernel.blockid.R;

public final class LayoutAlignListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MyIdentityActivity activity;
    public final View rootView;
    @Override
    public final void onGlobalLayout() {
        // The listener is removed before the margins change. setLayoutParams triggers another
        // layout pass, which would otherwise call this method again, and that pass would trigger
        // yet another.
        this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // each section label is centered on the top edge of its card
        View personalCard = (CardView) this.rootView.findViewById(R.id.cardview_personal_assets);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.activity.personalAssetsLabel.getLayoutParams();
        // Example: a card top of 200 px and a label 40 px tall give a top margin of 180 px.
        // Integer division drops the half pixel when the height is odd.
        layoutParams.topMargin = personalCard.getTop() - (this.activity.personalAssetsLabel.getHeight() / 2);
        this.activity.personalAssetsLabel.setLayoutParams(layoutParams);
        // Giving the label the card's elevation keeps it from sitting on a lower layer than its
        // card.
        this.activity.personalAssetsLabel.setElevation(personalCard.getElevation());
        this.activity.personalAssetsLabel.setText(this.activity.getResources().getString(R.string.label_personal));
        // The biometric, ID and DID labels repeat the same three steps against their own cards.
        ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) this.activity.biometricAssetsLabel.getLayoutParams();
        layoutParams1.topMargin = this.activity.bioAssetsCard.getTop() - (this.activity.biometricAssetsLabel.getHeight() / 2);
        this.activity.biometricAssetsLabel.setLayoutParams(layoutParams1);
        this.activity.biometricAssetsLabel.setElevation(this.activity.bioAssetsCard.getElevation());
        this.activity.biometricAssetsLabel.setText(this.activity.getResources().getString(R.string.label_biometrics));
        ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) this.activity.idAssetsLabel.getLayoutParams();
        layoutParams2.topMargin = this.activity.identificationAssetsCard.getTop() - (this.activity.idAssetsLabel.getHeight() / 2);
        this.activity.idAssetsLabel.setLayoutParams(layoutParams2);
        this.activity.idAssetsLabel.setElevation(this.activity.identificationAssetsCard.getElevation());
        this.activity.idAssetsLabel.setText(this.activity.getResources().getString(R.string.label_id_assets));
        ViewGroup.MarginLayoutParams layoutParams3 = (ViewGroup.MarginLayoutParams) this.activity.didAssetsLabel.getLayoutParams();
        layoutParams3.topMargin = this.activity.udidAssetsCard.getTop() - (this.activity.didAssetsLabel.getHeight() / 2);
        this.activity.didAssetsLabel.setLayoutParams(layoutParams3);
        this.activity.didAssetsLabel.setElevation(this.activity.udidAssetsCard.getElevation());
        this.activity.didAssetsLabel.setText(this.activity.getResources().getString(R.string.label_your_did));
    }

    public LayoutAlignListener(MyIdentityActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }
}
