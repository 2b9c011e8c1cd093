/*
 * Part of the replacement database server used by the tests and the README (see StubServer): the
 * byte layout shared by every message, written from what the driver's messages read and write.
 */
package stubserver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reading and writing the 4-byte aligned fields of a message body.
 */
final class Wire {
    static final int HEADER_LEN = 16;

    private Wire() {
    }

    static int align4(int n) {
        return (n + 3) & ~3;
    }

    /** A length-prefixed byte string, padded to 4 bytes. */
    static byte[] bytes4(ByteBuffer in) {
        int len = in.getInt();
        byte[] data = new byte[len];
        in.get(data);
        in.position(in.position() + align4(len) - len);
        return data;
    }

    static String string4(ByteBuffer in) {
        return new String(bytes4(in), StandardCharsets.UTF_8);
    }

    static void skip(ByteBuffer in, int n) {
        in.position(in.position() + n);
    }

    /**
     * A growing message: the 16-byte header is written by {@link #finish}.
     */
    static final class Out {
        private ByteBuffer buf;

        Out(ByteOrder order) {
            buf = ByteBuffer.allocate(256).order(order);
            buf.position(HEADER_LEN);
        }

        private Out room(int n) {
            if (buf.remaining() < n) {
                ByteBuffer bigger = ByteBuffer.allocate(Math.max(buf.capacity() * 2, buf.position() + n))
                    .order(buf.order());
                buf.flip();
                bigger.put(buf);
                buf = bigger;
            }
            return this;
        }

        ByteOrder order() {
            return buf.order();
        }

        int position() {
            return buf.position();
        }

        Out put(int b) {
            room(1).buf.put((byte) b);
            return this;
        }

        Out put(byte[] data) {
            room(data.length).buf.put(data);
            return this;
        }

        Out putShort(int v) {
            room(2).buf.putShort((short) v);
            return this;
        }

        Out putByteAt(int pos, byte v) {
            buf.put(pos, v);
            return this;
        }

        Out putShortAt(int pos, int v) {
            buf.putShort(pos, (short) v);
            return this;
        }

        Out putIntAt(int pos, int v) {
            buf.putInt(pos, v);
            return this;
        }

        Out putInt(int v) {
            room(4).buf.putInt(v);
            return this;
        }

        Out putLong(long v) {
            room(8).buf.putLong(v);
            return this;
        }

        /** A double is always little-endian on the wire. */
        Out putDouble(double v) {
            room(8);
            ByteOrder order = buf.order();
            buf.order(ByteOrder.LITTLE_ENDIAN).putDouble(v).order(order);
            return this;
        }

        Out pad4() {
            while ((buf.position() & 3) != 0) {
                put(0);
            }
            return this;
        }

        Out bytes4(byte[] data) {
            putInt(data.length).put(data);
            return pad4();
        }

        Out string4(String s) {
            return bytes4(s.getBytes(StandardCharsets.UTF_8));
        }

        /** Writes the header and returns the whole message. */
        byte[] finish(int cmd, int result, int flags, int serial) {
            int len = buf.position();
            buf.putInt(0, len);
            buf.put(4, (byte) cmd);
            buf.put(5, (byte) result);
            buf.putShort(6, (short) flags);
            buf.put(8, (byte) Session.VERSION);
            buf.put(9, (byte) 0);
            buf.put(10, (byte) 0);
            buf.put(11, (byte) 0);
            buf.putInt(12, serial);
            return Arrays.copyOf(buf.array(), len);
        }
    }
}
