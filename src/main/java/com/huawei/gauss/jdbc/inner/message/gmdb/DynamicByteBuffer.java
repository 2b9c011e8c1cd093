/*
 * Builds outgoing message bytes in a list of direct ByteBuffer segments of equal size. A new
 * segment opens only when the current one is full, so every segment except the last stays full.
 * Callers write in sequence with put, putInt and putShort, then call flip once to fix each
 * segment's limit and the total length. Index-based writes change bytes that are already written,
 * and clear frees the direct memory.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.util.ByteBufferUtil;
import com.huawei.gauss.util.BytesUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DynamicByteBuffer {
    private static final int BYTE_LEN = 1;
    /**
     * A segment's global start offset is the sum of the limits of the segments before it.
     */
    private final List<ByteBuffer> buffers = new ArrayList<>();
    private final ByteOrder byteOrder;
    private final int segmentSize;
    private ByteBuffer currentBuffer = null;
    /**
     * This stays null until flip runs; a non-null value marks the buffer as flipped.
     */
    private Integer dataLen = null;
    private int bufferPosition;

    public DynamicByteBuffer(ByteOrder byteOrder, int segmentSize) {
        this.byteOrder = byteOrder;
        this.segmentSize = segmentSize;
        // The first segment is allocated here so that currentBuffer is never null on the first
        // write.
        addNewBuffer();
    }

    public int flip() {
        // A second flip would set every limit to the position, which the first flip left at 0, so
        // it is refused.
        if (null != dataLen) {
            throw new IllegalStateException("DynamicByteBuffer not support duplicate call flip");
        }
        int len = 0;
        // With 8-byte segments and 10 bytes written, the limits become 8 and 2, for a total of 10.
        for (ByteBuffer buffer : buffers) {
            buffer.flip();
            len += buffer.limit();
        }
        dataLen = len;
        return len;
    }

    public int position() {
        // Before flip this equals the bytes written; right after flip it is 0.
        int position = 0;
        for (ByteBuffer buffer : buffers) {
            position += buffer.position();
        }
        return position;
    }

    public void put(byte value) throws SQLException {
        if (currentBuffer.remaining() < BYTE_LEN) {
            addNewBuffer();
        }
        ++bufferPosition;
        currentBuffer.put(value);
    }

    public void put(byte[] value) throws SQLException {
        int writtenLen = 0;
        // The loop fills what is left of the current segment before opening a new one. For
        // example, if 6 of 8 bytes are used, a 5-byte array puts 2 bytes here and 3 in a new
        // segment.
        while (writtenLen < value.length) {
            int leftLen = value.length - writtenLen;
            int len = currentBuffer.remaining();
            if (len <= 0) {
                addNewBuffer();
                len = currentBuffer.remaining();
            }
            len = len < leftLen ? len : leftLen;
            currentBuffer.put(value, writtenLen, len);
            writtenLen += len;
        }
        bufferPosition += value.length;
    }

    public void put(byte[] src, int offset, int length) throws SQLException {
        int writtenLen = 0;
        while (writtenLen < length) {
            int leftLen = length - writtenLen;
            int len = currentBuffer.remaining();
            if (len <= 0) {
                addNewBuffer();
                len = currentBuffer.remaining();
            }
            len = len < leftLen ? len : leftLen;
            currentBuffer.put(src, offset + writtenLen, len);
            writtenLen += len;
        }
        bufferPosition += length;
    }

    public void putInt(int value) throws SQLException {
        // The bytes go through put(byte[]), so one int may span two segments.
        byte[] ba = BytesUtil.getBytes(value, byteOrder.equals(ByteOrder.BIG_ENDIAN));
        put(ba);
    }

    public void putInt(int index, int value) {
        int tempIndex = index;
        int innerIndex = index;
        // The loop skips whole segments by their limit, so the index should fall inside bytes
        // already written. An index past the last segment writes nothing.
        for (ByteBuffer buffer : buffers) {
            if (buffer.limit() <= innerIndex) {
                innerIndex -= buffer.limit();
            } else {
                // If the four bytes don't fit in this segment, they are written one at a time by
                // global index. For example, index 6 with 8-byte segments writes offsets 6 and 7
                // here and offsets 0 and 1 in the next segment.
                if (innerIndex + 4 <= buffer.limit()) {
                    buffer.putInt(innerIndex, value);
                } else {
                    byte[] ba = BytesUtil.getBytes(value, byteOrder.equals(ByteOrder.BIG_ENDIAN));
                    for (byte b : ba) {
                        put(tempIndex++, b);
                    }
                }
                break;
            }
        }
    }

    public void putShort(int index, short value) {
        int tempIndex = index;
        int innerIndex = index;
        for (ByteBuffer buffer : buffers) {
            if (buffer.limit() <= innerIndex) {
                innerIndex -= buffer.limit();
            } else {
                // 如果内部索引和额外的2个字节不超出该Buffer，则定位后直接放入
                if (innerIndex + 2 <= buffer.limit()) {
                    buffer.putShort(innerIndex, value);
                } else {
                    byte[] ba = BytesUtil.getBytes(value, byteOrder.equals(ByteOrder.BIG_ENDIAN));
                    for (byte b : ba) {
                        put(tempIndex++, b);
                    }
                }
                break;
            }
        }
    }

    /**
     * This writes one byte in place; it moves no position and does not change bufferPosition.
     */
    public void put(int index, byte value) {
        int innerIndex = index;
        for (ByteBuffer buffer : buffers) {
            if (buffer.limit() <= innerIndex) {
                innerIndex -= buffer.limit();
            } else {
                buffer.put(innerIndex, value);
                break;
            }
        }
    }

    public void putShort(short value) throws SQLException {
        byte[] ba = BytesUtil.getBytes(value, byteOrder.equals(ByteOrder.BIG_ENDIAN));
        put(ba);
    }

    public void clear() {
        for (ByteBuffer buffer : buffers) {
            // Each segment has its own try block, so a failure on one is logged and the rest are
            // still released.
            try {
                buffer.clear();
                ByteBufferUtil.releaseDirectByteBuffer(buffer);
                buffer = null;
            } catch (Throwable e) {
                ExceptionUtil.handleUnThrowException("Exception occur when clear buffer", e);
            }
        }
        bufferPosition = 0;
        buffers.clear();
    }

    public ByteBuffer[] getAllBuffers() {
        // The returned array is new, but the segments in it are the same objects that this buffer
        // writes to and clears.
        return buffers.toArray(new ByteBuffer[buffers.size()]);
    }

    /**
     * Call flip first. Each segment is read from its position for limit bytes, which matches its
     * data only when the position is 0. The message array must hold at least getDataLen bytes.
     */
    public void getAllBytesFromBuffers(byte[] message) {
        int len = 0;
        for (ByteBuffer buffer : buffers) {
            byte[] temp = new byte[buffer.limit()];
            int position = buffer.position();
            buffer.get(temp);
            System.arraycopy(temp, 0, message, len, buffer.limit());
            len += buffer.limit();
            buffer.position(position);
        }
    }

    public int getDataLen() {
        if (null == dataLen) {
            throw new IllegalStateException("Call flip before getMsgLen");
        }
        return dataLen;
    }

    /**
     * Returns the number of bytes written so far, which is used as the capacity.
     *
     * @return int
     */
    public int capacity() {
        // Only sequential puts raise this count; index-based writes and flip leave it unchanged,
        // and clear sets it to 0.
        return this.bufferPosition;
    }

    private void addNewBuffer() {
        currentBuffer = ByteBufferUtil.getDirectByteBuffer(segmentSize);
        // The segment order must match byteOrder so that the absolute putInt and putShort agree
        // with the BytesUtil byte arrays.
        currentBuffer.order(this.byteOrder);
        buffers.add(currentBuffer);
    }
}
