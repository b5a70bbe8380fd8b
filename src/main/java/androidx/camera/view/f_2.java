package androidx.camera.view;

import androidx.camera.core.SurfaceRequest;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Not a camera-view class: the R8 name of camera-view's package-private TextureViewImplementation
 * ("f" in the shrunk build). Written in camera-view's package so that code outside it can reach the
 * fields the shrunk build named g, h, k and l.
 */
public final class f_2 {

    private f_2() {
    }

    /** mSurfaceRequest ("h"). */
    public static SurfaceRequest h(Object implementation) {
        return ((TextureViewImplementation) implementation).mSurfaceRequest;
    }

    /** Sets mSurfaceRequest ("h"). */
    public static void setH(Object implementation, SurfaceRequest surfaceRequest) {
        ((TextureViewImplementation) implementation).mSurfaceRequest = surfaceRequest;
    }

    /** Sets mSurfaceReleaseFuture ("g"). */
    public static void setG(Object implementation, ListenableFuture<SurfaceRequest.Result> surfaceReleaseFuture) {
        ((TextureViewImplementation) implementation).mSurfaceReleaseFuture = surfaceReleaseFuture;
    }

    /** mOnSurfaceNotInUseListener ("l"). */
    public static Object l(Object implementation) {
        return ((TextureViewImplementation) implementation).mOnSurfaceNotInUseListener;
    }

    /** Sets mOnSurfaceNotInUseListener ("l"); listener is such a listener or null. */
    public static void setL(Object implementation, Object listener) {
        ((TextureViewImplementation) implementation).mOnSurfaceNotInUseListener =
                (PreviewViewImplementation.OnSurfaceNotInUseListener) listener;
    }

    /** mNextFrameCompleter ("k"). */
    public static AtomicReference<CallbackToFutureAdapter.Completer<Void>> k(Object implementation) {
        return ((TextureViewImplementation) implementation).mNextFrameCompleter;
    }
}
