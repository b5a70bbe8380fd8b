package com.dravelia.cropping;

/**
 * Both checks are on by default. Set a flag to false to skip that check.
 */
public final class ImageQuality
{
    public boolean sharpnessCheck = true;
    public boolean glareCheck = true;
}
