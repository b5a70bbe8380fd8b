/*
 * Holds either a ByteBuffer table position or a String with cut lengths in one untyped buffer
 * field. Each method casts buffer, so it must be called on the matching kind. reset locates a
 * vtable, which getSlot and indirect then read from; excerpt needs the String constructor.
 */
package app.table;

import java.nio.ByteBuffer;

import shared.SharedState;

public class FlatTable {
    public Comparable buffer;
    public int bufferOffset;
    public int vtableStart;
    public int vtableLength;
    public Object sharedEmpty;

    /**
     * Cuts text from vtableStart to vtableLength-1 characters before its end; for example, length
     * 6, start 2 and length 1 give characters 2 to 5. It then adds up to bufferOffset characters
     * of context from buffer on each side, marking further cut-off text with "...".
     */
    public final String excerpt(String text) {
        String substring = text.substring(vtableStart, (text.length() - vtableLength) + 1);
        String result = android.support.v4.media.a_2.f("[") + substring + "]";
        if (vtableStart > 0) {
            String prefix = "";
            if (vtableStart > bufferOffset) {
                prefix = "...";
            }
            result = prefix + ((String) buffer).substring(Math.max(0, vtableStart - bufferOffset), vtableStart) + result;
        }
        if (vtableLength > 0) {
            StringBuilder builder = android.support.v4.media.a_2.f(result);
            int min = Math.min(((String) buffer).length() - vtableLength + 1 + bufferOffset, ((String) buffer).length());
            StringBuilder tail = new StringBuilder();
            Comparable content = buffer;
            tail.append(((String) content).substring((((String) content).length() - vtableLength) + 1, min));
            String suffix = "";
            if (((String) buffer).length() - vtableLength + 1 < ((String) buffer).length() - bufferOffset) {
                suffix = "...";
            }
            tail.append(suffix);
            builder.append(tail.toString());
            result = builder.toString();
        }
        return result;
    }

    /**
     * Every table built this way shares one lazily created SharedState instance.
     */
    public FlatTable() {
        if (SharedState.instance == null) {
            SharedState.instance = new SharedState();
        }
        this.sharedEmpty = SharedState.instance;
    }

    /**
     * The int at bufferOffset+frameOffset is an offset relative to its own position; for example,
     * position 40 holding 12 reads the int at 52.
     */
    public final int indirect(int frameOffset) {
        int position = frameOffset + bufferOffset;
        int target = ((java.nio.ByteBuffer) this.buffer).getInt(position) + position;
        return ((java.nio.ByteBuffer) this.buffer).getInt(target);
    }

    /**
     * slot is a byte offset into the vtable; any slot at or beyond vtableLength returns 0.
     */
    public final int getSlot(int slot) {
        int limit = vtableLength;
        if (slot < limit) {
            int ret = (int) ((java.nio.ByteBuffer) buffer).getShort(vtableStart + slot);
            return ret;
        } else {
            return 0;
        }
    }

    /**
     * A null buffer zeroes all positions. Otherwise the vtable starts at offset minus the int
     * stored there, and its first short becomes vtableLength; for example, offset 100 holding 8
     * puts the vtable at 92.
     */
    public final void reset(int offset, java.nio.ByteBuffer newBuffer) {
        buffer = newBuffer;
        int length = 0;
        if (newBuffer != null) {
            bufferOffset = offset;
            int start = offset - newBuffer.getInt(offset);
            vtableStart = start;
            length = ((java.nio.ByteBuffer) buffer).getShort(start);
        } else {
            bufferOffset = 0;
            vtableStart = 0;
        }
        vtableLength = length;
    }

    public FlatTable(String xml, String query) {
        bufferOffset = 20;
        buffer = xml;
        sharedEmpty = query;
    }
}
