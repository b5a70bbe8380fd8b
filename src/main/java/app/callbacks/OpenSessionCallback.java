/*
 * Serves two unrelated interfaces with four untyped fields whose meaning depends on which callback
 * fires. As an API response callback it forwards the response and server public keys to
 * BlockIDSDK's access-code validation. As a future resolver it opens a camera capture session on a
 * legacy session implementation, using that session's lock.
 */
package app.callbacks;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat;
import androidx.camera.camera2.internal.compat.CameraDeviceCompat;
import app.util.CodecUtils;
import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.camera2.internal.compat.params.SessionConfigurationCompat;

import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ApiResponseCallback;
import com.ixdevik.blockid.sdk.BIDAPIs.APIManager.ErrorManager;
import com.ixdevik.blockid.sdk.BIDAPIs.publicKeyApi.ServerPublicKeys;
import com.ixdevik.blockid.sdk.BlockIDSDK;
import com.ixdevik.blockid.sdk.datamodel.BIDOrigin;

import java.util.List;

public final class OpenSessionCallback implements CallbackToFutureAdapter.Resolver, ApiResponseCallback {
    public final Object executor;
    public final Object session;
    public final Object values;
    public final Object configuration;

    @Override
    public final void apiResponse(boolean z, String str, ErrorManager.ErrorResponse errorResponse, Object obj) {
        // The fields are reordered for the call: session, values and configuration first, then the
        // field named executor passed as the origin.
        BlockIDSDK.validateAccessCodeStep((BlockIDSDK)this.session, (BlockIDSDK.ADValidationListener)this.values, (String)this.configuration, (BIDOrigin)this.executor, z, str, errorResponse, (ServerPublicKeys)obj);
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer object) throws DeferrableSurface.SurfaceClosedException, CameraAccessExceptionCompat {
        LegacySessionImpl legacySessionImpl = (LegacySessionImpl)this.session;
        List list = (List)this.values;
        CameraDeviceCompat deviceCompat = (CameraDeviceCompat)this.configuration;
        SessionConfigurationCompat sessionConfiguration = (SessionConfigurationCompat)this.executor;
        // Holding the surfaces, storing the completer and creating the session all happen under
        // the session's lock, so other code synchronized on that lock sees all three steps or
        // none.
        Object object2 = legacySessionImpl.lock;
        synchronized (object2) {
            legacySessionImpl.holdSurfaces(list);
            // A second attach on the same session fails here, before the stored completer could be
            // replaced.
            CodecUtils.checkState(legacySessionImpl.openCaptureSessionCompleter == null, "The openCaptureSessionCompleter can only set once!");
            legacySessionImpl.openCaptureSessionCompleter = object;
            // The session configuration travels in the field named executor; any
            // CameraAccessExceptionCompat from creation propagates out of this method as declared.
            deviceCompat.createCaptureSession(sessionConfiguration);
            return "openCaptureSession[session=" + legacySessionImpl + "]";
        }
    }

    /**
     * The field names do not follow argument order: the fourth argument goes into executor.
     */
    public OpenSessionCallback(Object object, Object object2, Object object3, Object object4) {
        this.session = object;
        this.values = object2;
        this.configuration = object3;
        this.executor = object4;
    }
}
