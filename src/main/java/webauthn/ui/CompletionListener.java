package webauthn.ui;

/**
 * Callback interface for notifying completion.
 *
 * @see VerificationErrorDialog
 */
public interface CompletionListener {
    /**
     * Called after the dialog has been dismissed by its OK button.
     */
    void onComplete();
}
