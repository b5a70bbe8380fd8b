/*
 * Maps any input to a newly opened capture session, using default options, only the stored
 * options' session config, and an executor that runs on the calling thread.
 */
package app.callbacks;

import app.concurrent.ResultFuture;
import app.futures.AsyncMapper;

public final class ResultMapper implements AsyncMapper {
    public final CaptureSessionOpener.Options source;

    public ResultMapper(CaptureSessionOpener.Options options) {
        this.source = options;
    }

    @Override
    public final ResultFuture apply(Object object) {
        return CaptureSessionOpener.open(CaptureSessionOpener.Options.DEFAULT, this.source.sessionConfig, SameThreadExecutor.INSTANCE);
    }
}
