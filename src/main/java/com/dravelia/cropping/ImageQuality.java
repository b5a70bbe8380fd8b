package com.dravelia.cropping;

/**
 * Both checks are on by default. Set a flag to false to skip that check.
 */
public final class ImageQuality
{
    public boolean sharpnessCheck = true;
    public boolean glareCheck = true;
    /**
     * Results of the checks, written by the native quality check.
     */
    public boolean isBlurry;
    public boolean hasGlare;
}
