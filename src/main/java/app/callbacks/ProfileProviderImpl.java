/*
 * Builds one CameraProfileProvider for each camera ID in the given set and stores it in
 * profilesByName under that ID. All providers share one helper that forwards to the static
 * CamcorderProfile get and hasProfile. The passed camera manager is used only if it is a
 * CameraManagerCompat. Otherwise a new one is created from the context on the main-thread handler.
 */
package app.callbacks;

import android.content.Context;
import android.media.CamcorderProfile;

import adapters.CameraInitException;
import cameracore.ProfileProviderFactory;
import androidx.camera.camera2.internal.compat.CameraManagerCompat;
import androidx.camera.core.impl.utils.MainThreadAsyncHandler;

import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

public final class ProfileProviderImpl implements ProfileProviderFactory {
    public final HashMap profilesByName;
    public final CamcorderProfileHelper profileLookup;

    public ProfileProviderImpl(Context context, Object cameraManager, Set<String> set) throws CameraInitException {
        CamcorderProfileHelper profileHelper = new CamcorderProfileHelper() {
            @Override
            public final CamcorderProfile get(int i, int i2) {
                return CamcorderProfile.get(i, i2);
            }

            @Override
            public final boolean hasProfile(int i, int i2) {
                return CamcorderProfile.hasProfile(i, i2);
            }
        };
        profilesByName = new HashMap();
        profileLookup = profileHelper;
        CameraManagerCompat managerCompat = null;
        // Any other object, including null, fails this test and leads to creating a new compat
        // manager.
        if (cameraManager instanceof CameraManagerCompat) {
            managerCompat = (CameraManagerCompat) cameraManager;
        }
        if (managerCompat == null) {
            managerCompat = CameraManagerCompat.from(context, MainThreadAsyncHandler.getInstance());
        }
        Objects.requireNonNull(context);
        // IDs come from a Set, so each gets exactly one provider, and an empty set leaves the map
        // empty.
        for (String cameraId : set) {
            profilesByName.put(cameraId, new CameraProfileProvider(context, cameraId, managerCompat, profileLookup));
        }
    }
}
