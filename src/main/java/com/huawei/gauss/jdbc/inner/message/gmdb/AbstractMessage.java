/*
 * Builds and parses the frames of this client protocol, in which each encoded message starts with
 * a 16-byte fixed header followed by a body supplied by the subclass. To send, encode writes the
 * header, an empty optional head, the subclass body, then patches the total length into the first
 * four bytes. To receive, decodeFixHeader fills the FixHeader and subclasses read the body from
 * the remaining bytes. Helpers write zero-terminated, fixed-width and 4-byte-aligned strings and
 * byte arrays. The one FixHeader instance is shared by the constructor hook, the encoder, the
 * decoder and isError, and its headFlag bits carry options such as routing, SSL or returned result
 * sets.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.exception.JDBCException;
import com.huawei.gauss.handler.inner.IOClient;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.inner.GaussConnectionImpl;

import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * 消息基类<br/>
 *
 */
public abstract class AbstractMessage {
    /**
     * 固定消息头长度
     */
    public static final int FIX_HEAD_SIZE = 16;

    /**
     * 成功的返回结果代码
     */
    public static final int SUCCESS_RESULT_CODE = 0;

    /**
     * 批量执行最大错误数
     */
    public static final int BATCH_MAX_ERROR_COUNT = 10;

    /**
     * 字符串结束符长度
     */
    protected static final int STRING_END_LEN = 1;

    /**
     * 字符串结束符
     */
    protected static final byte STRING_END = 0;

    /**
     * 动态长度数据大小
     */
    protected static final int DYNAMIC_DATA_LEN_SIZE = 2;

    /**
     * 4字节长度
     */
    protected static final int FOUR_BYTES_SIZE = 4;

    /**
     * 消息头
     */
    protected final FixHeader fixHeader;

    /**
     * 固定消息头长度
     */
    protected final int FIX_HEADER_LEN = FIX_HEAD_SIZE;

    /**
     * 接收的消息的数据buffer
     */
    protected ByteBuffer bodyBuffer;

    /**
     * 发送消息长度
     */
    protected int sendMsgLen;

    /**
     * Session通道
     */
    protected final IOClient ioClient;

    /**
     * 连接实例
     */
    protected final GaussConnection gaussConnection;

    /**
     * 子类各自的Context
     */
    protected final DefaultCHandlerContext<?> context;

    /**
     * 消息长度字段的编码位置
     */
    private int encodeMsgMsgLenPosition;

    /**
     * 构造函数<br/>
     *
     * @param gaussConnection
     *            连接实例
     * @param context
     *            消息处理上下文
     */
    public AbstractMessage(GaussConnection gaussConnection,
            DefaultCHandlerContext<?> context) {
        // Created before the hook below runs, because fixAndOptionHeadValue writes into it.
        this.fixHeader = new FixHeader();
        this.gaussConnection = gaussConnection;
        // May be null; appendToString and getException check for that, while the string encoders
        // call it directly.
        this.ioClient = gaussConnection.getIOClient();
        this.context = context;
        // When ioClient is set, this replaces the header's default CURRENT_VERSION with the
        // connection's call version, truncated to one byte. The hook that follows is called from the constructor, so subclass
        // fields are not yet set when it runs; overrides may use only base fields.
        if (ioClient != null) {
            this.fixHeader.version = (byte) ioClient.getCallVersion();
        }
        // 固定字段值
        this.fixAndOptionHeadValue();
    }

    /**
     * 固定消息头的固定字段赋值
     */
    protected abstract void fixAndOptionHeadValue();

    /**
     * 是否结果是错误响应
     *
     * @return 是否结果是错误响应
     */
    public boolean isError() {
        // resultCode is written only by decodeFixHeader, so for a message built for sending it
        // stays 0 and this returns false.
        return fixHeader.resultCode != SUCCESS_RESULT_CODE;
    }

    /**
     * @return the sendMsgLen
     */
    public int getSendMsgLen() {
        // Set by encodeEnd, so it is 0 until encode has run.
        return sendMsgLen;
    }

    /**
     * 编码查询请求为DynamicByteBuffer<br/>
     *
     * @param segmentBufferSize
     *            编码buffer中，每个子段的大小
     * @return 编码为DynamicByteBuffer
     * @throws SQLException
     *             无法编码请求
     */
    public DynamicByteBuffer encode(int segmentBufferSize)
            throws SQLException {
        // Byte order comes from the connection's IO client, so every multi-byte field written
        // below follows it.
        DynamicByteBuffer buffer = new DynamicByteBuffer(
                gaussConnection.getIOClient().getByteOrder(), segmentBufferSize);
        try {
            // The order matters: the length placeholder must sit at offset 0 before encodeEnd
            // patches it, and the body follows the 16 header bytes.
            encodeFixHeader(buffer);

            encodeOptionHead(buffer);

            encodeBody(buffer);

            encodeEnd(buffer);

            return buffer;

        } catch (SQLException e) {
            // An SQLException passes through unchanged once the buffer is cleared; anything else
            // is wrapped below with the session ID and server URL.
            buffer.clear();
            throw e;
        } catch (Throwable e) {
            // 如果出现其他异常，先清空buffer
            buffer.clear();
            // The wrapped exception is an illegal-argument JDBCException carrying the original
            // cause.
            throw getException("Encode msg failed.", e);
        }
    }

    /**
     * 解码消息固定头<br/>
     *
     * @param buffer
     *            消息固定头buffer
     * @throws SQLException
     *             协议异常
     */
    public void decodeFixHeader(ByteBuffer buffer) throws SQLException {
        // Reads the 16 header bytes in the same order encodeFixHeader writes them; the byte at
        // offset 11 is skipped, so reserved3 keeps its default.
        this.fixHeader.msgLen = buffer.getInt();
        this.fixHeader.cmdType = buffer.get();
        this.fixHeader.resultCode = buffer.get();
        this.fixHeader.headFlag = buffer.getShort();
        // These overwrite whatever the constructor set, including the call version taken from the
        // IO client.
        this.fixHeader.version = buffer.get();
        // resVer1
        this.fixHeader.minorVersion = buffer.get();
        // resVer2
        this.fixHeader.majorVersion = buffer.get();
        // reserved
        buffer.get();

        this.fixHeader.serialNumber = buffer.getInt();
    }

    /**
     * 解码四字节对齐的二进制内容<br/>
     *
     * @param buffer
     *            buffer
     * @return 二进制内容
     */
    protected byte[] decodeBytes4Align(ByteBuffer buffer) {
        // Layout is a 4-byte length, the content, then padding to a multiple of 4; a length of 5
        // reads 5 bytes and skips 3, ending 12 bytes after the start.
        int contentLen = buffer.getInt();
        // 多余字节长度
        int moreBytesLen = getAlign4Length(contentLen) - contentLen;
        // A negative length throws NegativeArraySizeException, and one longer than the remaining
        // bytes makes get throw BufferUnderflowException.
        byte[] data = new byte[contentLen];
        buffer.get(data);
        buffer.position(buffer.position() + moreBytesLen);
        return data;
    }

    /**
     * @return 消息头
     */
    public FixHeader getFixHeader() {
        return this.fixHeader;
    }

    /**
     * @param bodyBuffer
     *            消息内容的buffer
     */
    public void setBodyBuffer(ByteBuffer bodyBuffer) {
        // Stores the reference for the subclass to decode later.
        this.bodyBuffer = bodyBuffer;
    }

    /**
     * @return 接收的消息的数据buffer
     */
    public ByteBuffer getBodyBuffer() {
        return bodyBuffer;
    }

    /**
     * @param builder
     *            输出的字符串
     */
    protected void appendToString(StringBuilder builder) {
        // The leading comma separates this part from whatever the caller already appended.
        builder.append(",AbstractMessage [fixHeader=");
        builder.append(fixHeader);
        // The charset is shown only when an IO client exists.
        if (ioClient != null) {
            builder.append(", encodeCharset=");
            builder.append(ioClient.getCharset());
        }
        builder.append("]");
    }

    /**
     * @param buffer
     *            编码buffer
     * @throws SQLException
     *             编码异常
     */
    protected abstract void encodeBody(DynamicByteBuffer buffer)
            throws SQLException;

    /**
     * 进行动态字符串编码，先编码字符串长度，再编码字符串，最后加结束符
     *
     * @param buffer
     *            编码buffer
     * @param content
     *            字符串内容
     * @throws SQLException
     *             编码异常
     */
    protected void encodeDynamicStringWithEnd(DynamicByteBuffer buffer,
            String content) throws SQLException {
        // The short prefix counts the terminator: "abc" in a one-byte charset writes 4, the three
        // bytes, then 0, six bytes in all.
        byte[] data = content.getBytes(ioClient.getCharset());
        buffer.putShort((short) (data.length + 1));
        buffer.put(data);
        buffer.put(STRING_END);
    }

    /**
     * 固定长度编码<br/>
     *
     * @param buffer
     *            编码buffer
     * @param content
     *            内容
     * @param length
     *            固定长度
     * @throws SQLException
     *             编码异常
     */
    protected void encodeFixLenString(DynamicByteBuffer buffer, String content,
            int length) throws SQLException {
        byte[] data = content.getBytes(ioClient.getCharset());
        // With length 5, "abc" becomes abc plus two zero bytes, while "abcdefg" is cut to its
        // first 5 encoded bytes, which can split a multi-byte character.
        if (data.length >= length) {
            buffer.put(data, 0, length);
        } else {
            buffer.put(data);
            // The zero padding comes from the new array's default values.
            byte[] leftData = new byte[length - data.length];
            buffer.put(leftData);
        }
    }

    /**
     * 根据四字节对齐，获得对齐后的填充长度<br/>
     * 在四字节对齐情况下，会在len后面添加填充字节<br/>
     *
     * @param len
     *            需要被填充字节的长度
     * @return 对齐后的填充长度
     */
    protected int getAlign4Length(int len) {
        // Rounds up to the next multiple of 4 using the low two bits: 8 stays 8, 5 gives 5 + 4 - 1
        // = 8, and 0 stays 0.
        if ((len & 0x00000003) == 0) {
            return len;
        }

        return len + 4 - (len & 0x00000003);
    }

    /**
     * 客户端消息内容每个参数都是4字节对齐的<br/>
     * 编码字符串，先编码四字节的长度，然后编码内容，并填充内容以满足四字节对齐<br/>
     *
     * @param buffer
     *            编码buffer
     * @param content
     *            字符串内容
     * @throws SQLException
     *             编码异常
     */
    protected void encodeString4Align(DynamicByteBuffer buffer, String content)
            throws SQLException {
        encodeBytes4Align(buffer, content.getBytes(ioClient.getCharset()));
    }

    /**
     * 客户端消息内容每个参数都是4字节对齐的<br/>
     * 编码二进制，先编码四字节的长度，然后编码内容，并填充内容以满足四字节对齐<br/>
     *
     * @param buffer
     *            编码buffer
     * @param data
     *            二进制数据
     * @throws SQLException
     *             编码异常
     */
    protected void encodeBytes4Align(DynamicByteBuffer buffer, byte[] data)
            throws SQLException {
        // A 6-byte array writes length 6, the 6 bytes and 2 zero bytes, 12 bytes in all; an empty
        // array writes only the 4-byte length.
        buffer.putInt(data.length);
        buffer.put(data);

        // 4字节对齐
        int alignLen = getAlign4Length(data.length);
        // Padding is added only when the length is not already a multiple of 4.
        if (alignLen > data.length) {
            byte[] leftData = new byte[alignLen - data.length];
            Arrays.fill(leftData, (byte) 0);
            buffer.put(leftData);
        }
    }

    /**
     * @return 消息类型
     */
    public abstract int getMessageType();

    /**
     * @return 消息名称
     */
    public abstract String getMessageTypeName();

    /**
     * 编码结束，填写前4个字节的消息包长度
     *
     * @param buffer
     *            消息buffer
     */
    protected void encodeEnd(DynamicByteBuffer buffer) {
        // The size returned by flip becomes the message length, kept in sendMsgLen and written
        // over the placeholder; this relies on encodeFixHeader having set encodeMsgMsgLenPosition.
        int msgLen = buffer.flip();
        this.sendMsgLen = msgLen;
        buffer.putInt(encodeMsgMsgLenPosition, msgLen);
    }

    /**
     * 编码可选消息头<br/>
     *
     * @param buffer
     *            缓冲Buffer
     * @throws SQLException
     *             编码异常
     */
    private void encodeOptionHead(DynamicByteBuffer buffer)
            throws SQLException {

    }

    /**
     * 编码固定消息头<br/>
     *
     * @param buffer
     *            消息buffer
     */
    private void encodeFixHeader(DynamicByteBuffer buffer) throws SQLException {
        // The route flag is ORed in on each encode when the connection uses routing; ORing again
        // leaves the bit unchanged, so encoding the same message twice is harmless for this flag.
        GaussConnectionImpl gaussConn = (GaussConnectionImpl) context
                .getGaussConnection();
        if (gaussConn.useRoute()) {
            fixHeader.setUseRoute();
        }
        // Records offset 0 as the length field's position for encodeEnd before the placeholder is
        // written there.
        encodeMsgMsgLenPosition = 0;
        // Writes msgLen as it stands, 0 unless decodeFixHeader set it, as a placeholder that
        // encodeEnd overwrites.
        buffer.putInt(fixHeader.msgLen);
        // Layout: length 4 bytes, cmdType, resultCode, flags 2 bytes, version, minor, major,
        // reserved, serial number 4 bytes, 16 in all, matching FIX_HEAD_SIZE.
        buffer.put(fixHeader.cmdType);
        buffer.put(fixHeader.resultCode);
        buffer.putShort(fixHeader.headFlag);
        buffer.put((byte)fixHeader.version);
        buffer.put((byte)fixHeader.minorVersion);
        buffer.put((byte)fixHeader.majorVersion);
        buffer.put((byte)fixHeader.reserved3);
        buffer.putInt(fixHeader.serialNumber);
    }

    /**
     * 简单请求数据包，只有消息头<br/>
     *
     * @param buffer
     *            编码buffer
     * @param currentSerialNum
     *            消息序号
     * @throws SQLException
     *             编码异常
     */
    public static void simpleRequestPacket(ByteBuffer buffer,
            int currentSerialNum) throws SQLException {
        // Writes a header-only packet of 16 bytes: length 16, zero command, result and flags,
        // version fixed at 1 rather than the connection's, and the given serial number; the buffer
        // needs 16 free bytes at its position.
        buffer.putInt(FIX_HEAD_SIZE);
        // cmdType
        buffer.put((byte) 0x00);
        // resultCode
        buffer.put((byte) 0x00);
        // header flag
        buffer.putShort((short) 0x00);
        // version
        buffer.put((byte) 0x01);
        // minor version
        buffer.put((byte) 0x00);
        // major version
        buffer.put((byte) 0x00);
        // reserved3
        buffer.put((byte) 0x00);
        buffer.putInt(currentSerialNum);
        // Flipped so the caller can read or send the bytes just written.
        buffer.flip();
    }

    /**
     * 固定消息头<br/>
     *
     */
    public static class FixHeader {
        /**
         * Version 0
         */
        public static final byte CS_VERSION_0 = 0;

        /**
         * Version 1
         */
        public static final byte CS_VERSION_1 = 1;

        /**
         * Version 2
         */
        public static final byte CS_VERSION_2 = 2;

        /**
         * Version 3
         */
        public static final byte CS_VERSION_3 = 3;

        /**
         * Version 4
         */
        public static final byte CS_VERSION_4 = 4;

        /**
         * Version 5
         */
        public static final byte CS_VERSION_5 = 5;

        /**
         * Version 6
         */
        public static final byte CS_VERSION_6 = 6;

        /**
         * Version 7
         */
        public static final byte CS_VERSION_7 = 7;

        /**
         * Version 8
         */
        public static final byte CS_VERSION_8 = 8;

        /**
         * Version 9
         */
        public static final byte CS_VERSION_9 = 9;

        /**
         * Version 10
         */
        public static final byte CS_VERSION_10 = 10;

        /**
         * Version 11
         */
        public static final byte CS_VERSION_11 = 11;

        /**
         * 发送的消息内容包括多个消息
         */
        public static final short FLAG_MORE_DATA = 0x01;

        /**
         * 对端关闭连接的标志位
         */
        public static final short FLAG_PEER_CLOSED = 0x02;

        /**
         * 服务端输出的标志位
         */
        public static final short FLAG_SERVEROUTPUT = 0x04;

        /**
         * 含有PL输出参数的标志位
         */
        public static final short FLAG_PL_OUTPUT_PARAM = 0x08;

        /**
         * 执行insert语句操作返回所有生成的主键的标志位
         */
        public static final short FLAG_RETURN_GENERATED_KEY = 0x10;

        /**
         * 请求需要返回ResultSet的标志
         */
        public static final short FLAG_RETURN_RESULTSET = 0x100;

        /**
         * Set by setClientSSL and tested by hasClientSSL.
         */
        public static final short FLAG_CLIENT_SSL = 0x200;

        /**
         * Set by encodeFixHeader when the connection uses routing.
         */
        public static final short FLAG_CN_USE_ROUTE = 0x800;

        /**
         * 主版本号权重
         */
        public static final int LOCAL_MAJOR_VER_WEIGHT = 1000000;

        /** 小版本号权重 */
        public static final short LOCAL_MINOR_VER_WEIGHT = 1000;

        /** 本地主版本号 */
        public final static byte LOCAL_MAJOR_VERSION = 0x00;

        /** 本地小版本号 */
        public final static byte LOCAL_MINOR_VERSION = 0x00;

        /** 最新的版本 */
        public static final byte LOCAL_VERSION = 0x0B;

        /**
         * 支持的最新版本
         */
        protected static final int CURRENT_VERSION = LOCAL_VERSION;

        /**
         * 默认消息标志位
         */
        protected static final short DEFAULT_HEAD_FLAG = 0;

        /**
         * 默认保留字节
         */
        protected static final byte DEFAULT_RESERVED = 0;

        /**
         * 消息长度
         */
        protected int msgLen;

        /**
         * 命令类型
         */
        protected byte cmdType;

        /**
         * 响应结果代码
         */
        protected byte resultCode;

        /**
         * Serial number, bytes 12 to 15 of the header; requests take it from prepareSerialNumber
         * and responses from decodeFixHeader.
         */
        protected int serialNumber;

        /**
         * 消息头标志位，默认值为0
         */
        protected short headFlag = DEFAULT_HEAD_FLAG;

        /**
         * 协议版本号
         */
        private byte version = CURRENT_VERSION;

        /**
         * 协议次版本号
         */
        protected byte minorVersion = DEFAULT_RESERVED;

        /**
         * 协议主版本号
         */
        protected byte majorVersion = DEFAULT_RESERVED;

        /**
         * 协议保留1
         */
        protected byte reserved1 = DEFAULT_RESERVED;

        /**
         * 协议保留2
         */
        protected byte reserved2 = DEFAULT_RESERVED;

        /**
         * 协议保留3
         */
        protected byte reserved3 = DEFAULT_RESERVED;

        /**
         * Total length including the 16 header bytes, as read by decodeFixHeader.
         */
        public int getMsgLen() {
            return this.msgLen;
        }

        /**
         * @return 可选消息头及消息体长度
         */
        public int getOptionHeadAndBodyLen() {
            // A msgLen of 40 gives 24 bytes of optional head and body.
            return msgLen - FIX_HEAD_SIZE;
        }

        /**
         * @return 响应结果代码
         */
        public int getResultCode() {
            // The byte is sign-extended, so codes above 127 come back negative; for example, 0x81
            // gives -127.
            return resultCode;
        }

        public boolean hasOutputParams() {
            boolean result = false;
            // True when bit 0x08 is set in the decoded flags.
            if ((headFlag & FLAG_PL_OUTPUT_PARAM) != 0) {
                result = true;
            }
            return result;
        }

        public void setReturnGeneratedKeyFlag() {
            // ORs in 0x10 and leaves the other flags untouched.
            headFlag |= FLAG_RETURN_GENERATED_KEY;
        }

        public boolean hasReturnResultSet() {
            return (headFlag & FLAG_RETURN_RESULTSET) != 0;
        }

        public void setClientSSL() {
            headFlag |= FLAG_CLIENT_SSL;
        }

        public boolean hasClientSSL() {
            return (headFlag & FLAG_CLIENT_SSL) != 0;
        }

        public void setUseRoute() {
            headFlag |= FLAG_CN_USE_ROUTE;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            // Leaves out headFlag, minorVersion and majorVersion.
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
            builder.append("]");
            return builder.toString();
        }

        public int getSerialNumber() {
            return serialNumber;
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    //
    // 异常处理
    //
    // ///////////////////////////////////////////////////////////////////////////

    private JDBCException getException(String exceptionMssage,
            Throwable throwable) {
        // Without an IO client, the exception carries session ID -1 and a null server URL.
        int sessionId = -1;
        String gaussUrl = null;
        if (ioClient != null) {
            sessionId = ioClient.getSessionId();
            gaussUrl = ioClient.getZenithUrl();
        }

        // Both branches build the same kind of exception; the cause is attached only when one is
        // given.
        JDBCException exception = null;
        if (throwable != null) {
            exception = ExceptionUtil.illegalJDBCArgumentException(
                    exceptionMssage, throwable);
        } else {
            exception = ExceptionUtil.illegalJDBCArgumentException(
                    exceptionMssage);
        }
        // The server URL and session ID are attached whether or not a cause was given.
        exception.setZenithServerIp(gaussUrl);
        exception.setSessionId(sessionId);

        return exception;
    }

    /**
     * @return 连接
     */
    public GaussConnection getConnection() {
        return gaussConnection;
    }

    /**
     * @return 消息处理上下文
     */
    public DefaultCHandlerContext<?> getContext() {
        return context;
    }
}
