package camerainfo;

import android.hardware.camera2.CameraCharacteristics;

/**
 * Gives the value of one camera characteristic.
 */
public interface CharacteristicsSource {
    Object get(CameraCharacteristics.Key key);
}
