/*
 * Serves as the text recognizer's processor in detectText; both callbacks are empty, so detections
 * are received and ignored.
 */
package com.dravelia.catfishair.activity;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;

public final class TextBlockProcessor implements Detector.Processor<TextBlock> {

    @Override
    public void release() {
    }

    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {
    }
}
