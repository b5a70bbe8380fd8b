/*
 * Receives tags discovered by NfcAdapter and hands each one, wrapped in an NfcTagSession, to the
 * callback held by the listener.
 */
package app.nfc;

import android.nfc.NfcAdapter;
import android.nfc.Tag;

import java.util.concurrent.ExecutorService;

import app.account.MultiTaskCallback;
import com.yubico.yubikit.core.util.Callback;

/**
 * NfcAdapter reader callback, forwards tags to the listener.
 */
public final class NfcTagCallback implements NfcAdapter.ReaderCallback {
    public final NfcReader.ReaderListener listener;

    public NfcTagCallback(NfcReader.ReaderListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        // The listener must be a MultiTaskCallback whose first element is a Callback and whose
        // third is an ExecutorService; the session is built with that executor.
        MultiTaskCallback callback = (MultiTaskCallback) listener;
        ((Callback) callback.first).invoke(new NfcTagSession(tag, (ExecutorService) callback.third));
    }
}
