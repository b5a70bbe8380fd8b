/*
 * Keeps an SSN field in the XXX-XX-XXXX layout while the user types or deletes, reading and
 * writing the activity's ssnEditText and ssnInputLayout directly. beforeTextChanged saves the last
 * character of the old text in lastCharacter, and onTextChanged uses it to decide whether to
 * insert or drop a dash. onTextChanged also recolours the end icon and swaps a plain password mask
 * for the activity's masked SSN mask. Calling setText from inside onTextChanged runs this watcher
 * again on the rewritten text.
 */
package com.ixdevik.kernel.ui.ssn;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;

import branding.BrandingConfig;

import java.util.Objects;

public final class SsnFormattingWatcher implements TextWatcher {

    /**
     * Last character of the text before the current edit; it is updated only when that text is
     * longer than one character, so it can hold a value from an earlier edit.
     */
    public String lastCharacter;
    public final SSNEnrollmentActivity activity;

    public SsnFormattingWatcher(SSNEnrollmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        int length = Objects.requireNonNull(activity.ssnEditText.getText()).toString().length();
        if (length > 1) {
            lastCharacter = activity.ssnEditText.getText().toString().substring(length - 1);
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // No transformation method means the digits are shown in clear text, which gets the
        // primary colour; a masked field gets the secondary colour.
        if (activity.ssnEditText.getTransformationMethod() == null) {
            activity.ssnInputLayout.setEndIconTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.current.colors.getPrimary1())));
        } else {
            activity.ssnInputLayout.setEndIconTintList(ColorStateList.valueOf(Color.parseColor(BrandingConfig.current.colors.getSecondary3())));
        }

        // A PasswordTransformationMethod that is not already the activity's masked variant is
        // replaced, so the masked variant is installed at most once.
        if (activity.ssnEditText.getTransformationMethod() != null &&
                activity.ssnEditText.getTransformationMethod() instanceof PasswordTransformationMethod &&
                !(activity.ssnEditText.getTransformationMethod() instanceof SSNEnrollmentActivity.MaskedSsnTransformationMethod)) {
            activity.ssnEditText.setTransformationMethod(new SSNEnrollmentActivity.MaskedSsnTransformationMethod());
        }
        int length = Objects.requireNonNull(activity.ssnEditText.getText()).toString().length();

        boolean rewritten = false;
        // Keeps the XXX-XX-XXXX layout: inserts a dash while typing, removes it while deleting
        if (length == 4 || length == 7) {
            if (!"-".equals(lastCharacter)) {
                int lengthTemp = Objects.requireNonNull(activity.ssnEditText.getText()).toString().length();
                String lastCharacterTemp = activity.ssnEditText.getText().toString().substring(lengthTemp - 1);
                StringBuilder stringBuilder = new StringBuilder();
                // When the new text already ends in a dash, it is written back unchanged but still
                // counts as rewritten, so the cursor is moved to the end.
                if ((s.length() == 4 || s.length() == 7) && !lastCharacterTemp.equals("-")) {
                    s = stringBuilder.append(s.subSequence(0, s.length() - 1)).append("-").append(s.charAt(s.length() - 1)).toString();
                } else {
                    s = s.toString();
                }
                activity.ssnEditText.setText(s);
                rewritten = true;
            }
        } else if (length == 3 || length == 6) {
            if ("-".equals(lastCharacter)) {
                activity.ssnEditText.getText().delete(length - 1, length);
            }
        }
        // setText puts the cursor at the start, so it is moved back to the end of the rewritten
        // text.
        if (rewritten && s != null) {
            activity.ssnEditText.setSelection(s.length(), s.length());
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {

    }
}
