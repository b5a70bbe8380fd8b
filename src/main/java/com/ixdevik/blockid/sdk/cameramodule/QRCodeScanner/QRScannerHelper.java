/*
 * Binds a LiveIdScanController to a BIDScannerView and forwards each scanned QR string to the
 * caller's listener, then logs a QR-scanned analytics event. The controller is created in the
 * public constructor, so start and stop can be called right after construction.
 */
package com.ixdevik.blockid.sdk.cameramodule.QRCodeScanner;

import android.content.Context;

import androidx.annotation.Keep;

import com.ixdevik.blockid.sdk.analytics.AnalyticsEvent;
import com.ixdevik.blockid.sdk.analytics.AnalyticsHelper;
import com.ixdevik.blockid.sdk.cameramodule.BIDScannerView;
import com.ixdevik.blockid.sdk.cameramodule.camera.qrCodeModule.IOnQRScanResponseListener;

import livecamera.LiveIdScanController;

@Keep
public class QRScannerHelper {

    private BIDScannerView mBIDScannerView;
    private LiveIdScanController cameraModule;
    private IOnQRScanResponseListener mOnQRScanResponseListener;

    //To disallow constructor access outside this class
    private QRScannerHelper() {

    }

    public QRScannerHelper(Context context, IOnQRScanResponseListener scanResponseListener,
                           BIDScannerView BIDScannerView) {
        mOnQRScanResponseListener = scanResponseListener;
        mBIDScannerView = BIDScannerView;
        initScanner(context);
    }

    private void initScanner(Context context) {
        // The method reference sends every scan result through onScanResult.
        cameraModule = new LiveIdScanController(context, mBIDScannerView, this::onScanResult);
    }

    /**
     * The listener gets the result before analytics logs it. The scanned text is not sent as the
     * event value.
     */
    private void onScanResult(String qrResponseString) {
        mOnQRScanResponseListener.onQRScanResultResponse(qrResponseString);
        AnalyticsHelper.getInstance().logEventWithValue(AnalyticsEvent.E_QR_SCANNED, "");
    }

    public void startQRScanning() {
        cameraModule.startScanning(null, null);
    }

    public void stopQRScanning() {
        cameraModule.stopScanning();
    }
}
