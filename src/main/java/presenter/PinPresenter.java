package presenter;

import android.app.Activity;
import android.content.Context;

import com.yubico.yubikit.core.util.Callback;

import app.account.MultiTaskCallback;
import app.nfc.NfcException;
import app.nfc.NfcManager2;
import app.nfc.NfcTagCallback;
import app.nfc.NfcTagSession;
import request.ConnectionRequest;

import java.util.concurrent.Executors;

/**
 * Finds NFC security keys for the FIDO2 PIN screen. While connected, the activity's NFC adapter is
 * in reader mode and every tag held to the device is handed on as an NfcTagSession, whose
 * connections run on one background thread.
 */
public final class PinPresenter {
    private final Context context;
    private NfcManager2 nfcManager;

    public PinPresenter(Context context) {
        this.context = context;
    }

    public void connect(ConnectionRequest request, Activity activity, Callback<NfcTagSession> callback) throws NfcException {
        if (nfcManager == null) {
            nfcManager = new NfcManager2(context);
        }
        release(activity);
        nfcManager.executor = Executors.newSingleThreadExecutor();
        nfcManager.adapter.enableReaderMode(activity,
                new NfcTagCallback(new MultiTaskCallback(callback, request, nfcManager.executor)), request.readerFlags, null);
    }

    public void release(Activity activity) {
        if (nfcManager == null) {
            return;
        }
        nfcManager.adapter.disableReaderMode(activity);
        if (nfcManager.executor != null) {
            nfcManager.executor.shutdown();
            nfcManager.executor = null;
        }
    }
}
