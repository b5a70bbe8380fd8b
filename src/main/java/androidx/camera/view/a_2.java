package androidx.camera.view;

/**
 * Not a camera-view class: the R8 name of camera-view's package-private PreviewStreamStateObserver
 * ("a" in the shrunk build). Written in camera-view's package so that code outside it can reach the
 * observer's package-private members.
 */
public final class a_2 {

    private a_2() {
    }

    /** PreviewStreamStateObserver.updatePreviewStreamState ("a" in the shrunk build) on observer. */
    public static void a(Object observer, PreviewView.StreamState streamState) {
        ((PreviewStreamStateObserver) observer).updatePreviewStreamState(streamState);
    }
}
