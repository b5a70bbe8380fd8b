/*
 * Receives capture stages and, unless a stage's request was cancelled, submits a SelectorRunnable
 * carrying the pipeline, the stage and the constant 6 to the pipeline's executor.
 */
package app.capture;

import callbacks.SelectorRunnable;
import function.ValueConsumer;

public final class CaptureDispatcher implements ValueConsumer {
    public final ImageCapturePipeline pipeline;


    public CaptureDispatcher(ImageCapturePipeline pipeline) {
        this.pipeline = pipeline;
    }


    @Override
    public final void accept(Object obj) {
        ImageCapturePipeline pipeline = this.pipeline;
        ImageCapturePipeline.CaptureStage captureStage = (ImageCapturePipeline.CaptureStage) obj;
        // Cancelled requests are not handed to the processing executor
        if (!((RequestState) captureStage.getCaptureConfig().state).cancelled) {
            pipeline.executor.execute(new SelectorRunnable(pipeline, captureStage, 6));
        }
    }
}
