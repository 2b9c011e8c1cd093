/*
 * Builds the first handshake message. The constructor reduces the given client flag to one
 * capability bit, stores it on ioClient, reads the user name from the connection's client info and
 * generates a client challenge; encodeBody then sends the user name, ioClient's client flag and
 * that challenge. getClientKey exposes the challenge so HandshakeResponse can verify the server's
 * scramble key against it.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.util.EncryptUtil;

import java.sql.SQLException;

/**
 * handshake请求处理类
 * 
 */
public class HandshakeRequest extends AbstractCommonRequest {
    private byte[] clientKey; // 客户端随机生成数
    private String userName;

    /**
     * handshake 请求构造接口
     * 
     * @param clientFlag 客户端标识
     * @param zeConnection GaussConnection
     * @param context DefaultCHandlerContext<?>
     * @throws SQLException SQL异常信息
     */
    public HandshakeRequest(int clientFlag, GaussConnection zeConnection, DefaultCHandlerContext<?> context)
            throws SQLException {
        super(zeConnection, context);

        int ioCapabilities = 0;
        // Only bit 0x200 of clientFlag survives: 0x201 gives 0x200, 0x001 gives 0.
        if ((clientFlag & 0x200) != 0) {
            ioCapabilities |= 0x200;
        }

        userName = zeConnection.getClientInfo("user");

        ioClient.setServerCapabilities(ioCapabilities);
        clientKey = EncryptUtil.generateChallenge();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeBody(DynamicByteBuffer byteBuffer) throws SQLException {
        encodeString4Align(byteBuffer, userName); // 用户名
        // The flag sent is ioClient's, not the constructor's clientFlag argument.
        byteBuffer.putInt(ioClient.getClientFlag()); // 客户端标识
        encodeBytes4Align(byteBuffer, clientKey); // 客户端挑战随机数
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMessageType() {
        return MessageType.HANDSHAKE_REQUEST;
    }

    /**
     * 获取clientKey
     * 
     * @return the clientKey
     */
    public byte[] getClientKey() {
        return clientKey;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The client challenge is left out of the string.
        StringBuilder builder = new StringBuilder();
        builder.append("HandshakeRequest [clientFlag=");
        builder.append(ioClient.getClientFlag());
        builder.append(", userName=");
        builder.append(userName);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public String getMessageTypeName() {
        return "HandshakeRequest";
    }

}
