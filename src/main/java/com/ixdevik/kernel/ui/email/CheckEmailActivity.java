/*
 * Shows the screen that follows a sent verification email, with the address from the "emailID"
 * extra in bold, and styles it from the current BrandingConfig colours and fonts. onCreate binds
 * the views and makes the activity itself the click listener of the back image, the check-email
 * button and the resend button, and onClick dispatches on the view id. The check-email button
 * opens the device's email app in a fresh task, or shows an error dialog when no app can take the
 * intent. Resend and back end the activity the same way onBackPressed does.
 */
package com.ixdevik.kernel.ui.email;

import android.app.Activity;
import theme.ThemeApplier;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.x0_2;

import app.push.BaseActivity;
import com.ixdevik.blockid.sdk.BIDAPIs.userapis.SdkHelpers;
import com.ixdevik.kernel.blockid.R;
import com.ixdevik.kernel.utils.ErrorDialog;
import listeners.ActivityDismissListener;
import branding.BrandingConfig;

/**
 * Screen shown after a verification email is sent. It shows the address in bold and lets the user
 * open an email app, resend, or go back. Every way out returns RESULT_OK with an empty
 * intent.
 */
public class CheckEmailActivity extends BaseActivity implements View.OnClickListener
    {

    public static final int defaultState = 0;
    public AppCompatTextView headerText;
    public AppCompatTextView infoText;
    public AppCompatButton checkEmailButton;
    public AppCompatButton resendButton;
    /**
     * Read once in onCreate, and used both to fill the {email} placeholder and to find where the
     * bold span starts.
     */
    public String emailAddress;

    @Override
    public final void onBackPressed()
        {
        Intent intent=new Intent();
        // The result has to be set before finish() so that it is delivered to the calling
        // activity.
        setResult(Activity.RESULT_OK, intent);
        finish();
        animateBack();
        super.onBackPressed();
        }

    @Override
    public final void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_email);

        emailAddress=getIntent().getStringExtra("emailID");

        ConstraintLayout constraintLayout=findViewById(R.id.layout_parent_check_email);
        // Color.parseColor throws IllegalArgumentException if the branding string is not a colour
        // it can parse, so every branding colour used here must be well formed.
        constraintLayout.setBackgroundColor(Color.parseColor(BrandingConfig.current.colors.getSecondary4()));

        /*Top header*/

        AppCompatImageView imgBack=findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        headerText=findViewById(R.id.txt_header);
        headerText.setText(getString(R.string.label_check_your_email));
        s0_2.g(BrandingConfig.current.fonts,getAssets(),headerText);
        headerText.setTextColor(Color.parseColor(BrandingConfig.current.colors.getPrimary3()));

        /*Info text*/

        String infoMessage= getString(R.string.label_we_have_sent_an_email_to).replace("{email}",emailAddress);

        SpannableStringBuilder builderVerifyEmailInfo = new SpannableStringBuilder(infoMessage);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        int emailStart = infoMessage.indexOf(emailAddress);
        // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted later at either edge of the address is not
        // made bold.
        builderVerifyEmailInfo.setSpan(boldSpan, emailStart, emailAddress.length() + emailStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoText=findViewById(R.id.txt_check_email_info);
        x0_2.h(BrandingConfig.current.fonts,getAssets(),infoText);
        ThemeApplier.applyTextColor(BrandingConfig.current.colors,infoText);
        infoText.setText(builderVerifyEmailInfo);

        /*Email button*/

        checkEmailButton=findViewById(R.id.btn_check_email);
        SdkHelpers.applyBoldFont(BrandingConfig.current.fonts,getAssets(),checkEmailButton);
        android.support.v4.media.a_2.j(BrandingConfig.current.colors,checkEmailButton);
        checkEmailButton.setOnClickListener(this);

        /*Resend email button*/
        resendButton=findViewById(R.id.btn_resend_email);
        resendButton.setTypeface(Typeface.createFromAsset(getAssets(),BrandingConfig.current.fonts.getRegular()));
        resendButton.setTextColor(Color.parseColor(BrandingConfig.current.colors.getSecondary2()));
        resendButton.setOnClickListener(this);
        }


    /**
     * This method handles onClick for the layout
     *
     * @param v -> View
     */
    @Override
    public void onClick(View v)
        {
        int viewId = v.getId();

        // These are two separate ifs, not if/else, but the ids are distinct, so at most one branch
        // runs for a click.
        if (viewId == R.id.btn_check_email)
            {
            try
                {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_EMAIL);
                // NEW_TASK with CLEAR_TASK starts the email app as the root of its own task,
                // clearing whatever that task held. This activity stays open behind it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // startActivity throws when no activity matches CATEGORY_APP_EMAIL, and the catch
                // below turns that into a dialog.
                startActivity(intent);
                }
            catch (Exception e)
                {
                ErrorDialog dialog = new ErrorDialog(this);
                dialog.showErrorWithButton(null, null, getString(R.string.label_not_found_default_email_app),
                        getString(R.string.label_ok), new ActivityDismissListener(dialog, 0));
                }
            }

        // Resend and back share one exit. The returned intent carries no extras, so the result
        // alone does not tell the caller which button was pressed.
        if (viewId == R.id.btn_resend_email || viewId== R.id.img_back)
            {
            Intent intent=new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
            animateBack();
            }

        }
    }
