/*
 * Shows a swipeable set of explanation pages about the passport chip. The pages are loaded from a
 * JSON asset into OnboardingModel and shown through OnboardingPagerAdapter, with a tab row that
 * TabLayoutMediator keeps in step with the pager. Back steps to the previous page, and leaves the
 * screen with a logged cancel event only from the first page.
 */
package com.ixdevik.kernel.ui.passport;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager2.widget.ViewPager2;

import app.push.BaseActivity;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.ActionClickListener;
import com.ixdevik.kernel.ui.onboradingscreen.internal.OnboardingModel;
import com.ixdevik.kernel.ui.onboradingscreen.internal.OnboardingPagerAdapter;
import com.ixdevik.kernel.utils.AssetReader;

import app.dialogs.ScreenClickListener;

import eventlog.EventLogger;

import passport.PassportPageChangeListener;

import tabs.TabStrategies;

import branding.BrandingConfig;

public class EPassportChipInfoActivity extends BaseActivity implements OnboardingPagerAdapter.OnboardingHost
{
    public static final int DEFAULT_VALUE = 0;

    public OnboardingModel      onboardingModel;
    public ViewPager2           viewPager;
    public TabLayout            tabLayout;
    public AppCompatButton      nextButton;
    public AppCompatImageView   skipImage;
    public OnboardingPagerAdapter pagerAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        // Gson creates OnboardingModel through its default constructor and fills details from the
        // JSON's details array. If the asset has no such key, the list stays empty and the pager
        // shows no pages.
        onboardingModel = new Gson().fromJson(AssetReader.instance.readAssetFile("e_passport_info_screens.json"),
                OnboardingModel.class);
        viewPager = findViewById(R.id.viewpager_on_boarding);
        tabLayout = findViewById(R.id.tablayout_onboarding);
        nextButton = findViewById(R.id.btn_next);
        android.support.v4.media.a_2.j(BrandingConfig.theme.colors, nextButton);
        SdkHelpers.applyBoldFont(BrandingConfig.theme.fonts, getAssets(), nextButton);
        nextButton.setText(R.string.label_next);
        skipImage = findViewById(R.id.img_skip);
        skipImage.setVisibility(View.VISIBLE);
        // The activity serves as both the fragment host and the adapter's OnboardingHost. The
        // adapter holds the model's list itself, so the page count follows that list.
        pagerAdapter = new OnboardingPagerAdapter(this, this, onboardingModel.details);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setSelected(true);
        viewPager.registerOnPageChangeCallback(new PassportPageChangeListener(this));
        // attach creates one tab per adapter item and keeps the selected tab in step with the
        // current page in both directions.
        new TabLayoutMediator(tabLayout, viewPager, TabStrategies.DEFAULT).attach();
        skipImage.setOnClickListener(new ScreenClickListener(this, 2));
        nextButton.setOnClickListener(new ActionClickListener(this, 4));
    }

    @Override
    public final void onBackPressed()
    {
        // Step back one page; leave the screen only from the first page
        boolean hasPreviousPage = viewPager.getCurrentItem() - 1 >= 0;
        // For example, at index 2 a back press moves to index 1. At index 0 the test 0 - 1 >= 0
        // fails, so the exit branch runs instead.
        if (hasPreviousPage)
        {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
        // Tests the value computed before any page change, so a single press never both moves a
        // page and exits.
        if (!hasPreviousPage)
        {
            EventLogger.getInstance(this).logEvent("PPT Enrolment with RFID", "Cancel Request");
            super.onBackPressed();
            // Calling finish as well makes the activity close whatever the superclass's back
            // handling does.
            finish();
        }
    }
}
