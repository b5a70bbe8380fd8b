/*
 * Shows one onboarding page with a title, a description and an illustration looked up by drawable
 * name, painted with the branding colors and fonts. The constructor copies the entry's three
 * strings into the fragment arguments. onCreateView reads them back into details before filling
 * the views, so a page that the fragment manager rebuilds through the no-argument constructor
 * still gets its text. A click listener goes on the illustration only when an adapter owns the
 * page.
 */
package com.ixdevik.kernel.ui.onboradingscreen.internal;

import theme.ThemeApplier;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.x0_2;

import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.ViewClickListener;

import branding.BrandingConfig;

public final class OnboardingPageFragment extends Fragment {

    public interface OnboardingAdapterOwner {}

    public final OnboardingAdapterOwner adapter;
    public final OnboardingModel.OnboardingDetails details;
    public ConstraintLayout parentLayout;
    public AppCompatImageView illustrationImage;
    public AppCompatTextView titleText;
    public AppCompatTextView descriptionText;
    public View rootView;

    /**
     * The fragment manager makes a page again (after a rotation or process death) through this
     * constructor; the page's entry comes back from its arguments, and it has no adapter.
     */
    public OnboardingPageFragment() {
        this(null, new OnboardingModel.OnboardingDetails());
    }

    /**
     * Used by the adapter. The entry object is kept as given and is overwritten later in
     * onCreateView with the argument values.
     */
    public OnboardingPageFragment(OnboardingAdapterOwner adapter, OnboardingModel.OnboardingDetails details) {
        this.adapter = adapter;
        this.details = details;
        // Arguments survive fragment recreation while plain fields do not, so the three strings
        // must go here for a recreated page to show the same content.
        Bundle arguments = new Bundle();
        arguments.putString("logo", details.logo);
        arguments.putString("title", details.title);
        arguments.putString("description", details.description);
        setArguments(arguments);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_onboarding, viewGroup, false);
        // Replaces the entry's fields with the argument values. For a page rebuilt by the fragment
        // manager, this fills the blank entry made by the no-argument constructor.
        this.details.logo = requireArguments().getString("logo");
        this.details.title = requireArguments().getString("title");
        this.details.description = requireArguments().getString("description");
        this.rootView = view;
        this.parentLayout = (ConstraintLayout) view.findViewById(R.id.constraint_onboarding_parent);
        this.illustrationImage = (AppCompatImageView) view.findViewById(R.id.img_illustration);
        this.titleText = (AppCompatTextView) view.findViewById(R.id.txt_title);
        this.descriptionText = (AppCompatTextView) view.findViewById(R.id.txt_desc);
        this.titleText.setText(this.details.getTitle());
        this.descriptionText.setText(this.details.getDescription());
        // Resolves the logo string to a drawable id at runtime, so the JSON must name a drawable
        // in the app package. An unknown name gives id 0, and setBackgroundResource(0) leaves the
        // image with no background.
        this.illustrationImage.setBackgroundResource(getResources().getIdentifier(this.details.getLogo(), "drawable", requireActivity().getPackageName()));
        // Color.parseColor throws IllegalArgumentException when the branding value is not a color
        // string such as #RRGGBB.
        this.parentLayout.setBackgroundColor(Color.parseColor(BrandingConfig.theme.colors.getSecondary4()));
        ThemeApplier.applyTheme(BrandingConfig.theme.colors, this.titleText);
        s0_2.g(BrandingConfig.theme.fonts, requireActivity().getAssets(), this.titleText);
        ThemeApplier.applyTheme(BrandingConfig.theme.colors, this.descriptionText);
        x0_2.h(BrandingConfig.theme.fonts, requireActivity().getAssets(), this.descriptionText);
        // Pages made by the no-argument constructor have a null adapter, so they get no click
        // listener on the illustration.
        if (this.adapter != null) {
            this.illustrationImage.setOnClickListener(new ViewClickListener(this, 3));
        }
        return this.rootView;
    }
}
