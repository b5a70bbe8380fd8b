/*
 * Declares a single JNI method that returns a byte array from native code. It takes image bytes,
 * coordinate and size arrays, integer settings and an enhance flag. Nothing here loads the
 * library, so it must be loaded before the first call or UnsatisfiedLinkError is thrown.
 */
package com.dravelia.catfishair.jni;

public class DocumentDetection {

    public static native byte[] documentFlatteningNative2(byte[] imageData,
                                                          int srcWidth, int dstHeight,
                                                          int[] pointsW,
                                                          int[] pointsH,
                                                          int[] resizedWidth,
                                                          int[] resizedHeight,
                                                          int rotatedWidth, int rotatedHeight,
                                                          int imageQuality, int whitePercent,
                                                          boolean enhance);
}
