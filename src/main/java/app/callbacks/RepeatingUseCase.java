package app.callbacks;

/**
 * The repeating metering session a camera keeps when no use case has a repeating surface.
 */
public final class RepeatingUseCase {
    public String getName() {
        return "MeteringRepeating";
    }
}
