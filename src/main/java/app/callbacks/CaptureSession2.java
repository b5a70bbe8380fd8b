/*
 * Builds a capture session around one of two session implementations, chosen once from camera
 * characteristics and compatibility flags. The builder collects the executors, handler and device
 * callback, and its constructor decides whether the extended implementation is needed. build then
 * wraps the chosen implementation, and the session forwards stop to it.
 */
package app.callbacks;

import android.hardware.camera2.CameraDevice;
import android.os.Handler;

import app.util.CameraCharacteristicsSet;
import app.util.OutputConfig;
import u.ExtendedCameraFeature;
import u.ExtraFeatureFlag;
import u.LegacyFeatureFlag;
import u.OptionalFeature;
import v.CompatQuirks;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class CaptureSession2 {
    public final SessionImpl impl;


/**
 * Contract both implementations fulfil: configure a device with a session config and deferred
 * outputs, prepare outputs, and stop.
 */
public interface SessionImpl {

    p9.b0_2<Void> configure(
            CameraDevice device,
            t.l_2 sessionConfig,
            List<OutputConfig> deferConfigs);

    p9.b0_2 prepare(List outputs);

    boolean stop();

}


public static final class Builder {
    public final Executor executor;
    public final ScheduledExecutorService scheduler;
    public final Handler handler;
    public final DeviceStateCallback deviceCallback;
    public final boolean useExtendedSession;

    public final CameraCharacteristicsSet characteristics;
    public final CameraCharacteristicsSet compatCharacteristics;


    public Builder(
            Executor executor,
            ScheduledExecutorService scheduler,
            Handler handler,
            DeviceStateCallback deviceCallback,
            CameraCharacteristicsSet characteristics,
            CameraCharacteristicsSet compatCharacteristics) {

        this.executor = executor;
        this.scheduler = scheduler;
        this.handler = handler;
        this.deviceCallback = deviceCallback;
        this.characteristics = characteristics;
        this.compatCharacteristics = compatCharacteristics;

        // Any one of these three presence checks, the quirk's enabled flag or a non-null
        // OptionalFeature entry selects the extended implementation; all false selects the legacy
        // one. For example, with only LegacyFeatureFlag present the result is true.
        boolean constrainedHighSpeedExtendedFeature = compatCharacteristics.contains(ExtendedCameraFeature.class);
        boolean constrainedHighSpeedExtrafeature = characteristics.contains(ExtraFeatureFlag.class);
        boolean quirkLegacyfeature = characteristics.contains(LegacyFeatureFlag.class);

        this.useExtendedSession = constrainedHighSpeedExtendedFeature || constrainedHighSpeedExtrafeature || quirkLegacyfeature
        || new CompatQuirks(characteristics).enabled
                   || compatCharacteristics.get(OptionalFeature.class) != null;

    }

    public final CaptureSession2 build() {
        // Only the extended implementation receives both characteristic sets; the legacy one gets
        // just the callback, executors and handler.
        SessionImpl impl =
                useExtendedSession
                        ? new ExtendedSessionImpl(characteristics,compatCharacteristics,
                        deviceCallback,executor,scheduler, handler)
                        : new LegacySessionImpl( deviceCallback, executor,
                        scheduler, handler);
        return new CaptureSession2(impl);
    }
}

    public CaptureSession2(SessionImpl impl) {
        this.impl = impl;
    }

    /**
     * Returns whatever the wrapped implementation's stop returns.
     */
    public final boolean stop2() { return  impl.stop();
    }






}
