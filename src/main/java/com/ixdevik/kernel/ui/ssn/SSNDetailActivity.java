/*
 * Shows the result of a successful SSN verification: onCreate loads the layout and then fills four
 * sections in order. Each section finds its views, applies fonts and colors from
 * BrandingConfig.theme, and reads its values from the launching intent's extras under the keys
 * firstName, middleName, lastName, dob and addresses. The date of birth extra must be a strict
 * yyyyMMdd string and is shown again as MMM dd, yyyy. Addresses, when present, fill a vertical
 * RecyclerView. The extras bundle must be non-null, since every section reads it directly.
 */
package com.ixdevik.kernel.ui.ssn;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.s0_2;
import androidx.fragment.app.x0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.push.BaseActivity;

import branding.BrandingConfig;

import com.ixdevik.kernel.blockid.R;

import enrollment.AddressListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import listeners.ActivityClickListener;

import theme.ThemeApplier;

public class SSNDetailActivity extends BaseActivity {

    //Top
    public AppCompatTextView verifySuccessView;

    //First name
    public AppCompatTextView firstNameLabel;
    public AppCompatTextView firstNameValue;

    //Middle name
    public AppCompatTextView middleNameLabel;
    public AppCompatTextView middleNameValue;

    //Last name
    public AppCompatTextView lastNameLabel;
    public AppCompatTextView lastNameValue;

    //Dob
    public AppCompatTextView dobLabel;
    public AppCompatTextView dobValue;

    //address list
    public AppCompatTextView addressLabel;
    /**
     * Used only as the lower bound in addAddressView: a list is shown only when it holds more than
     * zero entries.
     */
    public static final int DEFAULT_INDEX = 0;
    public RecyclerView addressList;

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The layout has to be set before the add methods run, because each of them looks up its
        // views with findViewById.
        setContentView(R.layout.activity_ssn_enrollment_success);

        addVerificationStatusView();
        addFullName();
        addDateOfBirth();
        addAddressView();
    }

    private void addVerificationStatusView(){
        verifySuccessView = findViewById(R.id.txt_verify_success);
        s0_2.g(BrandingConfig.theme.fonts, getAssets(), verifySuccessView);
        verifySuccessView.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getPrimary3()));
    }

    private void addFullName(){
        firstNameLabel = findViewById(R.id.label_first_name);
        x0_2.h(BrandingConfig.theme.fonts, getAssets(), firstNameLabel);
        firstNameLabel.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getWarmGrey()));

        firstNameValue = findViewById(R.id.txt_first_name);
        firstNameValue.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.theme.fonts.getSemiBold()));
        ThemeApplier.applyTextColor(BrandingConfig.theme.colors, firstNameValue);

        // A missing key gives null from getString, and the value view is then left without text
        // instead of failing.
        String firstName = getIntent().getExtras().getString("firstName");
        firstNameValue.setText(firstName);
        findViewById(R.id.view_divider_first_name).setBackgroundColor(Color.parseColor(BrandingConfig.theme.colors.getDividerGrey()));


        middleNameLabel = findViewById(R.id.label_middle_name);
        x0_2.h(BrandingConfig.theme.fonts, getAssets(), middleNameLabel);
        middleNameLabel.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getWarmGrey()));

        middleNameValue = findViewById(R.id.txt_middle_name);
        middleNameValue.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.theme.fonts.getSemiBold()));
        ThemeApplier.applyTextColor(BrandingConfig.theme.colors, middleNameValue);

        String middleName = getIntent().getExtras().getString("middleName");
        middleNameValue.setText(middleName);
        findViewById(R.id.view_divider_middle_name).setBackgroundColor(Color.parseColor(BrandingConfig.theme.colors.getDividerGrey()));


        lastNameLabel = findViewById(R.id.label_last_name);
        x0_2.h(BrandingConfig.theme.fonts, getAssets(), lastNameLabel);
        lastNameLabel.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getWarmGrey()));

        lastNameValue = findViewById(R.id.txt_last_name);
        lastNameValue.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.theme.fonts.getSemiBold()));
        ThemeApplier.applyTextColor(BrandingConfig.theme.colors, lastNameValue);

        String lastName = getIntent().getExtras().getString("lastName");
        lastNameValue.setText(lastName);
        findViewById(R.id.view_divider_last_name).setBackgroundColor(Color.parseColor(BrandingConfig.theme.colors.getDividerGrey()));
    }

    private void addDateOfBirth(){
        dobLabel = findViewById(R.id.label_dob);
        x0_2.h(BrandingConfig.theme.fonts, getAssets(), dobLabel);
        dobLabel.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getWarmGrey()));

        dobValue = findViewById(R.id.txt_dob);
        dobValue.setTypeface(Typeface.createFromAsset(getAssets(), BrandingConfig.theme.fonts.getSemiBold()));
        ThemeApplier.applyTextColor(BrandingConfig.theme.colors, dobValue);

        String dob = getIntent().getExtras().getString("dob");

        // Parses strictly in two steps: parse, then format the result again and require the same
        // string back. A non-strict parse of 19901345 rolls over to a different real date, so the
        // round trip gives a different string and date is cleared. Any parse exception, including
        // a null dob, also leaves date null.
        Date date = null;
        try{
            SimpleDateFormat ssnFormat = new SimpleDateFormat("yyyyMMdd");
            date = ssnFormat.parse(dob);

            SimpleDateFormat nextSdf = new SimpleDateFormat("yyyyMMdd");
            String reformattedDateStr = nextSdf.format(Objects.requireNonNull(date));
            if(!reformattedDateStr.equals(dob)){
                date = null;
            }
        } catch (Exception e){
            date = null;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
        // Objects.requireNonNull throws NullPointerException when the round-trip check failed, so
        // this screen requires a valid yyyyMMdd dob extra. For example, 19900305 is shown as Mar
        // 05, 1990, with the month name taken from the default locale.
        String formattedDob = sdf.format(Objects.requireNonNull(date));

        dobValue.setText(formattedDob);
        findViewById(R.id.view_divider_dob).setBackgroundColor(Color.parseColor(BrandingConfig.theme.colors.getDividerGrey()));
    }

    private void addAddressView(){
        addressLabel = findViewById(R.id.label_address);
        x0_2.h(BrandingConfig.theme.fonts, getAssets(), addressLabel);
        addressLabel.setTextColor(Color.parseColor(BrandingConfig.theme.colors.getWarmGrey()));

        String addressLabelText;
        // The addresses extra has to be a String array; any other type fails this cast with
        // ClassCastException, and an absent key gives null.
        String[] addresses = (String[]) getIntent().getExtras().get("addresses");
        if(addresses != null && addresses.length > DEFAULT_INDEX){

            // The label is formatted with the address count, e.g. 2 for a two-element array, and
            // the RecyclerView is given an adapter only in this branch.
            addressLabelText = getString(R.string.label_address, (addresses.length));
            addressLabel.setText(addressLabelText);

            addressList = findViewById(R.id.address_list);
            AddressListAdapter addressListAdapter = new AddressListAdapter(addresses);
            addressList.setAdapter(addressListAdapter);
            addressList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        }
        else{
            // With no addresses the label still shows a count of 0, and the list keeps no adapter
            // or layout manager.
            addressLabelText = getString(R.string.label_address, 0);
            addressLabel.setText(addressLabelText);

        }

        AppCompatButton done = findViewById(R.id.btn_done);
        done.setOnClickListener(new ActivityClickListener(this, 7));
    }

    @Override
    public final void onBackPressed(){
        // After the default back handling, finish and animateBack close this screen and play the
        // back transition.
        super.onBackPressed();
        finish();
        animateBack();
    }
}
