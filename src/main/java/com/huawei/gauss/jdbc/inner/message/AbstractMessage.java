/*
 * Builds the driver's wire messages: a 16-byte fixed header, a body written by the subclass, then
 * the total length patched in at the front. encode runs encodeFixHeader, the option-head step, the
 * subclass's encodeBody and encodeEnd in that order on a fresh DynamicByteBuffer whose byte order
 * comes from the IOClient. encodeEnd has to come last because it overwrites the length placeholder
 * written first. decodeFixHeader reads the same 16-byte layout back into the shared FixHeader. The
 * 4-aligned and string helpers give every subclass one padding and charset convention.
 */
package com.huawei.gauss.jdbc.inner.message;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.exception.JDBCException;
import com.huawei.gauss.handler.inner.IOClient;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.inner.GaussConnectionImpl;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.Arrays;

public abstract class AbstractMessage {
    /**
     * max value of unsigned short
     */
    public static final int MAX_UNSIGNED_SHORT = 0xFFFF;

    /**
     * Byte size of the fixed header: 4 for length, 1 command, 1 result, 2 flags, 3 version bytes,
     * 1 reserved and 4 serial. This is exactly what encodeFixHeader writes and decodeFixHeader
     * reads.
     */
    public static final int FIX_HEAD_SIZE = 16;

    public static final int SUCCESS_RESULT_CODE = 0;

    public static final int BATCH_MAX_ERROR_COUNT = 10;

    protected static final int STRING_END_LEN = 1;

    protected static final byte STRING_END = 0x0;

    protected static final int DYNAMIC_DATA_LEN_SIZE = 2;

    protected static final int FOUR_BYTES_SIZE = 4;

    /**
     * Same value as FIX_HEAD_SIZE; this one is the length written by simpleRequestPacket and
     * subtracted in getOptionHeadAndBodyLen.
     */
    protected static final int FIX_HEADER_LEN = 16;

    /**
     * Per-message header: the constructor fills the version bytes and subclasses set cmdType.
     * decodeFixHeader overwrites every field except the three reserved bytes.
     */
    protected final FixHeader fixHeader = new FixHeader();

    protected final IOClient ioClient;

    protected ByteBuffer bodyBuffer;

    /**
     * Offset of the 4-byte length placeholder; encodeFixHeader sets it to 0 and encodeEnd
     * overwrites the bytes there with the final length.
     */
    protected int encodeMsgMsgLenPosition;

    /**
     * Total encoded length, set only by encodeEnd, so it stays 0 until a successful encode.
     */
    protected int sendMsgLen;

    protected final GaussConnection gaussConnection;

    protected final DefaultCHandlerContext<?> context;

    public AbstractMessage(GaussConnection gaussConnection, DefaultCHandlerContext<?> context) {
        this.gaussConnection = gaussConnection;
        this.ioClient = gaussConnection.getIOClient();
        this.context = context;
        // Splits the call version as major*1000000 + minor*1000 + version, so 1002027 gives
        // version 27, minor 2 and major 1. Each part is cast to a byte, keeping only its low 8
        // bits.
        fixHeader.version = (byte) (ioClient.getCallVersion() % 1000);
        fixHeader.minorVersion = (byte)(ioClient.getCallVersion() % 1000000 / 1000);
        fixHeader.majorVersion = (byte)(ioClient.getCallVersion() / 1000000);
    }

    protected abstract void fixAndOptionHeadValue();

    public boolean isError() {
        // Any nonzero result code in the decoded header counts as an error.
        return fixHeader.resultCode != AbstractMessage.SUCCESS_RESULT_CODE;
    }

    public int getSendMsgLen() {
        return sendMsgLen;
    }

    /**
     * The caller gets a buffer whose first four bytes hold the final length. On failure the buffer
     * is cleared first. SQLExceptions then pass through unchanged, while any other Throwable, such
     * as a NullPointerException from a null string field or a failed cast in encodeBody, is
     * wrapped by getException with the session id and server URL.
     */
    public DynamicByteBuffer encode(int encodeBufferSegmentSize) throws SQLException {
        DynamicByteBuffer buffer = new DynamicByteBuffer(gaussConnection.getIOClient().getByteOrder(),
                encodeBufferSegmentSize);
        try {
            // encode fixed header
            encodeFixHeader(buffer);
            // encode option head
            encodeOptionHead(buffer);
            // encode body
            encodeBody(buffer);
            // encode end
            encodeEnd(buffer);
            return buffer;
        } catch (SQLException ex) {
            buffer.clear();
            throw ex;
        } catch (Throwable e) {
            buffer.clear();
            throw getException("Encode msg failed.", e);
        }
    }

    /**
     * Reads the header in the same field order encodeFixHeader writes and advances the buffer by
     * 16 bytes, so the buffer must sit at the header start. The reserved byte is read but not
     * kept.
     */
    public void decodeFixHeader(ByteBuffer buffer) throws SQLException {
        fixHeader.msgLen = buffer.getInt();
        fixHeader.cmdType = buffer.get();
        fixHeader.resultCode = buffer.get();
        fixHeader.headFlag = buffer.getShort();
        fixHeader.version = buffer.get();
        fixHeader.minorVersion = buffer.get();
        fixHeader.majorVersion = buffer.get();
        // skip the reserved byte
        buffer.get();
        fixHeader.serialNumber = buffer.getInt();
    }

    /**
     * Reads a 4-byte length, that many bytes, then skips padding up to the next multiple of four.
     * A length of 5 consumes 4 + 5 + 3 bytes and leaves the buffer on the next aligned field.
     */
    protected byte[] decodeBytes4Align(ByteBuffer buffer) {
        int contentLen = buffer.getInt();
        int moreBytesLen = getAlign4Length(contentLen) - contentLen;
        byte[] data = new byte[contentLen];
        buffer.get(data);
        buffer.position(buffer.position() + moreBytesLen);
        return data;
    }

    public FixHeader getFixHeader() {
        return fixHeader;
    }

    public void setBodyBuffer(ByteBuffer bodyBuffer) {
        this.bodyBuffer = bodyBuffer;
    }

    public ByteBuffer getBodyBuffer() {
        return bodyBuffer;
    }

    /**
     * Starts with a comma so a subclass's toString can add the header after its own fields; the
     * charset is shown only when an IOClient is present.
     */
    protected void appendToString(StringBuilder builder) {
        builder.append(",");
        builder.append("AbstractMessage [fixHeader=");
        builder.append(fixHeader);
        if (ioClient != null) {
            builder.append(", encodeCharset=");
            builder.append(ioClient.getCharset());
        }
        builder.append(']');
    }

    protected abstract void encodeBody(DynamicByteBuffer buffer) throws SQLException;

    /**
     * Writes a 2-byte length that counts the trailing zero byte, then the bytes in the connection
     * charset, then the zero. "abc" in a one-byte charset becomes length 4, three bytes and 0. The
     * short cast keeps only the low 16 bits of lengths above 32767.
     */
    protected void encodeDynamicStringWithEnd(DynamicByteBuffer buffer, String str) throws SQLException {
        byte[] bytes = str.getBytes(this.ioClient.getCharset());
        buffer.putShort((short) (bytes.length + STRING_END_LEN));
        buffer.put(bytes);
        buffer.put(STRING_END);
    }

    /**
     * Writes exactly length bytes with no length prefix. Longer encodings are cut to length bytes,
     * which can split a multibyte character. Shorter ones are padded with zeros, so "ab" with
     * length 4 gives the two bytes then 0, 0.
     */
    protected void encodeFixLenString(DynamicByteBuffer buffer, String str, int length) throws SQLException {
        byte[] bytes = str.getBytes(this.ioClient.getCharset());
        if (bytes.length >= length) {
            buffer.put(bytes, 0, length);
        } else {
            buffer.put(bytes);
            byte[] leftBytes = new byte[length - bytes.length];
            buffer.put(leftBytes);
        }
    }

    /**
     * Gets align four length.
     *
     * @param len the len
     * @return the align four length
     */
    protected int getAlign4Length(int len) {
        // For non-negative len, len & 3 is len modulo 4: 8 stays 8, while 5 becomes 5 + 4 - 1 = 8.
        if ((len & 3) == 0) {
            return len;
        } else {
            return len + 4 - (len & 3);
        }
    }

    protected void encodeString4Align(DynamicByteBuffer buffer, String str) throws SQLException {
        encodeBytes4Align(buffer, str.getBytes(this.ioClient.getCharset()));
    }

    /**
     * Writes a 4-byte length, the bytes, then zero padding to a multiple of four, matching what
     * decodeBytes4Align reads. An empty array writes only the length 0 with no padding.
     */
    protected void encodeBytes4Align(DynamicByteBuffer buffer, byte[] data) throws SQLException {
        buffer.putInt(data.length);
        buffer.put(data);
        int align4Len = getAlign4Length(data.length);
        if (align4Len > data.length) {
            byte[] leftBytes = new byte[align4Len - data.length];
            Arrays.fill(leftBytes, (byte) 0);
            buffer.put(leftBytes);
        }
    }

    public abstract int getMessageType();

    public abstract String getMessageTypeName();

    /**
     * The value returned by flip is kept as sendMsgLen and written into the placeholder at
     * encodeMsgMsgLenPosition, replacing the msgLen written by encodeFixHeader.
     */
    protected void encodeEnd(DynamicByteBuffer buffer) {
        this.sendMsgLen = buffer.flip();
        buffer.putInt(encodeMsgMsgLenPosition, this.sendMsgLen);
    }

    private void encodeFixHeader(DynamicByteBuffer buffer) throws SQLException {
        // The context's connection must be a GaussConnectionImpl for this cast. The route flag is
        // ORed into headFlag before the header is written and stays set in this message's
        // FixHeader.
        GaussConnectionImpl gaussConn = (GaussConnectionImpl) context.getGaussConnection();
        if (gaussConn.useRoute()) {
            fixHeader.setUseRoute();
        }

        // msgLen is written here only as a placeholder at offset 0; encodeEnd replaces it with the
        // real length.
        encodeMsgMsgLenPosition = 0;
        buffer.putInt(fixHeader.msgLen);
        buffer.put(fixHeader.cmdType);
        buffer.put(fixHeader.resultCode);
        buffer.putShort(fixHeader.headFlag);
        buffer.put(fixHeader.version);
        buffer.put(fixHeader.minorVersion);
        buffer.put(fixHeader.majorVersion);
        buffer.put(fixHeader.reserved3);
        buffer.putInt(fixHeader.serialNumber);
    }

    /**
     * Fills a caller-supplied ByteBuffer, which needs at least 16 bytes remaining, with a
     * header-only packet. It sets length 16, zero command, result and flags, version byte 1 and
     * the given serial number. flip then leaves the buffer readable from position 0.
     */
    public static void simpleRequestPacket(ByteBuffer buffer, int currentSerialNum) {
        buffer.putInt(FIX_HEADER_LEN);
        buffer.put((byte) 0);
        buffer.put((byte) 0);
        buffer.putShort((short) 0);
        buffer.put((byte) 1);
        buffer.put((byte) 0);
        buffer.put((byte) 0);
        buffer.put((byte) 0);
        buffer.putInt(currentSerialNum);
        buffer.flip();
    }

    private void encodeOptionHead(DynamicByteBuffer buffer) {
    }

    /**
     * The type Fix header.
     */
    public static class FixHeader {
        /**
         * The constant FLAG_MORE_DATA.
         */
        public static final short FLAG_MORE_DATA = 1;

        /**
         * The constant FLAG_PEER_CLOSED.
         */
        public static final short FLAG_PEER_CLOSED = 2;

        /**
         * The constant FLAG_SERVEROUTPUT.
         */
        public static final short FLAG_SERVEROUTPUT = 4;

        /**
         * The constant FLAG_PL_OUTPUT_PARAM.
         */
        public static final short FLAG_PL_OUTPUT_PARAM = 8;
        /**
         * \if ENGLISH
         * The constant to enable getting generated keys of the statement.
         * \else
         * 返回当前执行所产生的自增主键。
         * \endif
         */
        public static final short FLAG_RETURN_GENERATED_KEY = 16;

        /**
         * the flags for statement execute results.
         */
        public static final short FLAG_RETURN_RESULTSET = 256;

        /**
         * The constant FLAG_CLIENT_SSL.
         */
        public static final short FLAG_CLIENT_SSL = 512;

        /**
         * The constant FLAG_CN_CONN.
         */
        public static final short FLAG_CN_CONN = 1024;

        /**
         * The constant FLAG_CN_USE_ROUTE.
         */
        public static final short FLAG_CN_USE_ROUTE = 2048;

        /**
         * The constant LOCAL_MAJOR_VER_WEIGHT.
         */
        public static final int LOCAL_MAJOR_VER_WEIGHT = 1000000;

        /**
         * The constant LOCAL_MINOR_VER_WEIGHT.
         */
        public static final short LOCAL_MINOR_VER_WEIGHT = 1000;

        /**
         * The constant LOCAL_MAJOR_VERSION.
         */
        public static final byte LOCAL_MAJOR_VERSION = 0;

        /**
         * The constant LOCAL_MINOR_VERSION.
         */
        public static final byte LOCAL_MINOR_VERSION = 0;

        /**
         * The constant LOCAL_VERSION.
         */
        public static final byte LOCAL_VERSION = PacketVersion.CS_VERSION_27.getValue();

        /**
         * The constant CURRENT_VERSION.
         */
        public static final int CURRENT_VERSION = LOCAL_VERSION + LOCAL_MINOR_VERSION + LOCAL_MAJOR_VERSION;

        /**
         * The constant DEFAULT_HEAD_FLAG.
         */
        protected static final short DEFAULT_HEAD_FLAG = 0;

        /**
         * The constant DEFAULT_RESERVED.
         */
        protected static final byte DEFAULT_RESERVED = 0;

        /**
         * The Msg len.
         */
        protected int msgLen;

        /**
         * The Head flag.
         */
        protected short headFlag = DEFAULT_HEAD_FLAG;

        /**
         * The Cmd type.
         */
        protected byte cmdType;

        /**
         * The Version.
         */
        private byte version = LOCAL_VERSION;

        /**
         * The Minor version.
         */
        protected byte minorVersion = LOCAL_MINOR_VERSION;

        /**
         * The Major version.
         */
        protected byte majorVersion = LOCAL_MAJOR_VERSION;

        /**
         * The Reserved 1.
         */
        protected byte reserved1 = DEFAULT_RESERVED;

        /**
         * The Reserved 2.
         */
        protected byte reserved2 = DEFAULT_RESERVED;

        /**
         * The Reserved 3.
         */
        protected byte reserved3 = DEFAULT_RESERVED;

        /**
         * The Result code.
         */
        protected byte resultCode;

        /**
         * The serial number.
         */
        protected int serialNumber;

        /**
         * Gets msg len.
         *
         * @return the msg len
         */
        public int getMsgLen() {
            return this.msgLen;
        }

        /**
         * Get option head and body length int.
         *
         * @return the int
         */
        public int getOptionHeadAndBodyLen() {
            // Bytes after the 16-byte fixed header; a header-only message of length 16 gives 0.
            return msgLen - FIX_HEADER_LEN;
        }

        /**
         * Gets result code.
         *
         * @return the result code
         */
        public int getResultCode() {
            return resultCode;
        }

        /**
         * Gets cmd type.
         *
         * @return the cmd type
         */
        public byte getCmdType() {
            return cmdType;
        }

        /**
         * Whether the server output statement include out parameter or not.
         *
         * @return boolean boolean
         */
        public boolean hasOutputParams() {
            // True only when the bit with value 8 is set in headFlag; other bits are ignored.
            boolean hasOutputParam = false;
            if ((headFlag & FLAG_PL_OUTPUT_PARAM) != 0) {
                hasOutputParam = true;
            }
            return hasOutputParam;
        }

        /**
         * Enable getting generated keys and related info to be returned for this statement.
         */
        public void setReturnGeneratedKeyFlag() {
            // ORing keeps the other flag bits and makes repeated calls leave headFlag unchanged.
            this.headFlag |= FixHeader.FLAG_RETURN_GENERATED_KEY;
        }

        /**
         * To determine whether to return a ResultSet object for statement execution results.
         *
         * @return boolean
         */
        public boolean hasReturnResultSet() {
            return (headFlag & FLAG_RETURN_RESULTSET) != 0;
        }

        /**
         * Enable client SSL.
         */
        public void setClientSSL() {
            this.headFlag |= FixHeader.FLAG_CLIENT_SSL;
        }

        /**
         * Whether JDBC use ssl or not.
         *
         * @return boolean boolean
         */
        public boolean hasClientSSL() {
            return (headFlag & FLAG_CLIENT_SSL) != 0;
        }

        /**
         * Enable client route.
         */
        public void setUseRoute() {
            this.headFlag |= FixHeader.FLAG_CN_USE_ROUTE;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("FixHeader [cmdType=");
            builder.append(cmdType);
            builder.append(", serialNumber=");
            builder.append(serialNumber);
            builder.append(", version=");
            builder.append(version);
            builder.append(", resultCode=");
            builder.append(resultCode);
            builder.append(", msgLen=");
            builder.append(msgLen);
            builder.append(']');
            return builder.toString();
        }

        public int getSerialNumber() {
            return serialNumber;
        }
    }

    /**
     * get gauss exception.
     *
     * @param exceptionMssage the exception mssage
     * @param e               the e
     * @return jDBC exception
     */
    private JDBCException getException(String exceptionMssage, Throwable e) {
        // When there is no IOClient, the defaults of -1 and null are what the exception carries.
        int sessionId = -1;
        String gaussUrl = null;
        if (ioClient != null) {
            sessionId = ioClient.getSessionId();
            gaussUrl = ioClient.getZenithUrl();
        }

        JDBCException exception = null;
        // The cause is attached only when one is given.
        if (e != null) {
            exception = ExceptionUtil.illegalJDBCArgumentException(exceptionMssage, e);
        } else {
            exception = ExceptionUtil.illegalJDBCArgumentException(exceptionMssage);
        }
        exception.setZenithServerIp(gaussUrl);
        exception.setSessionId(sessionId);

        return exception;
    }

    public GaussConnection getConnection() {
        return this.gaussConnection;
    }

    public DefaultCHandlerContext<?> getContext() {
        return this.context;
    }
}
