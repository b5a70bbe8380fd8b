/*
 * Callers read the running total from the public count field after writing. Nothing is buffered,
 * so the stream needs no flush or close.
 */
package encoder.model;

import java.io.OutputStream;

// Counts the bytes written to it without storing them.
public final class ByteCountingStream extends OutputStream {
    public long count = 0;

    @Override
    public final void write(int i) {
        this.count++;
    }

    @Override
    public final void write(byte[] bArr) {
        // Adds the whole array length. A null array throws NullPointerException when its length is
        // read.
        this.count = ((long) bArr.length) + this.count;
    }

    @Override
    public final void write(byte[] bArr, final int off, final int len) {
        // The last test catches int overflow. For example, off = 10 and len = Integer.MAX_VALUE
        // wrap to a negative sum, which would slip past the length check.
        if (off < 0 || off > bArr.length || len < 0 || off + len > bArr.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        } else {
            this.count += len;
        }
    }
}
