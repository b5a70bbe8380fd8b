/*
 * Runs one of two jobs, selected by kind, and casts the three Object fields to suit that job. With
 * kind 0 it runs either the fallback or the task, depending on whether the processor is released.
 * With any other kind it opens a connection of the requested class on an NFC tag session, gives
 * the callback a success result, and closes the connection afterwards.
 */
package app.surface;

import java.io.Closeable;
import java.io.IOException;
import java.util.Objects;

import app.nfc.NfcTagSession;

import com.yubico.yubikit.core.util.Callback;
import com.yubico.yubikit.core.util.Result;

public final class OpenConnectionTask implements Runnable {
  public final int kind;
  public final Object target;
  public final Object callback;
  public final Object source;

  public OpenConnectionTask(Object source, Object target, Object callback, int kind) {
    this.kind = kind;
    this.source = source;
    this.target = target;
    this.callback = callback;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0: {
        DefaultSurfaceProcessor processor = (DefaultSurfaceProcessor) this.source;
        Runnable fallback = (Runnable) this.target;
        Runnable task = (Runnable) this.callback;
        // A released processor only runs the fallback.
        if (processor.released) {
          fallback.run();
        } else {
          task.run();
        }
        return;
      }
      default: {
        Result result;
        NfcTagSession source = (NfcTagSession) this.source;
        Class cls = (Class) this.target;
        Callback callback = (Callback) this.callback;
        Objects.requireNonNull(source);
        try {
          // If the callback throws, the connection is still closed. Any failure while closing is
          // attached to the callback's error as a suppressed exception, and the callback's error
          // is rethrown.
          Closeable connect = source.connect(cls);
          try {
            callback.invoke(Result.success(connect));
          } catch (Throwable error) {
            try {
              connect.close();
            } catch (Throwable closeError) {
              error.addSuppressed(closeError);
            }
            throw error;
          }
          connect.close();
        } catch (IOException e) {
          result = Result.failure(e);
          callback.invoke(result);
        } catch (Exception e) {
          result = Result.failure(new IOException("openConnection(" + cls.getSimpleName() + ") exception: " + e.getMessage()));
          callback.invoke(result);
        }
        return;
      }
    }
  }
}
