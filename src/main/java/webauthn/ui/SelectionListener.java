package webauthn.ui;

import accounts.AccountInfo;

import org.jetbrains.annotations.NotNull;

/**
 * Callback interface for notifying source selection dialog events.
 */
public interface SelectionListener {
    /**
     * Notify listener of cancellation.
     */
    void onCancel();
    /**
     * Notify listener of selection.
     * @param accountInfo the selected source.
     */
    void onSelected(@NotNull AccountInfo accountInfo);
}
