/*
 * Reads FlatBuffers table layouts from a ByteBuffer. init must run first: it records the table
 * position and locates the table's vtable. Field offsets, indirect offsets and vector positions
 * are then computed from tablePos and vtableStart.
 */
package unnamed;

import java.nio.ByteBuffer;
import androidx.emoji2.text.flatbuffer.Utf8;

/**
 * Provides low-level access to FlatBuffers data structures.
 */
public abstract class FlatTable {
    public int tablePos;    // Position to the start of the table
    public ByteBuffer byteBuffer;
    public int vtableStart; // Position of this table's vtable
    public int vtableLength;
    public Utf8 cache = Utf8.getDefault();

    public int getIndirect(int offset) {
        return offset + this.byteBuffer.getInt(offset);
    }

    public int getFieldOffset(int vtableOffset) {
        // A slot past the vtable's length reads as 0, which marks the field as absent; with
        // vtableLength 8, offset 10 returns 0.
        return vtableOffset < this.vtableLength ? this.byteBuffer.getShort(this.vtableStart + vtableOffset) : 0;
    }

    public void init(int position, ByteBuffer buffer) {
        this.byteBuffer = buffer;
        if (this.byteBuffer != null) {
            this.tablePos = position;
            // The table's first int is a signed offset that is subtracted to reach the vtable, and
            // the vtable's first short is its length in bytes.
            position -= this.byteBuffer.getInt(position);
            this.vtableStart = position;
            this.vtableLength = this.byteBuffer.getShort(position);
        } else {
            // A null buffer resets every position to 0.
            this.tablePos = 0;
            this.vtableStart = 0;
            this.vtableLength = 0;
        }

    }

    public int getVectorStart(int offset) {
        // The +4 skips the vector's int length prefix, so the result points at the first element.
        return offset + this.tablePos + this.byteBuffer.getInt(offset + this.tablePos) + 4;
    }

    public int getVectorLength(int offset) {
        return this.byteBuffer.getInt(offset + this.tablePos + this.byteBuffer.getInt(offset + this.tablePos));
    }
}
