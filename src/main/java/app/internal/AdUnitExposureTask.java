package app.internal;

import java.util.Objects;

/**
 * Tells the measurement service that exposure of the given ad unit begins.
 */
public final class AdUnitExposureTask extends AdManager.Task
{
    public final String adUnitId;
    public final AdManager owner;

    public AdUnitExposureTask(AdManager owner, String adUnitId)
    {
        owner.super(true);
        this.adUnitId = adUnitId;
        this.owner = owner;
    }

    @Override
    public final void execute() {
        MeasurementService service = owner.exposureService;
        Objects.requireNonNull(service, "null reference");
        service.beginAdUnitExposure(adUnitId, timestamp);
    }
}
