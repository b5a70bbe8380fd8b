package com.ixdevik.fido2authenticator.nfc;

/**
 * Watches the active transmission of a tag; when the tag can no longer be reached the tag is
 * reported lost to the tag manager, so that its next discovery starts afresh.
 */
public class NFCThread extends Thread {

    private static final long K_PRESENCE_CHECK_INTERVAL_MS = 500;

    private final NFCTagsModel mNFCTagsModel;

    public NFCThread(NFCTagsModel nfcTagsModel) {
        mNFCTagsModel = nfcTagsModel;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            NFCTransmission transmission = mNFCTagsModel.getActiveTransmission();
            if (transmission == null || transmission.isReleased()) {
                break;
            }
            if (!transmission.ping()) {
                BIDNFCTagManager.getInstance().onNfcTagLost(mNFCTagsModel.getNFCTag());
                break;
            }
            try {
                sleep(K_PRESENCE_CHECK_INTERVAL_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
    }
}
