/*
 * Turns a captured stage into either an in-memory ImageProxy or a saved file by applying a chain
 * of function-like stage fields in turn. config and the stage fields are public and not set by the
 * constructor, so they must be assigned before processImage, processJpeg or saveToDisk run. The
 * constructor reads device quirks, wraps the executor when serial execution is required, and
 * records whether the JPEG fallback quirk applies.
 */
package app.capture;

import adapters.CaptureController;
import adapters.CaptureFailure;
import app.callbacks.RunnableTask;
import executors.SequentialExecutor;
import geometry.ImageUtils;
import internal.ExecutorProvider;
import quirks.JpegFallbackQuirk;
import quirks.QuirkRegistry;
import quirks.SerialExecutionQuirk;
import surface.ImagePacket;
import surface.StreamEdge;
import app.util.CameraCharacteristicsSet;
import app.util.CodecUtils;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class ImageCapturePipeline {
    public ProcessingConfig config;
    public Capturer capturer;
    public Encoder encoder;
    public PostProcessor postProcessor;
    public Saver saver;
    public Rotator rotator;
    public Converter converter;
    public Transformer transformer;
    public CropProcessor cropProcessor;
    public final Executor executor;
    public final CameraCharacteristicsSet quirks;

    public final boolean needsJpegFallback;

    /**
     * Posts a RunnableTask carrying the request, callback and constant 3 to the main-thread
     * executor, rather than running it on the caller's thread.
     */
    public static void scheduleCapture(final CaptureRequest captureConfig, final CaptureFailure callback) {

        final ScheduledExecutorService executor = ExecutorProvider.mainThread();
        executor.execute(new RunnableTask(captureConfig, callback, 3));
    }

    public ImageCapturePipeline(Executor executor) {
        CameraCharacteristicsSet quirks = QuirkRegistry.quirks;
        // When the serial-execution quirk is registered, the given executor is wrapped in a
        // SequentialExecutor before being stored.
        boolean contains = QuirkRegistry.get(SerialExecutionQuirk.class) != null;
        if (contains) {
            executor = new SequentialExecutor(executor);
        }
        this.executor = executor;
        this.quirks = quirks;
        this.needsJpegFallback = this.quirks.contains(JpegFallbackQuirk.class);
    }

    public abstract static class ProcessingConfig {
        public abstract StreamEdge<CaptureStage> getCaptureFuture();
        public abstract int getCaptureMode();
        public abstract int getImageFormat();
    }

    public abstract static class CaptureStage {
        public abstract androidx.camera.core.ImageProxy getImage();
        public abstract CaptureRequest getCaptureConfig();
    }

    /**
     * Accepts only JPEG packets, failing checkState otherwise. It rotates the packet, crops it
     * when a crop processor is set, and compresses the result through postProcessor with the given
     * quality.
     */
    public final ImagePacket<byte[]> processJpeg(ImagePacket<byte[]> packet, int jpegQuality) {
        // 256 is the JPEG image format
        CodecUtils.checkState(packet.getFormat() == 256, null);
        ImagePacket rotated = (ImagePacket) this.rotator.apply(packet);
        CropProcessor cropProcessor = this.cropProcessor;
        if (cropProcessor != null) {
            rotated = (ImagePacket) cropProcessor.apply(rotated);
        }
        return (ImagePacket<byte[]>) this.postProcessor.apply(new CompressInput(rotated, jpegQuality));
    }

    public final androidx.camera.core.ImageProxy processImage(CaptureStage captureStage) {
        androidx.camera.core.ImageProxy result;
        CaptureRequest config = captureStage.getCaptureConfig();
        ImagePacket packet = (ImagePacket) this.capturer.apply(captureStage);
        int imageFormat = packet.getFormat();
        boolean needsEncoding = true;
        // 35 is the YUV_420_888 image format
        boolean isYuv = imageFormat == 35;
        // Encoding is skipped only when the image is not YUV, there is no crop processor and no
        // JPEG fallback quirk applies; for example, a JPEG packet under those conditions goes
        // straight to converter.
        if (!isYuv && this.cropProcessor == null && !this.needsJpegFallback) {
            needsEncoding = false;
        }
        if (needsEncoding) {
            // Even when encoding is needed, only a JPEG output format triggers it; for any other
            // format the raw packet reaches converter.
            if (this.config.getImageFormat() == 256) {
                ImagePacket jpegImage = (ImagePacket) this.encoder.apply(new EncodeInput(packet, config.jpegQuality));
                if (this.cropProcessor != null) {
                    jpegImage = processJpeg(jpegImage, config.jpegQuality);
                }
                packet = (ImagePacket) this.transformer.apply(jpegImage);
            }
        }
        result = (androidx.camera.core.ImageProxy) this.converter.apply(packet);
        return result;
    }

    public final CaptureController.OutputResult saveToDisk(CaptureStage captureStage) {
        // checkArgument fails with the actual format in the message unless the output format is
        // JPEG (256).
        CodecUtils.checkArgument(this.config.getImageFormat() == 256, String.format("On-disk capture only support JPEG output format. Output format: %s", Integer.valueOf(this.config.getImageFormat())));
        CaptureRequest config = captureStage.getCaptureConfig();
        ImagePacket inputImage = (ImagePacket) this.capturer.apply(captureStage);
        ImagePacket jpegPacket = (ImagePacket) this.encoder.apply(new EncodeInput(inputImage, config.jpegQuality));
        // The encoded packet is reprocessed when ImageUtils.shouldCrop reports its crop rect must
        // be applied or a crop processor is set; otherwise it is saved as encoded.
        ImagePacket outputPacket = ImageUtils.shouldCrop(jpegPacket.getSize(), jpegPacket.getCropRect()) || this.cropProcessor != null
                ? processJpeg(jpegPacket, config.jpegQuality)
                : jpegPacket;
        // outputOptions must be non-null, or requireNonNull throws before saving.
        return (CaptureController.OutputResult) this.saver.apply(new SaveInput(outputPacket, Objects.requireNonNull(config.outputOptions)));
    }
}
