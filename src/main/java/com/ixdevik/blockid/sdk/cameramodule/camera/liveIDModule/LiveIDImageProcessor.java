/*
 * Contract for per-frame camera analysis: processImageProxy takes one CameraX frame plus the
 * overlay to draw on, and stop ends processing.
 */
package com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule;

import androidx.annotation.Keep;
import androidx.camera.core.ImageProxy;

import com.ixdevik.blockid.sdk.cameramodule.camera.liveIDModule.camerapreviewoverlay.LiveIDGraphicOverlay;

@Keep
public interface LiveIDImageProcessor {
    void processImageProxy(ImageProxy imageProxy, LiveIDGraphicOverlay graphicOverlay);

    void stop();
}
