/*
 * Runs one deferred action chosen by an integer kind. Kinds 0 to 4 do the following: report
 * whether the camera's repeating use case is attached, forward a configure failure, remove a
 * registered listener, hand a surface request to a preview's provider, or set Crashlytics custom
 * keys. Any other kind handles one scanned QR string for wallet restoration. That branch gathers
 * the parts of a multi-part restore packet set across many runs, using restoredDid, scanIndex and
 * scannedPackets on the activity as shared state. Once every part is in, it joins, decodes and
 * parses the payload, restores the wallet and registers a tenant.
 */
package app.callbacks;

import android.view.View;
import android.hardware.camera2.CameraCaptureSession;
import android.text.TextUtils;
import android.util.Base64;

import androidx.camera.view.PreviewView;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDLinkedAccount;
import com.ixdevik.blockid.sdk.datamodel.BIDTenant;
import com.ixdevik.blockid.sdk.utils.BIDUtil;
import com.ixdevik.kernel.MainApplication;
import com.ixdevik.kernel.ui.registerationscreen.RegisterTenant;
import com.ixdevik.kernel.ui.restore.viaQR.QRDataPacket;
import com.ixdevik.kernel.ui.restore.viaQR.ScanWalletContentActivity;
import com.ixdevik.kernel.ui.restore.viaQR.TransferPayloadData;
import com.ixdevik.kernel.utils.DataHelper;

import app.adapters.CallbackDispatcher;
import androidx.camera.core.SurfaceRequest;
import comparators.QrPacketComparator;
import compat.CaptureSessionCompat;
import eventlog.EventLogger;
import app.push.TenantConfig;
import registry.ListenerRegistry;
import registry.RegisteredListener;
import java.util.Iterator;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run, and target and argument must be of the classes that branch casts
     * them to.
     */
    public final int kind;
    public final Object argument;
    public final Object target;

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                CameraImpl camera = (CameraImpl) target;
                CallbackToFutureAdapter.Completer completer = (CallbackToFutureAdapter.Completer) argument;
                RepeatingUseCase repeatingUseCase = camera.repeatingUseCase;
                Boolean attached;
                // Without a repeating use case, the completer receives false and the attach state
                // is not consulted.
                if (repeatingUseCase == null) {
                    attached = Boolean.FALSE;
                } else {
                    String useCaseId = CameraImpl.useCaseId(repeatingUseCase);
                    attached = camera.useCaseAttachState.isUseCaseAttached(useCaseId);
                }
                completer.set(attached);
            }
            case 1 -> {
                CaptureSessionCompat.StateCallbackWrapper wrapper = (CaptureSessionCompat.StateCallbackWrapper) this.target;
                wrapper.callback.onConfigureFailed((CameraCaptureSession) argument);
            }
            case 2 -> {
                ListenerRegistry listenerRegistry = (ListenerRegistry) target;
                RegisteredListener listener = (RegisteredListener) argument;
                listenerRegistry.listeners.remove(listener);
            }
            case 3 -> {
                PreviewView previewView = (PreviewView) target;
                previewView.getSurfaceProvider().onSurfaceRequested((SurfaceRequest) argument);
            }
            case 4 -> ((CrashlyticsCore) target).setCustomKeys((Map) argument);
            default -> {
                ScanWalletContentActivity scanWalletContentActivity = (ScanWalletContentActivity) target;
                String scannedText = (String) argument;
                Objects.requireNonNull(scanWalletContentActivity);
                // A null or empty scan is ignored and leaves the collected packets untouched.
                if (!TextUtils.isEmpty(scannedText)) {
                    boolean matchesSession = false;
                    QRDataPacket packet = (QRDataPacket) BIDUtil.JSONStringToObject(scannedText, QRDataPacket.class);
                    // The packet is rejected, and the scan restarted, if it fails to parse, if
                    // data, did or purpose is empty, if purpose is not "restore" in any letter
                    // case, or if total is zero or less.
                    if (packet == null || TextUtils.isEmpty(packet.data) || (TextUtils.isEmpty(packet.did) || TextUtils.isEmpty(packet.purpose) || !packet.purpose.equalsIgnoreCase("restore") || packet.total <= 0)) {
                        scanWalletContentActivity.resetState();
                        return;
                    }
                    // The first accepted packet fixes the session. For example, with no DID yet, a
                    // packet with did "A" and total 3 sets restoredDid to "A" and scanIndex to 3.
                    if (TextUtils.isEmpty(scanWalletContentActivity.restoredDid) || scanWalletContentActivity.scanIndex == 0) {
                        scanWalletContentActivity.restoredDid = packet.did;
                        scanWalletContentActivity.scanIndex = packet.total;
                    }
                    // With scanIndex 3, only packets with the same DID, total 3 and an index below
                    // 3 join the session. Any other packet, such as one with total 4, resets the
                    // scan.
                    if (packet.did.equalsIgnoreCase(scanWalletContentActivity.restoredDid) && packet.total == scanWalletContentActivity.scanIndex && packet.index < scanWalletContentActivity.scanIndex) {
                        matchesSession = true;
                    }
                    if (matchesSession) {
                        boolean isNewPacket = true;
                        // A packet whose index was already collected is dropped, so rescanning the
                        // same code does not raise the count toward scanIndex.
                        if (scanWalletContentActivity.scannedPackets.size() != 0) {
                            Iterator packets = scanWalletContentActivity.scannedPackets.iterator();
                            while (true) {
                                if (!packets.hasNext()) {
                                    break;
                                } else if (packet.index == ((QRDataPacket) packets.next()).index) {
                                    isNewPacket = false;
                                    break;
                                }
                            }
                        }
                        if (isNewPacket) {
                            scanWalletContentActivity.scannedPackets.add(packet);
                        }
                        // Completion is reached when the number of distinct indexes equals the
                        // expected total. The packets are ordered with QrPacketComparator before
                        // their data is joined.
                        if (scanWalletContentActivity.scannedPackets.size() == scanWalletContentActivity.scanIndex) {
                            Collections.sort(scanWalletContentActivity.scannedPackets, QrPacketComparator.INSTANCE);
                            scanWalletContentActivity.stopScanning();
                            scanWalletContentActivity.childScannerLayout.setVisibility(View.INVISIBLE);
                            scanWalletContentActivity.progressBar.setVisibility(View.VISIBLE);
                            scanWalletContentActivity.retrievingDataText.setVisibility(View.VISIBLE);
                            // Each packet's data is appended in sorted order to build a single
                            // Base64 string.
                            String encodedPayload = "";
                            for (int i2 = 0; i2 < scanWalletContentActivity.scannedPackets.size(); i2++) {
                                encodedPayload = encodedPayload.concat(((QRDataPacket) scanWalletContentActivity.scannedPackets.get(i2)).data);
                            }
                            if (!TextUtils.isEmpty(encodedPayload)) {
                                String payloadJson;
                                try {
                                    // Flag 2 is Base64.NO_WRAP. Invalid input throws, payloadJson
                                    // becomes null, and the flow falls through to the invalid-QR
                                    // dialog.
                                    payloadJson = new String(Base64.decode(encodedPayload, 2));
                                } catch (Exception e) {
                                    payloadJson = null;
                                }
                                if (!TextUtils.isEmpty(payloadJson)) {
                                    TransferPayloadData transferPayloadData = (TransferPayloadData) BIDUtil.JSONStringToObject(payloadJson, TransferPayloadData.class);
                                    if (transferPayloadData != null) {
                                        List<String> mnemonic = transferPayloadData.mnemonic;
                                        List<BIDLinkedAccount> accounts = transferPayloadData.accounts;
                                        // An empty accounts list is stored as null, the same as a
                                        // missing list.
                                        List<BIDLinkedAccount> linkedAccounts = accounts != null && accounts.size() > 0 ? transferPayloadData.accounts : null;
                                        DataHelper.getInstance().setBIDLinkedAccountList(linkedAccounts);
                                        // A failed restore is logged as "Fail" and shown as an
                                        // invalid QR, and no tenant is registered.
                                        if (!BlockIDSDK.getInstance().restoreWallet(mnemonic)) {
                                            EventLogger.getInstance(scanWalletContentActivity).logEvent("Wallet Creation via Restoration by QR", "Fail");
                                            scanWalletContentActivity.showInvalidQrDialog();
                                            return;
                                        }
                                        EventLogger.getInstance(scanWalletContentActivity).logEvent("Wallet Creation via Restoration by QR", "Success");
                                        // Restore mode is set only after a successful restore.
                                        // Both tenant paths report back through a
                                        // CallbackDispatcher of kind 12 on this activity.
                                        BlockIDSDK.getInstance().setRestoreMode();
                                        if (MainApplication.useDefaultTenant) {
                                            BIDTenant tenant = TenantConfig.tenant;
                                            BlockIDSDK.getInstance().registerTenant(tenant, new CallbackDispatcher(scanWalletContentActivity, 12));
                                            return;
                                        }
                                        RegisterTenant registerTenant = MainApplication.instance.tenant;
                                        // A new BIDTenant is built from the app tenant's tag,
                                        // community and API values.
                                        BlockIDSDK.getInstance().registerTenant(new BIDTenant(registerTenant.getTag(), registerTenant.getCommunity(), registerTenant.getApi()), new CallbackDispatcher(scanWalletContentActivity, 12));
                                        return;
                                    }
                                }
                            }
                            // This is reached when the joined data is empty, fails to decode, or
                            // does not parse as a TransferPayloadData.
                            scanWalletContentActivity.showInvalidQrDialog();
                        }
                    } else {
                        scanWalletContentActivity.resetState();
                    }
                }
            }
        }
    }

    /**
     * The parameters come in the order target, argument, kind.
     */
    public DispatchTask(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
}
