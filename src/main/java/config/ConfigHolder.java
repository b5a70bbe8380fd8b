/*
 * A PIN-entry dialog: the constructor stores the title and the Listener, and onCreate, which runs
 * when the dialog is first shown, fills the title, sets up the numeric PIN field and gives the OK
 * button to ActionClickListener.
 */
package config;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.ixdevik.kernel.blockid.R;

import app.dialogs.ActionClickListener;
import branding.BrandingConfig;

/**
 * The PIN dialog of the hidden "secure area" on the registration screen. The button checks the
 * entered PIN (ActionClickListener kind 2) and, when it is accepted, tells the callback to proceed.
 */
public final class ConfigHolder extends Dialog {

    public interface Listener {
        void onProceed();
    }

    public final String title;
    public final Listener callback;
    /**
     * Set in onCreate, so it stays null until the dialog has been shown.
     */
    public AppCompatEditText pinInput;

    public ConfigHolder(Activity activity, String title, Listener callback) {
        super(activity);
        this.title = title;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_secure_area);
        AppCompatTextView titleView = findViewById(R.id.txt_dialog_title);
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor(BrandingConfig.instance.colors.getBlack()));
        pinInput = findViewById(R.id.edt_pin);
        // Combining the number class with the password variation gives a digit keypad and masks
        // the typed PIN.
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        AppCompatButton okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new ActionClickListener(this, 2));
    }
}
