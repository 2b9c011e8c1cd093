package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.exception.JDBCException;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.jdbc.GaussInfo;
import com.huawei.gauss.util.EncryptUtil;

import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * handshake返回处理类
 * 
 */
public class HandshakeResponse extends AbstractCommonResponse {
    private byte[] clientKey; // 客户端挑战随机数
    private byte[] scrambleKey; // 服务端挑战随机数
    private boolean isPublicKey;
    private int iteration;

    /**
     * 实例化类对象
     * 
     * @param clientKey 客户端key
     * @param zeConnection GaussConnection
     * @param context DefaultCHandlerContext
     */
    public HandshakeResponse(byte[] clientKey, GaussConnection zeConnection, DefaultCHandlerContext<?> context) {
        super(zeConnection, context);
        this.clientKey = clientKey;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMessageType() {
        return MessageType.HANDSHAKE_RESPONSE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void decodeGmdbBodyMsg(ByteBuffer deByteBuffer, GaussInfo zeInfo)
            throws SQLException {
        // 服务端能力参数
        final int ioCapabilities = deByteBuffer.getInt();
        ioClient.setServerCapabilities(ioCapabilities);

        // 版本号
        final byte callVersion = (byte) deByteBuffer.getInt();
        // Only the low byte of the int on the wire is kept, and the cast discards the higher
        // bytes.
        ioClient.setServerVersion(callVersion);

        // 服务端挑战随机数
        scrambleKey = decodeBytes4Align(deByteBuffer);
        // The iteration count is optional at the end of the body. When it is absent the count
        // falls back to 10000, which LoginRequest passes to PBKDF2.
        if (deByteBuffer.hasRemaining()) {
            iteration = deByteBuffer.getInt();
        } else {
            iteration = 10000;
        }
        // Every field is read before the check. On failure a JDBCException ends the handshake and
        // no call version is set.
        if (!EncryptUtil.verifyChallenge(scrambleKey, clientKey)) {
            throw new JDBCException("Verify client challenge key failed");
        }

        // 连接后台bootstrap的类型，如果是CN，则返回公钥
        isPublicKey = fixHeader.hasCNConn();
        // The call version is the lower of the server's and CURRENT_VERSION. A server reporting 20
        // is spoken to with 11, and one reporting 2 keeps 2.
        byte clientCallVersion = callVersion > FixHeader.CURRENT_VERSION
                ? (byte) FixHeader.CURRENT_VERSION : callVersion;

        ioClient.setCallVersion(clientCallVersion);
    }

    /**
     * 获取scrambleKey
     * 
     * @return the scrambleKey
     */
    public byte[] getScrambleKey() {
        return scrambleKey;
    }

    /**
     * 当前请求是否为公钥类型
     * 
     * @return bool值
     */
    public boolean isPublicKey() {
        return isPublicKey;
    }

    /**
     * 获取迭代次数
     * 
     * @return 迭代次数
     */
    public int getIteration() {
        return iteration;
    }

    @Override
    public String getMessageTypeName() {
        return "HandshakeResponse";
    }
}
