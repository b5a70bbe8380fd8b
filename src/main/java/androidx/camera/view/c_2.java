package androidx.camera.view;

/**
 * Not a camera-view class: the R8 name of camera-view's package-private PreviewViewImplementation
 * ("c" in the shrunk build, its OnSurfaceNotInUseListener "c.a"). Written in camera-view's package
 * so that code outside it can reach those package-private types.
 */
public final class c_2 {

    private c_2() {
    }

    /** OnSurfaceNotInUseListener.onSurfaceNotInUse ("a" in the shrunk build) on listener. */
    public static void a(Object listener) {
        ((PreviewViewImplementation.OnSurfaceNotInUseListener) listener).onSurfaceNotInUse();
    }
}
