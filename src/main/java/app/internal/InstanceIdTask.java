/*
 * Asks the owner's service for the app instance id on behalf of the listener; on failure the
 * listener gets null.
 */
package app.internal;

import java.util.Objects;

public final class InstanceIdTask extends AdManager.ExposureTask {
  public final AdManager owner;
  public final SaveStateCallback listener;

  public InstanceIdTask(AdManager owner, SaveStateCallback listener) {
      // Qualified super call, because the base task is an inner class of the owner.
      owner.super(true);
      this.listener = listener;
      this.owner = owner;
  }

  @Override
  public final void execute() {
    AdExposureService service= owner.service;
    Objects.requireNonNull(service, "null reference");
    service.getAppInstanceId(listener);
  }

  @Override
  public final void fail() {
      this.listener.onResult(null);
  }
}
