/*
 * Builds an outgoing message in a growing list of fixed-size segments, each obtained from
 * ByteBufferUtil and set to the chosen byte order. A new segment is added only when the current
 * one is full, so every earlier segment is completely filled. The sequential put methods append
 * bytes and count them in bufferPosition. The indexed putInt, putShort and put instead overwrite
 * bytes at an absolute offset, for example to patch a length field once the body is known. flip
 * must be called exactly once before getDataLen, and getAllBytesFromBuffers reads each segment
 * from its start, so it is meant for use after flip.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.util.ByteBufferUtil;
import com.huawei.gauss.util.BytesUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 组报文时用的ByteBuffer，这个ByteBuffer可以自动扩容
 */
public class DynamicByteBuffer {
    /**
     * BYTE长度
     */
    private static final int BYTE_LEN = 1;

    /**
     * 字节序
     */
    private final ByteOrder byteOrder;

    /**
     * 单次分配长度
     */
    private final int segmentSize;

    /**
     * 申请到的ByteBuffer列表
     */
    private final List<ByteBuffer> buffers = new ArrayList<ByteBuffer>();

    /**
     * 当前操作的ByteBuffer
     */
    private ByteBuffer currentBuffer = null;

    /**
     * 报文长度
     */
    private Integer dataLen = null;

    /**
     * 记录DynamicByteBuffer的位置
     */
    private int bufferPosition;

    /**
     * 构造ByteBuffer
     * @param byteOrder 字节序
     * @param segmentSize 缓存空间申请大小
     */
    public DynamicByteBuffer(ByteOrder byteOrder, int segmentSize) {
        this.byteOrder = byteOrder;
        this.segmentSize = segmentSize;
        // The first segment is allocated immediately, so currentBuffer already refers to a segment
        // for the put methods that follow.
        addNewBuffer();
    }

    /**
     * flip,不能重复调用
     * @return 总长度
     */
    public int flip() {
        // dataLen doubles as the flipped flag. A second ByteBuffer.flip would set every limit to
        // the current position, which is zero, and the data length would be lost, so a second call
        // is refused.
        if (dataLen != null) {
            throw new IllegalStateException("DynamicByteBuffer not support duplicate call flip");
        }
        int len = 0;
        for (ByteBuffer buffer : buffers) {
            buffer.flip();
            // After flip each limit equals the bytes written into that segment, so the sum is the
            // message length; with segments of 8 and 11 bytes written this gives 8 + 3 = 11.
            len += buffer.limit();
        }
        this.dataLen = len;
        return len;
    }

    /**
     * 获取当前Buffer类定义的当前位置
     * @return 当前Buffer类定义的当前位置
     */
    public int position() {
        // Sums the segment positions, so it equals the bytes written before flip and drops to zero
        // after flip resets every position.
        int position = 0;
        for (ByteBuffer buffer : buffers) {
            position += buffer.position();
        }
        return position;
    }

    /**
     * 写入BYTE
     * @param value BYTE
     * @throws SQLException 异常信息
     */
    public void put(byte value) throws SQLException {
        // A new segment is added only when the current one is full, which keeps every earlier
        // segment completely filled.
        if (currentBuffer.remaining() < BYTE_LEN) {
            addNewBuffer();
        }
        // bufferPosition counts only bytes appended by the sequential puts; indexed overwrites do
        // not change it.
        ++ bufferPosition;
        currentBuffer.put(value);
    }

    /**
     * <功能描述> 向缓冲区写数据<br>
     * <功能详细描述> 写入缓冲区<br>
     *
     * @param value 值
     * @throws SQLException 异常信息
     */
    public void put(byte[] value) throws SQLException {
        // Copies the array across as many segments as needed: with segmentSize 8, 5 bytes already
        // written and a 6-byte array, 3 bytes fill the first segment and the other 3 go into a new
        // one.
        int writtenLen = 0;

        // 开始写缓冲区
        while (writtenLen < value.length) {
            // 剩余该写的数据长度
            int leftLen = value.length - writtenLen;

            // buffer剩余空间
            int len = currentBuffer.remaining();

            // buffer剩余空间被写满
            if (len <= 0) {
                // Reached only when the segment is exactly full, since each pass writes at most
                // the space that remains.
                addNewBuffer();

                // 新的buffer,更新剩余空间
                len = currentBuffer.remaining();
            }

            // 如果剩余空间小于要写的字节数
            len = (len < leftLen) ? len : leftLen;

            // 写入buffer
            currentBuffer.put(value, writtenLen, len);

            // 更新写入长度
            writtenLen += len;
        }

        bufferPosition += value.length;
    }

    /**
     * <功能描述> 向缓冲区写数据<br>
     * <功能详细描述> 写入缓冲区<br>
     *
     * @param src 值
     * @param offset 开始位置
     * @param length 长度
     * @throws SQLException 异常信息
     */
    public void put(byte[] src, int offset, int length) throws SQLException {
        // Splits the data across segments in the same way as put(byte[]), reading src from offset
        // onward; ByteBuffer.put throws if offset plus length runs past the end of src.
        int writtenLen = 0;

        // 开始写缓冲区
        while (writtenLen < length) {
            // 剩余该写的数据长度
            int leftLen = length - writtenLen;

            // buffer剩余空间
            int len = currentBuffer.remaining();

            // buffer剩余空间被写满
            if (len <= 0) {
                addNewBuffer();

                // 新的buffer,更新剩余空间
                len = currentBuffer.remaining();
            }

            // 如果剩余空间小于要写的字节数
            len = (len < leftLen) ? len : leftLen;

            // 写入buffer
            currentBuffer.put(src, offset + writtenLen, len);

            // 更新写入长度
            writtenLen += len;
        }

        bufferPosition += length;
    }

    /**
     * 写入序列化int类型
     * @param value 需要序列化INT类型到缓冲区
     * @throws SQLException 异常信息
     */
    public void putInt(int value) throws SQLException {
        // Encodes the int with BytesUtil in this buffer's byte order and appends it through
        // put(byte[]), so the value may straddle two segments.
        byte[] ba = BytesUtil.getBytes(value, byteOrder.equals(ByteOrder.BIG_ENDIAN));

        // 写入缓冲区
        this.put(ba);
    }

    /**
     *
     * <功能描述> 向指定位置写int<br>
     * <功能详细描述> 向缓冲区指定位置写int<br>
     *
     * @param index 指定位置
     * @param value int值
     */
    public void putInt(int index, int value) {
        // Maps the absolute index onto a segment by subtracting segment limits. This matches the
        // logical offset because earlier segments are filled to their limit.
        int tempIndex = index;
        int innerIndex = index;

        // An index past the last segment matches no segment, and nothing is written.
        for (ByteBuffer buffer : buffers) {
            if (buffer.limit() > innerIndex) {
                // If all four bytes fit in this segment, ByteBuffer writes them directly in the
                // segment's order. Otherwise the encoded bytes are written one at a time through
                // put(int, byte), which continues into the next segment: with segmentSize 8, index
                // 6 writes two bytes at 6 and 7 here and two at 0 and 1 of the second segment.
                if (innerIndex + 4 <= buffer.limit()) {
                    buffer.putInt(innerIndex, value);
                } else {
                    byte[] ba = BytesUtil.getBytes(value, byteOrder.equals(ByteOrder.BIG_ENDIAN));

                    // 写入缓冲区
                    for (byte bt : ba) {
                        this.put(tempIndex++, bt);
                    }
                }

                break;
            } else {
                innerIndex -= buffer.limit();
            }
        }
    }

    /**
     * <功能描述> 向指定位置写short<br>
     * <功能详细描述> 向缓冲区指定位置写short<br>
     *
     * @param index 指定位置
     * @param value short值
     */
    public void putShort(int index, short value) {
        int tempIndex = index;
        int innerIndex = index;

        for (ByteBuffer buffer : buffers) {
            if (buffer.limit() > innerIndex) {
                // Same lookup as putInt(int, int) but for a two-byte value; an index on the last
                // byte of a segment splits the short across two segments.
                if (innerIndex + 2 <= buffer.limit()) {
                    buffer.putShort(innerIndex, value);
                } else {
                    byte[] ba = BytesUtil.getBytes(value, byteOrder.equals(ByteOrder.BIG_ENDIAN));

                    // 写入缓冲区
                    for (byte bt : ba) {
                        this.put(tempIndex++, bt);
                    }
                }

                break;
            } else {
                innerIndex -= buffer.limit();
            }
        }
    }

    /**
     *
     * <功能描述> 向指定位置写byte<br>
     * <功能详细描述> 向缓冲区指定位置写byte<br>
     *
     * @param index 指定位置
     * @param value byte值
     */
    public void put(int index, byte value) {
        // Walks the segments, subtracting each limit, until the index falls inside one; an
        // out-of-range index writes nothing.
        int innerIndex = index;

        for (ByteBuffer buffer : buffers) {
            if (buffer.limit() > innerIndex) {
                buffer.put(innerIndex, value);
                break;
            } else {
                innerIndex -= buffer.limit();
            }
        }
    }

    /**
     * 写入short类型
     * @param value short值
     * @throws SQLException 异常信息
     */
    public void putShort(short value) throws SQLException {
        // 实例化一个byte数组，short类型长度为2
        byte[] ba = BytesUtil.getBytes(value, byteOrder.equals(ByteOrder.BIG_ENDIAN));

        // 写入缓冲区
        this.put(ba);
    }

    /**
     * 释放NIO资源
     */
    public void clear() {
        for (ByteBuffer buffer : buffers) {
            try {
                // Each segment is cleared and handed back to ByteBufferUtil. A failure is reported
                // through ExceptionUtil, and the loop goes on with the next segment.
                buffer.clear();
                ByteBufferUtil.releaseDirectByteBuffer(buffer);
                buffer = null;
            } catch (Throwable e) {
                ExceptionUtil.handleUnThrowException("Exception occur when clear buffer", e);
            }
        }
        // Resets the appended-byte count and empties the segment list.
        bufferPosition = 0;
        buffers.clear();
    }

    /**
     * <功能描述> 返回所有buffers<br>
     * <功能详细描述> 获取当前申请到的空间对应的buffers<br>
     *
     * @return ByteBuffer[] 所有buffers
     */
    public ByteBuffer[] getAllBuffers() {
        // Returns the segments themselves in write order, so callers share their positions and
        // limits.
        return buffers.toArray(new ByteBuffer[buffers.size()]);
    }

    /**
     * <功能描述> 获取报文中所有字节<br>
     * <功能详细描述> 获取报文中所有内容放到一个字节数组中<br>
     *
     * @param message 预先分配好的结果
     */
    public void getAllBytesFromBuffers(byte[] message) {
        // message must hold at least getDataLen() bytes. Each segment is read from its current
        // position, which must be zero, as after flip, or get would underflow; the position is
        // restored afterwards so the segments can still be read.
        int len = 0;
        for (ByteBuffer buffer : buffers) {
            byte[] temp = new byte[buffer.limit()];
            final int pos = buffer.position();
            buffer.get(temp);
            System.arraycopy(temp, 0, message, len, buffer.limit());
            len += buffer.limit();

            // 恢复位置
            buffer.position(pos);
        }
    }

    /**
     * 调用flip后，才能调用此方法，获取报文总长度
     * @return 调用flip后，才能调用此方法，获取报文总长度
     */
    public int getDataLen() {
        if (dataLen == null) {
            throw new IllegalStateException("Call flip before getMsgLen");
        }
        return dataLen;
    }

    /**
     * 实际可用的内容大小
     * @return 实际可用的内容大小
     */
    public int capacity() {
        // Counts bytes appended since construction or the last clear, not the allocated size of
        // the segments.
        return bufferPosition;
    }

    private void addNewBuffer() {
        // Every segment uses the same size and byte order, so ByteBuffer.putInt and putShort in
        // the indexed writers match the order BytesUtil uses for the byte-wise path.
        currentBuffer = ByteBufferUtil.getDirectByteBuffer(segmentSize);
        currentBuffer.order(byteOrder);
        buffers.add(currentBuffer);
    }
}
