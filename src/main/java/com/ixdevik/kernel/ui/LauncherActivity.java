/*
 * Splash screen. It starts Pushy listening when branding asks for it, applies the branded colours
 * and fonts, and fills the version and build labels from resources, device-code parts and
 * looked-up strings. It then posts a task runnable with a 2000 ms delay. proceedToNextScreen sends
 * the user to the not-registered screen when a migration is required or the SDK isn't ready,
 * resetting the SDK in the not-ready case unless a branding and preference condition is met. A
 * ready SDK leads to login with forwarded intent extras when auth is enrolled and the app is
 * active, or to application auth when auth isn't enrolled.
 */
package com.ixdevik.kernel.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import callbacks.ActivityResultHandler;
import app.callbacks.TaskRunnable;
import app.push.BaseActivity;
import androidx.activity.result.contract.ActivityResultContracts;

import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.ui.applicationhome.subviews.ApplicationAuthActivity;
import com.ixdevik.kernel.ui.login.LoginActivity;
import com.ixdevik.kernel.utils.ResetSDKMessages;
import com.ixdevik.kernel.utils.SharedPrefsHelper;

import strings.StringLookup;

import me.pushy.sdk.Pushy;

import branding.BrandingConfig;

public class LauncherActivity extends BaseActivity {
    public AppCompatTextView versionText;
    public AppCompatTextView buildNumberText;
    public AppCompatTextView pleaseWaitText;

    public final static int initialValue=0x00;

    static {
        // Runs one string lookup when the class loads and discards the result.
        StringLookup.get(-150645056849515L);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pushy listening starts only when the branding flag asks for it, before the layout is
        // set.
        if (BrandingConfig.instance.appConstants.isPushyRequired())
            Pushy.listen(this);
        setContentView(R.layout.activity_splash);
        final ConstraintLayout constraintLayoutRoot=((ConstraintLayout) findViewById(R.id.constraint_splash_parent));
        constraintLayoutRoot.setBackgroundColor(Color.parseColor(BrandingConfig.instance.colors.getSecondary4()));

        pleaseWaitText=findViewById(R.id.tv_please_wait);
        pleaseWaitText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getBlack()));

        // Each label creates its own Typeface from the regular font asset path; createFromAsset
        // throws if that path names no asset.
        final Typeface fontFamily_01=Typeface.createFromAsset(this.getAssets(),BrandingConfig.instance.fonts.getRegular());
        pleaseWaitText.setTypeface(fontFamily_01);

        final ProgressBar progressBar=findViewById(R.id.progress_bar_splash);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.instance.colors.getPrimary1())));

        versionText=findViewById(R.id.txt_ver_number);
        versionText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getBlack()));

        final String str_ver=MainApplication.getDeviceCodeSuffix();

        // Version label: the app_version resource, then a looked-up string, then the device-code
        // suffix from MainApplication.
        final String appVersion=getResources().getString(R.string.app_version)+StringLookup.get(-149201947838059L)+str_ver;
        versionText.setText(appVersion);
        final Typeface fontFamily_2=Typeface.createFromAsset(this.getAssets(),BrandingConfig.instance.fonts.getRegular());
        versionText.setTypeface(fontFamily_2);

        buildNumberText=findViewById(R.id.txt_build_number);
        buildNumberText.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getBlack()));


        // Build label: looked-up strings placed around the app_build resource and the device-code
        // prefix.
        final String appDate=StringLookup.get(-149210537772651L)+
                getResources().getString(R.string.app_build)+StringLookup.get(-149219127707243L)+
                MainApplication.getDeviceCodePrefix()+StringLookup.get(-149158998165099L);

        buildNumberText.setText(appDate);
        final Typeface fontFamily_3=Typeface.createFromAsset(this.getAssets(),BrandingConfig.instance.fonts.getRegular());
        buildNumberText.setTypeface(fontFamily_3);

        // The Handler binds to the main looper because onCreate runs on the main thread, and the
        // 2000 ms delay keeps the splash visible at least that long.
        new Handler().postDelayed(new TaskRunnable(this,8),2000);

    }

    public final void proceedToNextScreen(){
        // When auth is already enrolled, the SDK license key is set from a looked-up string before
        // any routing below.
        if (MainApplication.isAuthEnrolled())
            BlockIDSDK.getInstance().setLicenseKey(StringLookup.get(-149167588099691L));
        /*
        Check if a migration is required
         */
        if (BrandingConfig.instance.appConstants.isMigrationRequired()) {
            // Migration takes priority: the user goes to the not-registered screen without a
            // reset, even if the SDK is ready.
            goToUserNotRegister();
        }
        else if(!BlockIDSDK.getInstance().isReady()){
            // The SDK is reset unless the app name is "Example Wallet" and the stored flag is true
            // at once; either way the user then goes to the not-registered screen.
            if (!this.getResources().getString(R.string.app_name).equals("Example Wallet")
                    || !SharedPrefsHelper.instance.getBoolean(StringLookup.get(-149876257703531L))) {
                MainApplication.resetSdk(ResetSDKMessages.SDK_NOT_READY.getMessage());
            }
            goToUserNotRegister();
        }
        else{
            if (MainApplication.isAuthEnrolled())
            {
                // If auth is enrolled but MainApplication.isAppActive is false, nothing is started
                // and the splash stays open.
                if (MainApplication.isAppActive) {
                    final Intent intent=new Intent(this,LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // The boolean extra is always forwarded, as false when absent. The next two
                    // string extras are forwarded only when present and non-null, and the last
                    // group whenever its key is present, even if the values are null.
                    intent.putExtra(StringLookup.get(-149966452016747L),getIntent().getBooleanExtra(StringLookup.get(-149609969731179L),false));
                    if (getIntent().hasExtra(StringLookup.get(-149597084829291L)) && getIntent().getStringExtra(StringLookup.get(-149743113717355L))!=null) {
                        intent.putExtra(StringLookup.get(-149682984175211L),getIntent().getStringExtra(StringLookup.get(-150447488353899L)));
                    }

                    if (getIntent().hasExtra(StringLookup.get(-150387358811755L)) && getIntent().getStringExtra(StringLookup.get(-150589222274667L))!=null) {
                        intent.putExtra(StringLookup.get(-150516207830635L),getIntent().getStringExtra(StringLookup.get(-150168315479659L)));
                    }


                    if(getIntent().hasExtra(StringLookup.get(-150095301035627L))){
                        intent.putExtra(StringLookup.get(-150310049400427L),getIntent().getStringExtra(StringLookup.get(-150249919858283L)));
                        intent.putExtra(StringLookup.get(-150945704560235L),getIntent().getStringExtra(StringLookup.get(-150911344821867L)));
                        intent.putExtra(StringLookup.get(-151151862990443L),getIntent().getStringExtra(StringLookup.get(-151126093186667L)));
                    }

                    startActivity(intent);
                    // Finishing removes the splash, so back from login doesn't return to it.
                    finish();
                }
            }else{
                // A ready SDK without enrolled auth leads to application auth.
                final Intent intent=new Intent(this,ApplicationAuthActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
    }

    /**
     * Used by both the migration branch and the not-ready branch; no animation plus finish() keeps
     * the splash out of the back stack.
     */
    public final void goToUserNotRegister(){
        Intent intent = new Intent(LauncherActivity.this, UserNotRegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        LauncherActivity.this.startActivity(intent);
        LauncherActivity.this.finish();
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires; results go to an ActivityResultHandler built with this
     * activity and 8.
     */
    public final ActivityResultLauncher<Intent> resultLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),new ActivityResultHandler(this,8));
}
