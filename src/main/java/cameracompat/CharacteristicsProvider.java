package cameracompat;

import android.hardware.camera2.CameraCharacteristics;

/**
 * Gives the value of one camera characteristic.
 */
public interface CharacteristicsProvider {
    Object getCharacteristic(CameraCharacteristics.Key key);
}
