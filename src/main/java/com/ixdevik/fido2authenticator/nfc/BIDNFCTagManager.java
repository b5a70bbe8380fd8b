/*
 * Keeps one NFCTagsModel per discovered Tag in a map, and synchronizes on that map so a tag
 * reported again while still tracked does not open a second transmission. Tags arrive either from
 * an NFC intent through onNFCIntent, which also stores the handler, multiple-connection flag and
 * listener used for every model built afterwards, or straight from reader mode through onNFCTag,
 * which reuses whatever settings the latest onNFCIntent call stored. onNfcTagLost closes and drops
 * a single tag's model, while clearManagedNfcTags does this for all of them.
 */
package com.ixdevik.fido2authenticator.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;

import java.util.HashMap;

public class BIDNFCTagManager {
    private static BIDNFCTagManager mSharedInstance = null;
    /**
     * Keyed by the Tag object itself; guarded by synchronizing on this map.
     */
    private final HashMap<Tag, NFCTagsModel> nfcTagsModelHashMap = new HashMap<>();
    private boolean isMultipleNFCConnectionRequired;
    private Handler listnerHandler;
    private NfcTagListener mNfcTagListener;

    private BIDNFCTagManager() {
    }

    private NFCTagsModel createNfcTagModel(final Tag tag) {
        final NFCTagsModel nfcTagsModel =
                new NFCTagsModel(tag, listnerHandler, isMultipleNFCConnectionRequired, mNfcTagListener);
        nfcTagsModel.createNewActiveNfcTransmission();
        return nfcTagsModel;
    }

    /**
     * Created lazily on the first call, and the same instance is returned afterwards.
     */
    public static BIDNFCTagManager getInstance() {
        if (mSharedInstance == null) {
            mSharedInstance = new BIDNFCTagManager();
        }
        return mSharedInstance;
    }

    /**
     * The containment check, creation and insertion all sit inside one lock, so two reports of the
     * same tag yield exactly one model and one transmission.
     */
    private void initializeNfcTag(final Tag tag) {
        synchronized (nfcTagsModelHashMap) {
            if (nfcTagsModelHashMap.containsKey(tag)) {
                return;
            }

            final NFCTagsModel nfcTagsModel = createNfcTagModel(tag);
            nfcTagsModelHashMap.put(tag, nfcTagsModel);
        }

    }

    public void clearManagedNfcTags() {
        synchronized (nfcTagsModelHashMap) {
            for (final NFCTagsModel model : nfcTagsModelHashMap.values()) {
                model.clearActiveNfcTransmission();
            }
            nfcTagsModelHashMap.clear();
        }
    }

    /**
     * The settings are stored before the tag check, so an intent without a tag extra still
     * replaces the handler, flag and listener used for later tags.
     */
    public void onNFCIntent(final Intent data, final Handler listnerHandler, final boolean isMultipleNFCConnectionRequired, final NfcTagListener nfcTagListener) {
        this.listnerHandler = listnerHandler;
        this.isMultipleNFCConnectionRequired = isMultipleNFCConnectionRequired;
        this.mNfcTagListener = nfcTagListener;
        final Tag tag = data.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        if (tag == null) {
            return;
        }
        initializeNfcTag(tag);
    }

    public void onNFCTag(final Tag tag) {
        initializeNfcTag(tag);
    }

    /**
     * A tag that is not tracked is ignored; otherwise its transmission close is posted before the
     * entry is removed.
     */
    public void onNfcTagLost(final Tag tag) {
        synchronized (nfcTagsModelHashMap) {
            final NFCTagsModel model = nfcTagsModelHashMap.get(tag);
            if (model == null) {
                return;
            }

            model.clearActiveNfcTransmission();
            nfcTagsModelHashMap.remove(tag);
        }
    }

    public interface NfcTagListener {
        void nfcTagDiscovered(NFCTransmission nfcTransmission);
    }
}
