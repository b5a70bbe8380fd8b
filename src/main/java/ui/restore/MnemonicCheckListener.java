package ui.restore;

import android.widget.CompoundButton;

import com.ixdevik.kernel.ui.restore.viaMnemonicPhrases.MnemonicPhraseActivity;

/**
 * Enables the OK button of {@link MnemonicPhraseActivity} only while the check box is checked.
 */
public final class MnemonicCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * okButton is read on every change, so it must exist before the first toggle.
     */
    public final MnemonicPhraseActivity activity;

    public MnemonicCheckListener(final MnemonicPhraseActivity activity) {
        this.activity = activity;
    }

    /**
     * Listens on the check box change and enables/disables the ok button accordingly.
     *
     * @param buttonView checkbox View.
     * @param isChecked  is the check box checked or unchecked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Background and enabled flag change together, so the button never looks enabled while
        // clicks are refused, or the reverse.
        if (isChecked) {
            // Background for the enabled state.
            activity.okButton.setBackgroundResource(2131230871);
            activity.okButton.setEnabled(true);
        } else {
            // Background for the disabled state.
            activity.okButton.setBackgroundResource(2131230878);
            activity.okButton.setEnabled(false);
        }

    }
}
