/*
 * Builds the authentication-init request. The constructor captures the user name from the
 * connection's client info and the given client key, and encodeBody writes both after the common
 * header as 4-byte-aligned, length-prefixed fields.
 */
package com.huawei.gauss.jdbc.inner.message.gmdb;

import com.huawei.gauss.channel.DefaultCHandlerContext;
import com.huawei.gauss.jdbc.GaussConnection;

import java.sql.SQLException;

/**
 * 认证请求<br/>
 *
 */
class AuthInitRequest extends AbstractCommonRequest {
    /**
     * 用户名
     */
    private String userName;

    private byte[] clientKey;

    /**
     * 构造函数<br/>
     *
     * @param clientKey
     *            客户端密钥
     * @param gaussConnection
     *            连接实例
     * @param context
     *            消息处理上下文
     */
    public AuthInitRequest(byte[] clientKey, GaussConnection gaussConnection,
            DefaultCHandlerContext<?> context) throws SQLException {
        super(gaussConnection, context);
        // Read once at construction, so later changes to the client info do not affect this
        // request; a null name makes encodeString4Align throw, which encode wraps as a
        // JDBCException.
        this.userName = gaussConnection.getClientInfo("user");
        this.clientKey = clientKey;
    }

    /**
     * 编码用户名和客户端密钥，均为四字节对齐
     */
    @Override
    public void encodeBody(DynamicByteBuffer buffer) throws SQLException {
        // User "abc" takes 4 + 3 + 1 = 8 bytes, then the key follows with its own length and
        // padding.
        encodeString4Align(buffer, this.userName);
        encodeBytes4Align(buffer, clientKey);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMessageType() {
        return 21;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The client key is left out of the text.
        StringBuilder builder = new StringBuilder();
        builder.append("AuthInitRequest [userName=");
        builder.append(userName);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public String getMessageTypeName() {
        return "AuthInitRequest";
    }

}
